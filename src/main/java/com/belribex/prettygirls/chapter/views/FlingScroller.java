package com.belribex.prettygirls.chapter.views;

import android.content.Context;
import android.widget.OverScroller;

/**
 * Vertical fling and smooth scroll for the chapter map; computeScrollOffset() moves positionX/Y to
 * the current frame's place.
 */
public class FlingScroller {
    /**
     * Mutable holders; read value after each computeScrollOffset() call that returns true.
     */
    public final Position positionX = new Position();
    public final Position positionY = new Position();
    private final OverScroller scroller;

    public FlingScroller(Context context) {
        scroller = new OverScroller(context);
    }

    /**
     * Whether the scroll is still moving; false once it has finished.
     */
    public boolean computeScrollOffset() {
        // Once the scroll ends, the positions keep the last frame's values.
        if (!scroller.computeScrollOffset()) {
            return false;
        }
        positionX.value = scroller.getCurrX();
        positionY.value = scroller.getCurrY();
        return true;
    }

    public boolean isFinished() {
        return scroller.isFinished();
    }

    /**
     * The scroller jumps to its end point, but positionX/Y are not updated by this call.
     */
    public void abortAnimation() {
        scroller.abortAnimation();
    }

    /**
     * A fling from startY at velocityY pixels a second, stopping within minY..maxY.
     */
    public void startFling(int startY, int velocityY, int minY, int maxY) {
        // x is fixed at 0 with limits 0..0, so only y moves.
        scroller.fling(0, startY, 0, velocityY, 0, 0, minY, maxY);
    }

    /**
     * Uses OverScroller's default length of 250 ms; dy is relative, e.g. start 100 and dy -40 ends
     * at 60. Call computeScrollOffset() every frame to follow it.
     */
    public void startSmoothScroll(int startY, int dy) {
        scroller.startScroll(0, startY, 0, dy);
    }

    /**
     * One coordinate of the scroll position, in pixels.
     */
    public static class Position {
        public int value;
    }
}
