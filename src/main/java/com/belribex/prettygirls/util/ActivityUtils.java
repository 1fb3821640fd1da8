package com.belribex.prettygirls.util;

import android.app.Activity;

/**
 * TEMP (room1): the smallest ActivityUtils the room screens need, until the profile group's is built.
 * Window styles by the callers' code; only the status-bar tint of the light styles is applied here.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static void setStatusBarStyle(Activity activity, int style) {
        if (style == 4 || style == 5 || style == 2) {
            StatusBarHelper.setDarkIcons(activity);
        }
    }
}
