/*
 * Converts dp and sp to whole pixels from the display metrics, adding 0.5 before truncating so the
 * result rounds to nearest.
 */
package com.belribex.prettygirls.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp and sp to pixels.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        // For example, 6 dp at density 2.75 gives 16.5 + 0.5, which truncates to 17 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, int sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
