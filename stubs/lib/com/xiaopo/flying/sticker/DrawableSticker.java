// Stand-in for the forked com.xiaopo.flying.sticker library (StickerView), which no Maven registry serves.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    private Drawable drawable;
    /** A size set by setBounds, or 0 for the drawable's own. */
    private int boundsWidth, boundsHeight;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    public DrawableSticker(Context context, Drawable drawable) {
        this(drawable);
    }

    /** Gives the sticker the rectangle (l,t)-(r,b) in view coordinates: the drawable fills it (a tiled one repeats). */
    public void setBounds(int left, int top, int right, int bottom) {
        boundsWidth = Math.max(1, right - left);
        boundsHeight = Math.max(1, bottom - top);
        matrix.setTranslate(left, top);
    }

    /** Fits the drawable to the sticker's size before the first draw. */
    public void prepare() {
        if (drawable != null) drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable == null) return;
        canvas.save();
        canvas.concat(matrix);
        if (flipped) canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        if (boundsWidth > 0) return boundsWidth;
        return drawable == null ? 0 : Math.max(1, drawable.getIntrinsicWidth());
    }

    @Override
    public int getHeight() {
        if (boundsHeight > 0) return boundsHeight;
        return drawable == null ? 0 : Math.max(1, drawable.getIntrinsicHeight());
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void release() {
        drawable = null;
    }
}
