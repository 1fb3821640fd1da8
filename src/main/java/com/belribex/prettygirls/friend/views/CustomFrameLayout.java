package com.belribex.prettygirls.friend.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A page frame that reports a touch on its empty area (one no child takes) as a dismiss, so open
 * menus close.
 */
public class CustomFrameLayout extends FrameLayout {
    public interface Listener {
        void onDismiss();
    }

    private Listener listener;

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down of each gesture dismisses, so one touch closes menus once.
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onDismiss();
        }
        // Left to super: a frame that is not clickable returns false on the down and then gets no
        // more events of that gesture.
        return super.onTouchEvent(event);
    }
}
