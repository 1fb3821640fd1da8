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
        // The size is at least 1×1, so a view not laid out yet still gives a bitmap and the scale
        // never divides by zero.
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        // ARGB_8888 takes 4 bytes a pixel. A 1000×1000 view with maxBytes 1,000,000 needs
        // 4,000,000 bytes, so the scale is sqrt(0.25) = 0.5 and the bitmap is 500×500. The scale
        // is never above 1.
        float scale = Math.min(1f, (float) Math.sqrt(maxBytes / (4f * width * height)));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The view drawn at its size into a PNG in the app's cache; the file's path, or null when it
     * cannot be written.
     */
    public static String capture(View view) {
        // With Integer.MAX_VALUE the scale stays 1 for any usual view size, so the picture is full
        // size.
        Bitmap bitmap = capture(view, Integer.MAX_VALUE);
        // The time in the file name keeps each capture from overwriting the one before.
        java.io.File file = new java.io.File(view.getContext().getCacheDir(), "capture_" + System.currentTimeMillis() + ".png");
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
