/*
 * Reads and writes single values in the private "app_prefs" file. Writes use apply(), which
 * updates the in-memory copy at once and saves to disk in the background, so a read that follows
 * sees the new value.
 */
package com.belribex.prettygirls.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small flags kept across starts.
 */
public final class PrefsUtil {
    private PrefsUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
