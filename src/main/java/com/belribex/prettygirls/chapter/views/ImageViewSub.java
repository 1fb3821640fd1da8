/*
 * Shows an image clipped to rounded corners, with a border whose color follows the selection
 * state, in one of two styles chosen by setType. Style 1 strokes a rounded border. Any other style
 * loads a corner badge bitmap and draws the chapter title across it, rotated by -45 degrees. A
 * selected view also gets a mask fill and a centered badge. setType loads the bitmaps and caches
 * the font metrics that onDraw reads, while onSizeChanged supplies the bounds and size that onDraw
 * needs for clipping and centering.
 */
package com.belribex.prettygirls.chapter.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.chapter.utils.BitmapLoader;
import com.belribex.prettygirls.util.DensityUtil;

public class ImageViewSub extends AppCompatImageView {

    /**
     * Loaded only by setType with a type other than 1. That same branch creates rotateMatrix and
     * fontMetrics, so a non-null badge means the title step in onDraw has everything it uses.
     */
    private Bitmap             chapterBadge;
    private Bitmap             badgeBitmap;
    private Paint.FontMetrics  fontMetrics;
    private float              titleHeight;
    /**
     * Used to center the selection badge. onSizeChanged sets it to the laid-out size, and setType
     * with a non-1 type sets it from dimension resources, so whichever of the two runs last wins.
     */
    int                        viewWidth;
    int                        viewHeight;
    private Context            context;
    RectF                      bounds;
    /**
     * Eight values, as Path.addRoundRect expects: an x and a y radius for each of the four
     * corners. setType replaces them with 10dp or 12dp.
     */
    private float[]            cornerRadii  = { 30, 30, 30, 30, 30, 30, 30, 30 };
    Paint                      strokePaint  = new Paint();
    Paint                      textPaint    = new Paint();
    Paint                      maskPaint    = new Paint();

    private Matrix             rotateMatrix;                              // for rotation

    private Paint              clearPaint;                                // to clear

    private int                type         = 1;
    private boolean            hasStroke    = true;
    private boolean            selectStyle  = true;
    private String             chapterTitle = "第1章";
    Path                       clipPath     = new Path();

    private int                rawWidth;
    private int                rawHeight;

    float                      strokeWidth  = 10;

    float                      titleOffset  = 10;

