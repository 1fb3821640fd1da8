package com.belribex.prettygirls.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's short notices.
 */
public final class CustomToast {
    private CustomToast() {
    }

    /** A notice of text; duration 0 is short, any other long (callers pass 2). */
    public static Toast makeText(Context context, String text, int duration) {
        // The application context keeps the toast from holding the activity; any duration other
        // than 0 (LENGTH_SHORT) becomes long.
        return Toast.makeText(context.getApplicationContext(), text,
                duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }

    /** Shows text briefly. */
    public static void show(Context context, String text) {
        makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
