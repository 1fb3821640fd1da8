// Stand-in for the forked com.xiaopo.flying.sticker library (StickerView), which no Maven registry serves.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

public abstract class Sticker {
    public Object data;
    public Matrix matrix = new Matrix();
    public boolean active;
    public StickerView.StickerCallback callback;
    /** False for a fixed sticker (a background band): a touch picks it but does not move it, and it gets no frame. */
    public boolean movable = true;
    /** Drawn mirrored left to right. */
    public boolean flipped;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public void release() {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The sticker's current scale (its matrix's x scale). */
    public float getCurrentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    /** The sticker's centre in view (content) coordinates. */
    public PointF getMappedCenterPoint() {
        float[] c = mappedCenter();
        return new PointF(c[0], c[1]);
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
