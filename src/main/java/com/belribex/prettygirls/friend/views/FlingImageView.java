package com.belribex.prettygirls.friend.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A picture that turns a horizontal fling into previous (to the right) or next (to the left), and
 * a tap into a dismiss of open menus.
 */
public class FlingImageView extends ImageView {
    public interface OnFlingListener {
        void onPrevious();

        void onNext();

        void onDismiss();
    }

    private OnFlingListener listener;
    private final GestureDetector detector;

    public FlingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The down must be claimed; otherwise the view gets no later events of the gesture
                // and no tap or fling is seen.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onDismiss();
                }
                // performClick lets click listeners and accessibility see the tap.
                return performClick();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the down was not delivered; a fling more vertical than
                // horizontal is ignored.
                if (listener == null || e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                // A finger moving right means previous; moving left, or not at all sideways, means
                // next.
                if (e2.getX() > e1.getX()) {
                    listener.onPrevious();
                } else {
                    listener.onNext();
                }
                return true;
            }
        });
    }

    public void setOnFlingListener(OnFlingListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
