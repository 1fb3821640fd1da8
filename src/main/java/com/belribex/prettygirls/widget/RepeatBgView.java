/*
 * Draws a rounded bar filled with a bitmap that repeats in both directions, sized by the width and
 * height stored at the last measure pass. init builds the paint and shader once, onMeasure records
 * the size, and onDraw paints the bar. animateProgress changes the layout width on each frame,
 * which leads to a new measure pass and then a redraw at the new width.
 */
package com.belribex.prettygirls.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.cameras.prettygirls.R;

public class RepeatBgView extends View {
    private BitmapShader shader;
    private Paint paint;
    public RectF drawRect;
    private int measuredWidth = 1;
    private int measuredHeight = 1;

    public RepeatBgView(Context context) {
        super(context);
        init();
    }

    public RepeatBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RepeatBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The bitmap repeats on both axes, so the pattern tiles across any width instead of
        // stretching. The resource must be a bitmap drawable for this cast to work.
        shader = new BitmapShader(((BitmapDrawable) getResources().getDrawable(R.drawable.e8)).getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        drawRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(233, 233, 233));
        paint.setStrokeWidth(measuredHeight);
        paint.setShader(shader);
        drawRect.left = 0;
        drawRect.top = 0;
        drawRect.right = measuredWidth;
        drawRect.bottom = measuredHeight;
        // The corner radius is half the height, which gives the bar round ends; height 56 gives
        // radius 28, and integer division turns an odd height such as 57 into 28 as well.
        canvas.drawRoundRect(drawRect, measuredHeight / 2, measuredHeight / 2, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size comes straight from the specs, so with an exact layout width set by
        // setViewWidth it equals that width.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * Works only once the view has layout params; the requested layout reruns onMeasure, which
     * stores the new width for the next draw.
     */
    public void setViewWidth(int width) {
        getLayoutParams().width = width;
        requestLayout();
    }

    public void setViewHeight(int height) {
        // Only the stored height changes, so it is used at the next draw; the next measure pass
        // replaces it with the spec height.
        this.measuredHeight = height;

    }

    /**
     * Grows or shrinks the width from one value to the other over a second; the listener, if any,
     * hears the end.
     */
    public void animateProgress(int from, int to, final RepeatAnimEndListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                // The value is an Integer because the animator was built with ofInt; it moves from
                // `from` to `to` over the 1000 ms set below.
                int width = (Integer)animator.getAnimatedValue();
                setViewWidth(width);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A null listener is allowed, and the end of the animation is then ignored.
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    public interface RepeatAnimEndListener {
        void onAnimationEnd();
    }
}
