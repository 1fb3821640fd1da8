/*
 * Draws a horizontal bar whose pixels come from a repeating bitmap pattern, with rounded ends. The
 * bar spans barWidth pixels from the left edge and the full measured height. animateWidth moves
 * barWidth from a start to a target over one second and then calls the optional listener. The
 * corner radius is half the height, so the ends are half-circles.
 */
package com.belribex.prettygirls.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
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

public class TaskBgView extends View {

    /**
     * Start at 1 until a measure or animateWidth call sets real values.
     */
    private int barWidth = 1;
    private int viewHeight = 1;

    private Paint paint;
    private RectF rect;
    private BitmapShader shader;

    public TaskBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);

        initPaint();

    }

    public TaskBgView(Context context) {
        this(context,null);
    }

    public TaskBgView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void initPaint(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The cast requires R.drawable.wk to resolve to a BitmapDrawable; any other drawable type
        // throws.
        Bitmap bitmap = ((BitmapDrawable) (getResources().getDrawable(R.drawable.wk))).getBitmap();
        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        // With a shader set, the fill takes its pixels from the shader and this colour supplies
        // only alpha.
        paint.setColor(Color.rgb(0xe9, 0xe9, 0xe9));

        paint.setStrokeWidth(viewHeight);
        paint.setShader(shader);

        rect.left = 0;
        rect.top = 0;
        rect.right = barWidth;
        rect.bottom = viewHeight;

        // Integer division: a 36px height gives an 18px corner radius.
        canvas.drawRoundRect(rect, viewHeight/2, (viewHeight/2), paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the height from the spec rather than the measured height.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * Shows the start width at once, then animates to the target over 1000ms; the listener may be
     * null and is called once the animation ends.
     */
    public final void animateWidth(int originWidth, int targetWidth, final RoundBgView.OnAnimationEndListener listener){
        barWidth = originWidth;
        invalidate();

        // The update listener applies each animated value through setViewWidth.
        ValueAnimator animator = ValueAnimator.ofInt(originWidth, targetWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setViewWidth((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 回调动画结束事件
                if(listener != null){
                    listener.onAnimationEnd();
                }
            }
        });
        animator.setDuration(1000).start();
    }

    private void setViewWidth(int width){
        barWidth = width;
        invalidate();
    }

}
