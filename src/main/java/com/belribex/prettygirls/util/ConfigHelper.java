package com.belribex.prettygirls.util;

import android.content.Context;

/**
 * TEMP (room1): the smallest ConfigHelper the room editor needs, until the profile group's is built.
 */
public final class ConfigHelper {
    private static boolean watermark = true;

    private ConfigHelper() {
    }

    public static void init(Context context) {
    }

    /** Whether exported pictures carry the watermark. */
    public static boolean isWatermarkEnabled() {
        return watermark;
    }
}
