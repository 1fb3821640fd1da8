package com.belribex.prettygirls.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Colours a screen's status bar.
 */
public final class StatusBarHelper {
    private StatusBarHelper() {
    }

    /** The status bar takes color (an ARGB value). */
    public static void setColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /** Dark status-bar icons, for a light bar. */
    public static void setDarkIcons(Activity activity) {
        // The light status bar flag exists only from API 23; below it the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR keeps the visibility flags already set.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
