package com.belribex.prettygirls;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Frame animations on an ImageView.
 */
public final class LoadingAnimator {
    private LoadingAnimator() {
    }

    public static void setImage(ImageView view, int drawableRes) {
        view.setImageResource(drawableRes);
    }

    public static void startAnimation(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /**
     * Sets the frame-animation drawable drawableRes and starts it.
     */
    public static void startAnimation(ImageView view, int drawableRes) {
        setImage(view, drawableRes);
        startAnimation(view);
    }

    public static void stopAnimation(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }
}
