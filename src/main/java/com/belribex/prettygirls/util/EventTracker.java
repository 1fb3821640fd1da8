/*
 * Sends each labelled event straight to Umeng's MobclickAgent with the caller's context, passing
 * the label unchanged.
 */
package com.belribex.prettygirls.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Analytics events with a label.
 */
public final class EventTracker {
    private EventTracker() {
    }

    public static void track(Context context, String event, String label) {
        MobclickAgent.onEvent(context, event, label);
    }
}
