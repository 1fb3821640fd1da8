/*
 * Draws outlined text by keeping a hidden second TextView, built from the same attributes, whose
 * paint uses STROKE style with the configured width and colour. Text, layout params, measuring and
 * layout are each copied onto that second view. onDraw paints it before the normal text, so the
 * fill appears on top of the outline.
 */
package com.belribex.prettygirls.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cameras.prettygirls.R;

/**
 * The type Stroke text view.
 */
public class StrokeTextView extends TextView {
    private int mStrokeWidth;
    private int mStrokeColor;
    private TextView mStrokeTextView;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Built from the same attrs and style, so size and typeface match the visible text.
        mStrokeTextView = new TextView(context, attrs, defStyle);
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.StrokeTextView);
        // Both default to 0, meaning transparent and no width.
        mStrokeColor = a.getColor(R.styleable.StrokeTextView_textStrokeColor, 0);
        mStrokeWidth = a.getDimensionPixelSize(R.styleable.StrokeTextView_textStrokeWidth, 0);
        a.recycle();
        applyStroke();
    }

    /**
     * Apply stroke.
     */
    private void applyStroke() {
        TextPaint paint = mStrokeTextView.getPaint();
        paint.setStrokeWidth(mStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        mStrokeTextView.setTextColor(mStrokeColor);
        // Gravity is copied once at construction; later setGravity calls do not reach the outline
        // view.
        mStrokeTextView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        mStrokeTextView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence strokeText = mStrokeTextView.getText();
        CharSequence text = this.getText();
        // Copies the text when the two differ, for example when text was set before the outline
        // view existed, then asks for a redraw.
        if (strokeText == null || !strokeText.equals(text)) {
            mStrokeTextView.setText(getText());
            this.postInvalidate();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mStrokeTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The TextView super constructor can call setText before mStrokeTextView is assigned, so
        // it may still be null here.
        if (mStrokeTextView != null) {
            mStrokeTextView.setText(text, type);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The outline view gets the same bounds so its text lines up with the fill text.
        mStrokeTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first, so the filled text covers its inner half.
        mStrokeTextView.draw(canvas);
        super.onDraw(canvas);
    }

}
