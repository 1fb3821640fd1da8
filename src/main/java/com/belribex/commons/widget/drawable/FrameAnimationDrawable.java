/*
 * Acts as its own Runnable. start shows frame 0 and schedules run after that frame's duration.
 * Each run advances one frame, invalidates, reports progress and schedules the next run after the
 * new frame's duration. When no frame follows, run clears running and reports the end.
 * scheduleSelf goes through the drawable's Callback, so frames advance only while one, normally
 * the holding view, is attached. draw paints the current frame from the loader with this
 * drawable's bounds, alpha and color filter.
 */
package com.belribex.commons.widget.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.belribex.commons.widget.drawable.loader.ResourceFrameLoader;

/**
 * Plays the frames of an animation-list once, telling its listener the start, each later frame and
 * the end; the last frame stays shown. stop() ends early without reporting an end.
 */
public class FrameAnimationDrawable extends Drawable implements Animatable, Runnable {
    public AnimatedDrawableListener listener;
    private final ResourceFrameLoader frames;
    private int frameIndex;
    private boolean running;
    private int alpha = 255;
    private ColorFilter colorFilter;

    public FrameAnimationDrawable(ResourceFrameLoader frames) {
        this.frames = frames;
    }

    /**
     * Does not stop or reschedule a running animation; the next run continues from index + 1.
     */
    public void setFrameIndex(int index) {
        frameIndex = index;
        invalidateSelf();
    }

    @Override
    public void start() {
        // A second start while running is ignored instead of restarting. With no frames nothing
        // starts, and the listener is not called.
        if (running || frames.getFrameCount() == 0) {
            return;
        }
        running = true;
        frameIndex = 0;
        invalidateSelf();
        if (listener != null) {
            listener.onAnimationStart();
        }
        scheduleSelf(this, SystemClock.uptimeMillis() + frames.getDuration(0));
    }

    @Override
    public void stop() {
        // Unscheduling drops the pending run, so no end is reported and the current frame stays
        // drawn.
        if (running) {
            running = false;
            unscheduleSelf(this);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Shows the next frame, or ends the animation after the last one.
     */
    @Override
    public void run() {
        if (!running) {
            return;
        }
        // Example: with three frames, runs move 0 to 1 and 1 to 2; the third run finds 2 + 1 >= 3
        // and ends, so the last frame showed for its full duration.
        if (frameIndex + 1 >= frames.getFrameCount()) {
            running = false;
            if (listener != null) {
                listener.onAnimationEnd();
            }
            return;
        }
        frameIndex++;
        invalidateSelf();
        if (listener != null) {
            listener.onAnimationProgress(frameIndex);
        }
        scheduleSelf(this, SystemClock.uptimeMillis() + frames.getDuration(frameIndex));
    }

    @Override
    public void draw(Canvas canvas) {
        if (frames.getFrameCount() == 0) {
            return;
        }
        // The index is clamped, so one set past the end shows the last frame.
        Drawable frame = frames.getFrame(Math.min(frameIndex, frames.getFrameCount() - 1));
        frame.setBounds(getBounds());
        frame.setAlpha(alpha);
        frame.setColorFilter(colorFilter);
        frame.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        // The first frame's size stands for all frames; -1 means no intrinsic size.
        return frames.getFrameCount() == 0 ? -1 : frames.getFrame(0).getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frames.getFrameCount() == 0 ? -1 : frames.getFrame(0).getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the frames' own opacity or the alpha set.
        return PixelFormat.TRANSLUCENT;
    }

    public interface AnimatedDrawableListener {
        void onAnimationStart();

        /**
         * The index of the frame now shown, from 1.
         */
        void onAnimationProgress(int frameIndex);

        void onAnimationEnd();
    }
}
