package com.belribex.prettygirls.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells its listener when the soft keyboard opens or closes over the activity, with its height.
 */
public class SoftKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    public interface OnKeyboardListener {
        void onKeyboardChanged(boolean shown, int height);
    }

    public OnKeyboardListener listener;
    private final View root;
    private boolean shown;

    public SoftKeyboardHelper(Activity activity) {
        root = activity.getWindow().getDecorView();
        // Registered at once; until release is called the decor view keeps this helper and its
        // listener.
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // The height below the visible frame, e.g. a 2000 px window with visible bottom 1200 has
        // 800 covered.
        int covered = root.getHeight() - visible.bottom;
        // More than a quarter of the window hidden is the keyboard, not a bar.
        boolean nowShown = covered > root.getHeight() / 4;
        // Only changes are reported; starting as hidden, a keyboard already open at the first
        // layout is reported.
        if (nowShown != shown) {
            shown = nowShown;
            if (listener != null) {
                listener.onKeyboardChanged(shown, covered);
            }
        }
    }

    public void release() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listener = null;
    }
}
