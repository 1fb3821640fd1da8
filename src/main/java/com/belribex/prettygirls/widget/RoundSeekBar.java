/*
 * Builds a horizontal step track with one marker per step and an animated bar and thumb. initViews
 * inflates the track into this ConstraintLayout and adds a hidden thumb image. updateSteps then
 * rebuilds the step markers and animates the background bar from the start step's offset to the
 * target step's offset. When that animation ends, markers up to the target are selected, the thumb
 * is moved to the target offset and its frame animation plays until it hides itself. Markers, bar
 * and thumb all use the offset (step - 1) / (stepCount - 1) * (width - 125dp), so they stay
 * aligned. The pointViews map, keyed by 1-based step, is shared by updateSteps, addStepView and
 * setRoundSelect.
 */
package com.belribex.prettygirls.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Constraints;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cameras.prettygirls.R;
import com.belribex.commons.widget.drawable.FrameAnimationDrawable;
import com.belribex.commons.widget.drawable.loader.ResourceFrameLoader;
import com.belribex.prettygirls.LoadingAnimator;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.EventRecorder;

import java.util.concurrent.atomic.AtomicInteger;

public class RoundSeekBar extends ConstraintLayout {

    private Context context;

    private RoundBgView bgView;
    /**
     * Total width in pixels given to updateSteps; step offsets are spread over this width minus
     * the 125dp thumb width.
     */
    private int trackWidth;
    private ConstraintLayout trackLayout;
    private ImageView fillView;

    /**
     * Number of 1-based steps; every offset formula divides by stepCount - 1.
     */
    private int stepCount;
    private int iconWidth;
    private int iconHeight;
    /**
     * Marker images keyed by 1-based step number; addStepView reuses an entry when one exists for
     * that step.
     */
    private SparseArray<ImageView> pointViews;
    /**
     * Created on the first showThumb call and reused for every later thumb animation.
     */
    private FrameAnimationDrawable thumbDrawable;
    private ImageView thumbView;

