package com.belribex.prettygirls.util;

import android.app.Activity;

/**
 * TEMP (the profile group's class): the page's window style by the callers' style code.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static void setStatusBarStyle(Activity activity, int style) {
    }
}
