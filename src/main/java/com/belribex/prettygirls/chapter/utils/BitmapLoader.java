/*
 * Turns a drawable resource into a Bitmap, reusing a bitmap drawable's own bitmap and rasterising
 * any other kind onto a new ARGB_8888 bitmap.
 */
package com.belribex.prettygirls.chapter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A drawable resource as a Bitmap at the screen's density; non-bitmap drawables are drawn at their
 * intrinsic size.
 */
public final class BitmapLoader {
    private BitmapLoader() {
    }

    public static Bitmap load(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a natural size report -1; Math.max keeps the bitmap at least 1x1,
        // since createBitmap rejects zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
