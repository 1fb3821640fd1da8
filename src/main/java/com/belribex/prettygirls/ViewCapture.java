package com.belribex.prettygirls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view into a bitmap.
 */
public final class ViewCapture {
    private ViewCapture() {
    }

    /**
     * The view at its size, scaled down so the bitmap stays within maxBytes.
     */
    public static Bitmap capture(View view, int maxBytes) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        float scale = Math.min(1f, (float) Math.sqrt(maxBytes / (4f * width * height)));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }
}
