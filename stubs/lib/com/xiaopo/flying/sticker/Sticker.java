// Stand-in for the forked com.xiaopo.flying.sticker library (StickerView), which no Maven registry serves.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class Sticker {
    public Object data;
    public Matrix matrix = new Matrix();
    public boolean active;
    public StickerView.StickerCallback callback;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public void release() {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** True when the point (view coordinates) lies inside the sticker's transformed box. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }

    /** Corners in view coordinates: top-left, top-right, bottom-left, bottom-right (x,y pairs). */
    float[] mappedCorners() {
        float w = getWidth(), h = getHeight();
        float[] p = {0, 0, w, 0, 0, h, w, h};
        matrix.mapPoints(p);
        return p;
    }

    float[] mappedCenter() {
        float[] p = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(p);
        return p;
    }
}