    public RoundSeekBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public RoundSeekBar(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public RoundSeekBar(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Runs from each constructor. It inflates R.layout.ib with no parent, gives it full width with
     * 61dp side margins and a fixed 12dp height, then styles the track as a white shape and the
     * fill view as a transparent shape with a 2dp stroke, both with a 6dp radius.
     */
    private void initViews(){
        pointViews = new SparseArray<>();
        View rootView = LayoutInflater.from(context).inflate(R.layout.ib, null);
        ConstraintLayout.LayoutParams rootLayoutParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        rootLayoutParams.topToTop = getTop();
        rootLayoutParams.bottomToBottom = getBottom();
        rootLayoutParams.leftToLeft = getLeft();
        rootLayoutParams.rightToRight = getRight();
        rootLayoutParams.leftMargin = DensityUtil.dp2px(context, 61f);
        rootLayoutParams.rightMargin = DensityUtil.dp2px(context, 61f);
        rootLayoutParams.height = DensityUtil.dp2px(context, 12f);
        addView(rootView, rootLayoutParams);

        bgView = rootView.findViewById(R.id.a0k);
        trackLayout = rootView.findViewById(R.id.a0h);
        fillView = rootView.findViewById(R.id.lz);

        ShapeBuilder.builder()
                .solid(0xffffffff)
                .radius(context, DensityUtil.dp2px(context, 6f))
                .applyTo(trackLayout);

        ShapeBuilder.builder()
                .solid(0x00000000)
                .radius(context, DensityUtil.dp2px(context, 6f))
                .stroke(context, 2f, 0xffff98c5)
                .applyTo(fillView);

        // Marker size used for every step view built in addStepView.
        iconWidth = DensityUtil.dp2px(context, 30f);
        iconHeight = DensityUtil.dp2px(context, 26f);

        thumbView = new ImageView(context);
        int thumbSize = DensityUtil.dp2px(context, 125f);
        int thumbHeight = DensityUtil.dp2px(context, 109f);
        // The thumb is 125dp wide; the second argument is its height, 109dp.
        Constraints.LayoutParams params = new Constraints.LayoutParams(thumbSize, thumbHeight);
        // Stays invisible except while showThumb runs its animation.
        thumbView.setVisibility(INVISIBLE);
        // ConstraintLayout refers to children by id, so the thumb needs one before it can be
        // constrained.
        thumbView.setId(nextId());
        addView(thumbView, params);
    }

    /**
     * 更新步进
     */
    public final void updateSteps(final int totalWidth, final int totalSteps, final int fromStep, final int toStep){
        // Worked example: totalWidth 1000px at density 3 makes the thumb 375px wide, leaving a
        // 625px span; with 4 steps, fromStep 2 and toStep 3, from = 1/3 * 625 = 208 and to = 2/3 *
        // 625 = 416.
        trackWidth = totalWidth;
        stepCount = totalSteps;

        // Old markers are detached first because addStepView re-adds views kept in pointViews, and
        // adding a view that still has a parent throws.
        for(int index = 0; index < pointViews.size(); index += 1){
            removeView(pointViews.valueAt(index));
        }

        // Steps run from 1, matching the pointViews keys and the cases in addStepView.
        for(int index = 1; index <= stepCount; index += 1){
            addStepView(index);
        }

        setRoundSelect(fromStep);

        int thumbSize = DensityUtil.dp2px(context, 125f);
        int from = (int) ((float)(fromStep -1)/ (float) (stepCount - 1) * ((float)(trackWidth - thumbSize)));
        final int to = (int) ((float)(toStep - 1)/ (float) (stepCount - 1) * ((float)(trackWidth - thumbSize)));

        // Selecting the target markers and placing the thumb wait for this callback, so they
        // happen only after the bar reaches the target width.
        bgView.animateWidth(from, to, new RoundBgView.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {

                setRoundSelect(toStep);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) thumbView.getLayoutParams();
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                // Same value as 'to' above; thumbSize is captured from the enclosing method.
                params.leftMargin = (int)((toStep - 1)/(float)(stepCount-1)*(trackWidth - thumbSize));
                thumbView.setLayoutParams(params);
                showThumb(thumbView);
            }
        });


    }

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    /**
     * Hands out ids with a compare-and-set loop, so concurrent callers do not get the same value;
     * after 0x00FFFFFF the counter wraps.
     */
    private static int nextId() {
        for (;;) {
            final int result = sNextId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }



    /**
     * The left offset is the step's linear position, plus half the 125dp width, minus 19dp; at
     * density 1, step 1 gets 0 + 62 - 19 = 43px.
     */
    private void addStepView(int step){
        int pointWidth = DensityUtil.dp2px(context, 125f);
        // 点到边线的偏移量
        int pointMargin = DensityUtil.dp2px(context, 19f);

        int pointMarginLeft = (int)((step - 1)*1f/(stepCount - 1)*(trackWidth - pointWidth)) + pointWidth/2 - pointMargin;

        // An existing marker for this step keeps its id; only a new one gets a fresh id.
        ImageView point = pointViews.get(step);
        if(point == null){
            point = new ImageView(context);
            point.setId(nextId());
        }

        ConstraintLayout.LayoutParams pointParams = new Constraints.LayoutParams(iconWidth, iconHeight);
        pointParams.leftToLeft = trackLayout.getLeft();
        pointParams.topToTop = trackLayout.getTop();
        pointParams.bottomToBottom = trackLayout.getBottom();
        pointParams.setMargins(pointMarginLeft, 0, 0, 9);
        // Steps 1 and 4 get a fixed background, steps 2 and 3 get a normal/selected pair and start
        // unselected, and any other step gets no background here.
        switch (step  ){
            case 1:
                ShapeBuilder.setBackground(point, context.getResources().getDrawable(R.drawable.vm));
                break;
            case 2:
                ShapeBuilder.stateBuilder()
                        .normal(context, R.drawable.vo)
                        .selected(context, R.drawable.vn)
                        .applyTo(point);
                point.setSelected(false);
                break;
            case 3:
                ShapeBuilder.stateBuilder()
                        .normal(context, R.drawable.vq)
                        .selected(context, R.drawable.vp)
                        .applyTo(point);
                point.setSelected(false);
                break;
            case 4:
                ShapeBuilder.setBackground(point, context.getResources().getDrawable(R.drawable.vr));
                break;
        }



        // The marker must already be a child when the ConstraintSet clones this layout, or the set
        // would not include it.
        addView(point, pointParams);

        // The set pins the marker's top, bottom and left (at pointMarginLeft) to this layout,
        // overriding those constraints from pointParams.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        constraintSet.connect(point.getId(),
                ConstraintSet.TOP, getId(), ConstraintSet.TOP);
        constraintSet.connect(point.getId(),
                ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(point.getId(), ConstraintSet.LEFT, getId(), ConstraintSet.LEFT, pointMarginLeft);
        constraintSet.applyTo(this);

        pointViews.put(step, point);
    }

    /**
     * Selects markers 1 through step and skips missing entries. It never clears selection, and a
     * step of 0 or less selects nothing.
     */
    public void setRoundSelect(int step){
        for(int index = 1; index <= step; index++){
            ImageView point = pointViews.get(index);
            if(point != null) {
                point.setSelected(true);
            }
        }
    }

    /**
     * Stops any running LoadingAnimator animation on the target, shows it, attaches the shared
     * frame drawable, starts it, and records an event with code 6.
     */
    private void showThumb(final ImageView target){

        LoadingAnimator.stopAnimation(target);

        target.setVisibility(VISIBLE);
        if(thumbDrawable == null){
            thumbDrawable = new FrameAnimationDrawable(new ResourceFrameLoader(context, R.drawable.bw));

            thumbDrawable.listener = new FrameAnimationDrawable.AnimatedDrawableListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationProgress(int drawPercent) {

                }

                @Override
                public void onAnimationEnd() {
                    // The listener is built once and captures the target from the first call; the
                    // only caller passes thumbView.
                    LoadingAnimator.stopAnimation(target);
                    target.setVisibility(INVISIBLE);
                }
            };
        }

        target.setImageDrawable(thumbDrawable);

        LoadingAnimator.startAnimation(target);

        EventRecorder.getInstance().record(context, 6);
    }
}
