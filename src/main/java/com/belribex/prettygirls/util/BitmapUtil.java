package com.belribex.prettygirls.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Bitmap helpers of the editor's background and saved picture.
 */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    /**
     * The bitmap scaled to cover width x height and cut to that size around its centre.
     */
    public static Bitmap fitToScreen(int width, int height, Bitmap bitmap) {
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int cropWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
        int left = (bitmap.getWidth() - cropWidth) / 2;
        int top = (bitmap.getHeight() - cropHeight) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, width, height), null);
        return result;
    }

    /**
     * The model with the stickers over it, on the background picture or, without one, the colour.
     */
    public static Bitmap composeSnapshot(Context context, Bitmap background, Bitmap model, Bitmap stickers,
                                         int backgroundColor) {
        Bitmap result = Bitmap.createBitmap(model.getWidth(), model.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect bounds = new Rect(0, 0, result.getWidth(), result.getHeight());
        if (background == null) {
            canvas.drawColor(backgroundColor);
        } else {
            canvas.drawBitmap(background, null, bounds, null);
        }
        canvas.drawBitmap(model, 0, 0, null);
        canvas.drawBitmap(stickers, null, bounds, null);
        return result;
    }

    /**
     * The image with the watermark in its bottom right corner; type 0 leaves the image unmarked.
     */
    public static Bitmap compose(Bitmap image, Bitmap watermark, int type) {
        if (type == 0 || watermark == null) {
            return image;
        }
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(watermark, result.getWidth() - watermark.getWidth(),
                result.getHeight() - watermark.getHeight(), null);
        return result;
    }

    /** The bitmap scaled to exactly width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }
}
