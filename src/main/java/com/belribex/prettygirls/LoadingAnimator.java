package com.belribex.prettygirls;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Frame animations on an ImageView: an animation-list or any other Animatable drawable.
 */
public final class LoadingAnimator {
    private LoadingAnimator() {
    }

    public static void setImage(ImageView view, int drawableRes) {
        view.setImageResource(drawableRes);
    }

    public static void startAnimation(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A view with no drawable or with a drawable that is not Animatable is left alone.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    /**
     * Sets the frame-animation drawable drawableRes and starts it.
     */
    public static void startAnimation(ImageView view, int drawableRes) {
        // The drawable must be set first, because startAnimation acts on whatever the view holds
        // now.
        setImage(view, drawableRes);
        startAnimation(view);
    }

    public static void stopAnimation(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Like start, this only affects an Animatable drawable.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    /** A new int array of length entries, all 0 (frame durations left to the frame loader's default). */
    public static int[] newIntArray(int length) {
        return new int[length];
    }
}
