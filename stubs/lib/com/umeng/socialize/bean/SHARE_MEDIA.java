// Stand-in for the Umeng SDK, which no Maven registry serves: only what this app calls.
package com.umeng.socialize.bean;

/** The platforms the app shares to. */
public enum SHARE_MEDIA {
    /**
     * Only five platforms here; Umeng's SHARE_MEDIA lists many more.
     */
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
