package com.belribex.prettygirls.widget;

import android.animation.ValueAnimator;

/**
 * Animation listener that drives the width of a RepeatBgView frame by frame.
 */
public final class RepeatBgView$1 implements ValueAnimator.AnimatorUpdateListener {
    final RepeatBgView view;

    public RepeatBgView$1(RepeatBgView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Integer values, as from ValueAnimator.ofInt; other types fail
        // the cast.
        int width = (Integer)animator.getAnimatedValue();
        this.view.setViewWidth(width);
    }
}
