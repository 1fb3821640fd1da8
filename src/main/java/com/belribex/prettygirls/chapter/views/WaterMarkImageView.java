/*
 * Draws an image over a background bitmap and can add a labelled bar and a corner watermark. When
 * perfect is set, topBitmap goes under the image and a 16dp tinted bar with a centered label is
 * drawn across the bottom. Otherwise bottomBitmap goes under the image. The watermark comes from
 * the first styleable attribute, so it exists only for views built with attributes, and it is
 * drawn at the bottom-right only after setDone(true). setDone and setPerfect only store flags, so
 * a redraw has to be requested before a change shows.
 */
package com.belribex.prettygirls.chapter.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.util.DensityUtil;

public class WaterMarkImageView extends AppCompatImageView {
    private float[]     cornerRadii       = { 25, 25, 25, 25, 25, 25, 25, 25 };
    private Paint       bitmapPaint;
    private Paint       bgPaint;
    private Paint       textPaint;
    Path                clipPath          = new Path();
    RectF               bounds;
    private Context     context;
    private boolean     done;

    private Paint.FontMetrics fontMetrics;
    private float       textHeight;
    RectF               bottomBarBounds   = new RectF();

    /**
     * Both are decoded once in init from resources and serve as the background under the image,
     * one for each mode.
     */
    Bitmap              topBitmap         = null;
    Bitmap              bottomBitmap      = null;

    private boolean     perfect;
    private Bitmap      watermarkBitmap;

    private Bitmap      iconBitmap;

    public WaterMarkImageView(Context context) {
        super(context);
        init(context, null);
    }

    public WaterMarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#CCE0C2FF"));
        bgPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        float textSize = context.getResources()
                .getDimension(R.dimen.f6);
        textPaint.setTextSize(textSize);
        fontMetrics = textPaint.getFontMetrics();
        // Metrics are read once, after the text size is set. onDraw uses them to center the label
        // vertically in the bar.
        textHeight = fontMetrics.bottom - fontMetrics.top;

        topBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.t0);
        bottomBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.t2);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.WaterMarkImageView);
            // Index 0 is the first attribute of the WaterMarkImageView styleable. It is null when
            // the layout leaves it unset, and then no watermark is drawn.
            Drawable customAuthorDisplayWatermark = a.getDrawable(0);
            Drawable wLogo = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wLogo = context.getResources()
                        .getDrawable(R.drawable.ah, null);
            } else {
                wLogo = context.getResources()
                        .getDrawable(R.drawable.ah);
            }
            if (iconBitmap != null) {
                iconBitmap = toBitmap(wLogo);
            }
            if (customAuthorDisplayWatermark != null) {
                watermarkBitmap = drawableToBitmap(
                        customAuthorDisplayWatermark);
            }
        }

    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setPerfect(boolean perfect) {
        this.perfect = perfect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        int w = this.getWidth();
        int h = this.getHeight();
        if (perfect) {
            if (topBitmap != null)
                canvas.drawBitmap(topBitmap, 0, 0, bitmapPaint);
            // Runs after the background bitmap so the image is painted over it, and before the bar
            // so the bar covers the image's lower edge.
            super.onDraw(canvas);
            bottomBarBounds.left = 0;
            bottomBarBounds.right = this.getWidth();
            // The bar is 16dp tall. At density 2 that is 32px, so in a 200px-tall view it spans y
            // 168 to 200.
            bottomBarBounds.top = getHeight() - DensityUtil.dp2px(context, 16.0f);
            bottomBarBounds.bottom = getHeight();
            canvas.drawRect(bottomBarBounds, bgPaint);
            float textWidth = textPaint.measureText("三星奖励");
            // The text x that centers the label: (bar width - text width) / 2.
            float textX = (bottomBarBounds.width() - textWidth) / 2.0f;
            // Centers the text vertically within the bar, then offsets it by the bar top. With bar
            // height 32, textHeight 20 and bottom 5: 32 - 6 - 5 = 21, plus 168 gives 189.
            float baselineY = bottomBarBounds.height()
                    - (bottomBarBounds.height() - textHeight) / 2.0f
                    - fontMetrics.bottom + bottomBarBounds.top;
            canvas.drawText("三星奖励", textX, baselineY, textPaint);
        } else {
            if (bottomBitmap != null) {
                canvas.drawBitmap(bottomBitmap, 0, 0, bitmapPaint);
            }

            super.onDraw(canvas);
        }

        // watermark sits in the bottom-right corner
        if (watermarkBitmap != null && done) {
            // Aligns the watermark's right and bottom edges with the view's. A 50x40 bitmap in a
            // 200x200 view is drawn at (150, 160).
            int targetTop = h - watermarkBitmap.getHeight();
            int targetLeft = w - watermarkBitmap.getWidth();
            canvas.drawBitmap(watermarkBitmap, targetLeft, targetTop,
                    bitmapPaint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF(0, 0, w, h);
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_4444 bitmap. createBitmap rejects
     * a zero or negative size, such as the -1 a drawable reports when it has no intrinsic size.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

}
