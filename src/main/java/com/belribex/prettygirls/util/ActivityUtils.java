package com.belribex.prettygirls.util;

import android.app.Activity;

/**
 * The screens' status-bar style.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * style is the screen's (or panel's) style code; every style of this app is a light bar with
     * dark icons, the bar's colour being set with StatusBarHelper.setColor.
     */
    public static void setStatusBarStyle(Activity activity, int style) {
        // Only the icons are set here; the bar colour is whatever setColor last gave it.
        StatusBarHelper.setDarkIcons(activity);
    }
}
