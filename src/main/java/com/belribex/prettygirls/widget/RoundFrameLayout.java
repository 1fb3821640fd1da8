/*
 * Rounds the top two corners of a FrameLayout's children by clipping them to a path that is
 * rebuilt on each size change.
 */
package com.belribex.prettygirls.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose content is clipped to rounded top corners.
 */
public class RoundFrameLayout extends FrameLayout {
    private final Path clip = new Path();

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The radius is 16 dp in pixels, so at density 2 it is 32 px.
        float radius = 16 * getResources().getDisplayMetrics().density;
        clip.reset();
        // The radii array holds x,y pairs for top-left, top-right, bottom-right and bottom-left,
        // so only the first two corners are rounded.
        clip.addRoundRect(new RectF(0, 0, width, height), new float[]{radius, radius, radius, radius, 0, 0, 0, 0},
                Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        // Clipping in dispatchDraw covers the children only; the layout's own background is drawn
        // earlier and is not clipped.
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
