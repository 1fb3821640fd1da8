// Stand-in for the Umeng SDK, which no Maven registry serves: only what this app calls.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * One share, built fluently and sent by share(). It answers as a phone without the chosen app:
 * onStart, then onError with "PLATFORM is not installed" (e.g. "QQ is not installed"), both
 * posted to the main looper.
 * Only a test may change that answer, through setTestResult.
 */
public class ShareAction {
    /** How share() answers. */
    public enum Result { ERROR, SUCCESS, CANCEL }

    private static volatile Result testResult = Result.ERROR;

    // The last share() call, for tests to read.
    public static volatile SHARE_MEDIA lastPlatform;
    public static volatile String lastUrl;
    public static volatile String lastTitle;
    public static volatile String lastDescription;
    public static volatile String lastText;
    public static volatile int shareCount;

    private SHARE_MEDIA platform;
    private UMWeb web;
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    /** Test use only: the answer every later share() gives; null means ERROR. */
    public static void setTestResult(Result result) {
        testResult = result == null ? Result.ERROR : result;
    }

    /** Test use only: back to ERROR, and the record of the last share cleared. */
    public static void resetTestState() {
        testResult = Result.ERROR;
        lastPlatform = null;
        lastUrl = null;
        lastTitle = null;
        lastDescription = null;
        lastText = null;
        shareCount = 0;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    /**
     * This stub drops the image; the Umeng SDK shares it.
     */
    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * No app opens here; the answer is the fixed test result.
     */
    public void share() {
        final SHARE_MEDIA p = platform;
        final UMShareListener l = listener;
        final Result result = testResult;
        lastPlatform = p;
        lastUrl = web == null ? null : web.getUrl();
        lastTitle = web == null ? null : web.getTitle();
        lastDescription = web == null ? null : web.getDescription();
        lastText = text;
        shareCount++;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onStart(p);
                switch (result) {
                    case SUCCESS:
                        l.onResult(p);
                        break;
                    case CANCEL:
                        l.onCancel(p);
                        break;
                    default:
                        l.onError(p, new Throwable(p + " is not installed"));
                        break;
                }
            }
        });
    }
}
