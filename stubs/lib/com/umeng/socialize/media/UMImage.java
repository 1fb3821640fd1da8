// Stand-in for the Umeng SDK, which no Maven registry serves: only what this app calls.
package com.umeng.socialize.media;

import android.content.Context;

/** A share thumbnail. The callers pass only a Context; nothing is loaded. */
public class UMImage {
    /**
     * Umeng's UMImage constructors also take the image itself.
     */
    public UMImage(Context context) {
    }
}