    public ImageViewSub(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ImageViewSub(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public ImageViewSub(Context context) {
        super(context);
        init(context);
    }

    /**
     * Bitmaps are loaded at most once and kept across later calls, while each call replaces the
     * corner radii. A non-1 type also overwrites the centering size.
     */
    public void setType(int type) {
        this.type = type;
        if (context != null) {
            if (type == 1) {
                if (badgeBitmap == null) {
                    badgeBitmap = BitmapLoader.load(context, R.drawable.a7j);
                }
                float f = DensityUtil.dp2px(context, 10.0f);
                cornerRadii = new float[] { f, f, f, f, f, f, f, f };
            } else {
                viewWidth = context.getResources()
                        .getDimensionPixelSize(R.dimen.de);
                viewHeight = context.getResources()
                        .getDimensionPixelSize(R.dimen.dd);
                float f = DensityUtil.dp2px(context, 12.0f);
                if (badgeBitmap == null) {
                    badgeBitmap = BitmapLoader.load(context, R.drawable.lc);
                }
                cornerRadii = new float[] { f, f, f, f, f, f, f, f };
                if (chapterBadge == null) {
                    chapterBadge = BitmapLoader.load(context, R.drawable.a7k);
                }
                rotateMatrix = new Matrix();
                // Cached here because onDraw centers the title using titleHeight and
                // fontMetrics.bottom. The text size from init is already set when this runs.
                fontMetrics = textPaint.getFontMetrics();
                titleHeight = fontMetrics.bottom - fontMetrics.top;
            }
        }
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    private void init(Context context) {
        this.context = context;
        // Draws in a software layer, where the path clipping used by onDraw is available whatever
        // hardware acceleration the device supports.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        strokeWidth = DensityUtil.dp2px(context, 3.0f);
        // Negative, so the rotated title is shifted up and to the left by 9dp on each axis.
        titleOffset = DensityUtil.dp2px(context, -9.0f);
        strokePaint.setAntiAlias(true); // for anti-aliasing
        strokePaint.setFilterBitmap(true);
        maskPaint.setColor(Color.parseColor("#99363742"));
        textPaint.setTextSize(context.getResources()
                .getDimension(R.dimen.bf));
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setAntiAlias(true);
    }

    public void setHasStroke(boolean hasStroke) {
        this.hasStroke = hasStroke;
    }

    public void setOnSelect(boolean selectStyle) {
        this.selectStyle = selectStyle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // Clips to the rounded outline first, so the image, mask and border drawn afterwards all
        // stay inside the same corners.
        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        canvas.clipPath(clipPath);

        super.onDraw(canvas); // draws the image content

        if (isSelected()) {
            strokePaint.setColor(Color.parseColor("#ffffffff"));
            canvas.drawRect(bounds, maskPaint);
            // Centers the badge in the view. With a 200px-wide view and a 40px-wide badge, left =
            // 100 - 20 = 80. Integer division drops half pixels.
            if (badgeBitmap != null)
                canvas.drawBitmap(badgeBitmap, viewWidth / 2
                        - badgeBitmap.getWidth() / 2, viewHeight / 2
                        - badgeBitmap.getHeight() / 2, strokePaint);
        } else if (selectStyle) {
            strokePaint.setColor(Color.parseColor("#ffff8fc5"));
        } else {
            strokePaint.setColor(Color.parseColor("#ffffffff"));
        }

        strokePaint.setStrokeWidth(strokeWidth);
        // With hasStroke false the border is still drawn, but always in white, which overrides any
        // selection color chosen above.
        if (hasStroke) {
            strokePaint.setStyle(Paint.Style.STROKE);
        } else {
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.parseColor("#ffffffff"));
        }

        if (type == 1) {
            float r = DensityUtil.dp2px(context, 10.0f);
            // The stroke is centered on the bounds edge and the clip is already in effect, so only
            // its inner half shows, about 1.5dp of the 3dp width.
            canvas.drawRoundRect(bounds, r, r, strokePaint);
        } else {
            if (chapterBadge != null) {
                // The title box runs from 2px to the badge's own size. A 100x100 badge gives a
                // 98x98 box centered at (51, 51).
                RectF desRect = new RectF();
                desRect.left = 2;
                desRect.right = chapterBadge.getWidth();
                desRect.top = 2;
                desRect.bottom = chapterBadge.getHeight();

                DensityUtil.dp2px(context, 1.0f);

                canvas.drawBitmap(chapterBadge, 0, 0, strokePaint);
                canvas.save();

                // rotate the title so it runs along the corner badge
                rotateMatrix.reset();
                // Rotates about the box center, then translates by titleOffset. The surrounding
                // save/restore keeps this transform from affecting later draws.
                rotateMatrix.postRotate(-45, desRect.centerX(),
                        desRect.centerY());

                rotateMatrix.postTranslate(titleOffset, titleOffset);
                canvas.concat(rotateMatrix);

                float textWidth = textPaint.measureText(chapterTitle);
                float textLeft = (desRect.width() - textWidth) / 2.0f;
                // Baseline that centers the text vertically in the box. With height 98,
                // titleHeight 30 and bottom 7: 98 - 34 - 7 = 57, then shifted down by the box top
                // of 2.
                float textBottom = desRect.height()
                        - (desRect.height() - titleHeight) / 2.0f
                        - fontMetrics.bottom;
                canvas.drawText(chapterTitle, textLeft,
                        textBottom + desRect.top, textPaint);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        rawHeight = h;
        rawWidth = w;
        // onDraw reads bounds for clipping, the mask and the border, so this must run before the
        // first draw, as it does in normal layout.
        bounds = new RectF(0, 0, w, h);
    }
}
