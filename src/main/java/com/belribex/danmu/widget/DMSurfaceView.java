/*
 * Hosts danmu rendering on a transparent SurfaceView drawn above the window and passes surface and
 * window lifecycle events to a DanmuController it owns. The constructor reads styled attributes
 * into the controller. Surface creation starts the controller, and a size change gives it the new
 * size and a renderer over this view's holder. Attaching to a window resumes it and detaching
 * releases it, with the public attached flag tracking which happened last.
 */
package com.belribex.danmu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belribex.danmu.DanmuDirection;
import com.belribex.danmu.DensityUtils;
import com.belribex.danmu.SurfaceRenderer;
import com.belribex.prettygirls.R;

public class DMSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private DanmuController controller = new DanmuController();
    private int surfaceWidth;
    private int surfaceHeight;
    public boolean attached;

    public DMSurfaceView(Context context) {
        this(context, null);
    }

    public DMSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DMSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupHolder();
        // Attributes are read by styleable index, and all reads must happen before recycle below;
        // spacing defaults to 10dp and text size to 2dp, converted to pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.AttrStyleable.DMSurfaceView, defStyle, 0);
        int direction = typedArray.getInt(0, DanmuDirection.RIGHT_LEFT.value);
        int defaultSize2Px = DensityUtils.dpToPx(context, 2.0F);
        int defaultSize10Px = DensityUtils.dpToPx(context, 10.0F);
        int textSize = typedArray.getDimensionPixelOffset(3, defaultSize2Px);
        int lineCount = typedArray.getInteger(2, 0);
        int maxLineCount = typedArray.getInteger(4, 0);
        int danmuSpacing = typedArray.getDimensionPixelOffset(5, defaultSize10Px);
        int lineSpacing = typedArray.getDimensionPixelOffset(1, defaultSize10Px);
        typedArray.recycle();

        controller.setDirection(DanmuDirection.fromValue(direction));
        controller.lineSpacing = lineSpacing;
        controller.danmuSpacing = danmuSpacing;
        controller.setTextSize(textSize);
        // A max line count of 0 means unset, so the plain line count is used; with lineCount 3 and
        // no max given, the controller gets 3.
        if (maxLineCount == 0) {
            maxLineCount = lineCount;
        }
        controller.setMaxLines(maxLineCount);
    }

    private void setupHolder() {
        holder = getHolder();
        holder.addCallback(this);
        // Placing the surface on top with a transparent format lets danmu draw over the window
        // while leaving the area behind visible.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Android calls surfaceCreated before surfaceChanged, so the controller is started before
        // its first init call supplies the size and renderer.
        controller.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Repeated callbacks with an unchanged size are skipped, so the controller is only
        // re-initialized, with a fresh SurfaceRenderer, when the dimensions actually change.
        if (surfaceWidth == width && surfaceHeight == height) {
            return;
        }
        surfaceWidth = width;
        surfaceHeight = height;
        controller.init(width, height, new SurfaceRenderer(this.holder));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        super.onWindowFocusChanged(isFocus);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        controller.release();
        attached = false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.resume();
        attached = true;
    }

    public DanmuController getController() {
        return controller;
    }
}
