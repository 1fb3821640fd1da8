package com.belribex.prettygirls.util;

import android.content.Context;

import com.belribex.prettygirls.PrettyGirlsApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Product analytics (shown, bought, spent): an event with its source label, optionally the
 * product id and the purchase type, joined into one Umeng label.
 */
public final class EventLogger {
    private EventLogger() {
    }

    /**
     * An event without a context (the banner events "681"/"682" with the banner id).
     */
    public static void log(String event, String label) {
        // Uses the application object as context, so it can be called from places without an
        // activity.
        log(PrettyGirlsApplication.instance, event, label);
    }

    public static void log(Context context, String event, String label) {
        MobclickAgent.onEvent(context, event, label);
    }

    /**
     * Label and productId are joined with "|", e.g. "shop|12"; a null part becomes the text
     * "null".
     */
    public static void log(Context context, String event, String label, String productId) {
        MobclickAgent.onEvent(context, event, label + "|" + productId);
    }

    /**
     * Same order with the type last: "shop|12|2".
     */
    public static void log(Context context, String event, String label, String productId, String type) {
        MobclickAgent.onEvent(context, event, label + "|" + productId + "|" + type);
    }
}
