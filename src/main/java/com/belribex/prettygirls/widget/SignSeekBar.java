/*
 * Builds a horizontal sign-in track by inflating a child layout that holds a RepeatBgView bar
 * inside a track. The track gets a top-to-bottom two-colour gradient with rounded corners. The
 * public prizeDays and dayImages are paired by index, and setAcceptPrizeDay switches the image for
 * each reached day to level 1. Both fields must be filled by callers before that method has any
 * effect.
 */
package com.belribex.prettygirls.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SignSeekBar extends ConstraintLayout {
    public Context context;
    public int[] prizeDays;
    public int measuredWidth;
    private int measuredHeight;
    public int thumbWidth;
    public int thumbHeight;
    public RepeatBgView repeatBgView;
    public ConstraintLayout trackLayout;
    public List<ImageView> dayImages;
    public int dayCount =7;

    public SignSeekBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SignSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        dayImages = new ArrayList<>();
        // Inflating with a null parent drops the root's XML layout params, so params are built and
        // passed to addView below.
        View view = LayoutInflater.from(context).inflate(R.layout.ce, null);
        // 加载布局文件
        ConstraintLayout.LayoutParams layoutParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = getTop();
        layoutParams.bottomToBottom = getBottom();
        layoutParams.leftToLeft = getLeft();
        layoutParams.rightToRight = getRight();
        // This fixes the child's height at 28 dp and replaces the WRAP_CONTENT given to the
        // constructor.
        layoutParams.height = DensityUtil.dp2px(context, 28);
        addView(view, layoutParams);

        // Both views are found by id inside the inflated layout; the casts need the layout to
        // declare these exact types.
        repeatBgView = (RepeatBgView) view.findViewById(R.id.jf);
        trackLayout = (ConstraintLayout) view.findViewById(R.id.je);
        // 设置默认背景
        ShapeBuilder shapeBuilder = ShapeBuilder.builder();
        int startColor = Color.parseColor("#FECAE2");
        int endColor = Color.parseColor("#FFE5F1");
        shapeBuilder.orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        shapeBuilder.colors = new int[]{startColor, endColor};
        // The 18 dp radius rounds the track corners, and applyTo sets the gradient shape on
        // trackLayout.
        shapeBuilder.radius(context, DensityUtil.dp2px(context, 18))
                .applyTo(trackLayout);
        thumbWidth = DensityUtil.dp2px(context, 44);
        thumbHeight = DensityUtil.dp2px(context, 44);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is taken from the spec as given by the parent, not from the measured result.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * Null or empty prizeDays does nothing. For each index i with prizeDays[i] <= day and an image
     * at i, that image goes to level 1. With prizeDays {1, 3, 7} and day 3, images 0 and 1 change
     * and image 2 stays as it is. Levels are never set back here, so a later call with a smaller
     * day leaves earlier marks in place.
     */
    public void setAcceptPrizeDay(int day) {
        if (prizeDays != null && prizeDays.length > 0) {
            for (int i = 0; i < prizeDays.length; i++) {
                // The size check skips prize entries that have no matching image, so a longer
                // prizeDays array does not go out of bounds.
                if (prizeDays[i] <= day && (dayImages.size() > i) && dayImages.get(i) != null) {
                    dayImages.get(i).setImageLevel(1);
                }
            }
        }
    }
}
