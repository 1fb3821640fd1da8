/*
 * Draws a pill-shaped bar filled with a repeating bitmap and animates its width. The bitmap shader
 * is built once at construction, and onMeasure takes the height from the measure spec. onDraw
 * fills a rounded rect from 0 to viewWidth whose corner radius is half the height, giving
 * semicircular ends. animateWidth runs a 1000 ms ValueAnimator that sets each width and redraws,
 * then calls the listener when it ends.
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
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.util.EventRecorder;

public class RoundBgView extends View {

	private BitmapShader shader;
	private RectF rect;
	private Paint paint;
	/**
	 * Starting at 1 keeps the rect non-empty before measuring or animating; the width changes only
	 * through animateWidth.
	 */
	private int viewWidth = 1, viewHeight = 1;
	private Context context;

	public RoundBgView(Context context) {
		this(context, null);
	}

	public RoundBgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundBgView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Drawable bgDrawable = getResources().getDrawable(R.drawable.vs);
		// The cast requires the resource to decode to a BitmapDrawable, otherwise it throws
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) bgDrawable).getBitmap();
		shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		rect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		// Once the shader is set, the repeated bitmap supplies the fill colour in place of this
		// one.
		paint.setColor(Color.rgb(0xe9, 0xe9, 0xe9));
		paint.setStrokeWidth(viewHeight);
		paint.setShader(shader);
		rect.left = 0;
		rect.top = 0;
		rect.right = viewWidth;
		rect.bottom = viewHeight;
		// Integer division rounds the radius down: a height of 41 gives a radius of 20.
		canvas.drawRoundRect(rect, viewHeight / 2, viewHeight / 2, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The spec size is used rather than the measured height; the width is never taken from
		// measuring.
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
	}

	public final void animateWidth(int startSize, int targetSize, final OnAnimationEndListener listener) {
		viewWidth = startSize;
		// The start width is drawn at once instead of waiting for the first animation frame.
		invalidate();
		// drives setViewWidth from the update listener
		ValueAnimator animator = ValueAnimator.ofInt(startSize, targetSize);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public final void onAnimationUpdate(ValueAnimator valueAnimator) {
				setViewWidth((Integer) valueAnimator.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			public final void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (listener != null) {
					listener.onAnimationEnd();
				}
			}
		});
		animator.setDuration(1000);
		animator.start();

		// The event is recorded when the animation starts, not when it ends.
		EventRecorder.getInstance().record(context, 10);
	}

	private void setViewWidth(int width) {
		viewWidth = width;
		invalidate();
	}

	public interface OnAnimationEndListener {
		void onAnimationEnd();
	}
}
