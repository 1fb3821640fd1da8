/*
 * TextView whose onDraw uses fill or stroke style according to the txtStrokeType attribute. The
 * configured stroke colour also becomes the text colour. Measuring replaces the usual TextView
 * size: AT_MOST sizes to the text's advance width and its ascent-to-descent height, each plus 3dp.
 * EXACTLY keeps the spec size, and UNSPECIFIED takes the larger of the suggested minimum and the
 * AT_MOST result.
 */
package com.belribex.prettygirls.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.util.DensityUtil;

public class StrokeTxtView extends TextView {

    //描邊颜色
    private int strokeColor = 0xffffffff;
    //描邊宽度
    private float strokeWidth = 0;
    /**
     * 1 draws filled text and 2 draws outlined text; onDraw draws nothing for any other value.
     */
    private int strokeType = 1;

    private Context context;

    public StrokeTxtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        // 获取自定义属性和默认值
        this.context = context;
        // Without attrs the defaults stay: white, width 0 and fill.
        if (attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StrokeTxtView);
            // The stroke colour is also used as the text colour.
            strokeColor = typedArray.getColor(R.styleable.StrokeTxtView_txtStrokeColor,0xffffffff);
            strokeWidth = typedArray.getDimension(R.styleable.StrokeTxtView_txtStrokeWidth,0);
            strokeType = typedArray.getInt(R.styleable.StrokeTxtView_txtStrokeType,1);
            typedArray.recycle();
        }
        this.setTextColor(strokeColor);
    }

    public StrokeTxtView(Context context) {
        this(context,null);
        this.context = context;
    }

    public StrokeTxtView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The style is set on every draw because the paint is shared and keeps the last style it
        // was given.
        if (strokeType == 1){//填充绘制
            TextPaint paint = this.getPaint();
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
        }else if (strokeType == 2){//描邊绘制
            TextPaint paint = this.getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first; its result is then replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getSuggestedMinimumWidth();
        int height = getSuggestedMinimumHeight();

        width = measureWidth(width, widthMeasureSpec);
        height = measureHeight(height, heightMeasureSpec);
        setMeasuredDimension(width, height);

    }

    /**
     * 根据xml的设定获取宽度
     */
    private int measureWidth(int defaultWidth, int measureSpec) {
        // Example: text 100px wide at density 2 gives 100 + 6 = 106px under AT_MOST, whatever the
        // spec size.
        int result = defaultWidth;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                // 根据使用的字体和字体的大小来动态计算
                TextPaint paint = getPaint();
                // The measured width here ignores padding and can exceed specSize.
                defaultWidth = (int) paint.measureText(getText().toString());// 文字部分的宽度
                // 加上文字水平方向的偏移量
                defaultWidth += DensityUtil.dp2px(context, 3);
                result = defaultWidth;
                break;
            case MeasureSpec.UNSPECIFIED:
                // The inner call always uses AT_MOST, so the recursion stops after one level.
                result = Math.max(defaultWidth, measureWidth(defaultWidth, MeasureSpec.makeMeasureSpec(specSize, MeasureSpec.AT_MOST)));
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    private int measureHeight(int defaultHeight, int measureSpec) {
        int result = defaultHeight;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                // 根据使用的字体和字体的大小来动态计算
                float descent = getPaint().descent();
                float ascent = getPaint().ascent();// 负数
                // Example: ascent -28 and descent 7 give 35px, plus 3dp.
                defaultHeight = (int) (-ascent + descent);// 文字部分的高度
                // 加上文字的垂直方向的偏移量
                defaultHeight += DensityUtil.dp2px(context, 3);

                result = defaultHeight;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(defaultHeight, measureHeight(defaultHeight, MeasureSpec.makeMeasureSpec(specSize, MeasureSpec.AT_MOST)));
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }
}
