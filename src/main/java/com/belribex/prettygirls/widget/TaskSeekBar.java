/*
 * Horizontal progress bar that inflates a layout into this ConstraintLayout, then resizes an inner
 * frame and a TaskBgView to a pixel width proportional to progress. Each constructor stores the
 * context and calls initView. initView must run before setRoundData or setProgressText, because it
 * fills the child view fields they use. setRoundData turns a current/max pair into a width and
 * applies it to both the background view and the frame.
 */
package com.belribex.prettygirls.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.util.DensityUtil;

public class TaskSeekBar extends ConstraintLayout{
    private ConstraintLayout bgLayout;
    private TaskBgView taskBgView;
    private TextView progressText;
    private TextView subProgressText;
    private ImageView progressIcon;
    private int maxProgress;
    private Context context;

    public TaskSeekBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TaskSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TaskSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Adds the inflated layout at full width with a fixed 16dp height, looks up the child views,
     * and gives the background layout and the icon rounded shape backgrounds built from 6dp and
     * 8dp radii; the icon also gets a stroke of width 2.
     */
    private void initView(){
        View rootView = LayoutInflater.from(context).inflate(R.layout.il, null);

        ConstraintLayout.LayoutParams rootParams = new Constraints.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootParams.topToTop = this.getTop();
        rootParams.bottomToBottom = this.getBottom();
        rootParams.leftToLeft = this.getLeft();
        rootParams.rightToRight = this.getRight();
        rootParams.height = DensityUtil.dp2px(context, 16);
        this.addView(rootView, rootParams);

        bgLayout = (ConstraintLayout) rootView.findViewById(R.id.a0h);
        taskBgView = (TaskBgView) rootView.findViewById(R.id.a0k);
        progressText = (TextView) rootView.findViewById(R.id.a_q);
        progressFrame = (FrameLayout) rootView.findViewById(R.id.tv);
        subProgressText = (TextView) rootView.findViewById(R.id.a_p);
        progressIcon = (ImageView) rootView.findViewById(R.id.lz);

        ShapeBuilder.builder().
                solid(-1).
                radius(context, DensityUtil.dp2px(context, 6)).
                applyTo(bgLayout);

        ShapeBuilder.builder().
                solid(0).
                radius(context, DensityUtil.dp2px(context, 8)).
                stroke(context, 2, -7955).
                applyTo(progressIcon);
    }

    private FrameLayout progressFrame;

    /**
     * The width is a share of the caller's total width. For width 300, max 10 and current 4, the
     * result is (int)(0.4 * 300) = 120 px. If current is 0 or less the result is 1 px, and if
     * current is above max it is the full width. Multiplying by 1.0f first keeps current/max from
     * truncating to 0 under integer division. With max 0 and current above 0, the current > max
     * branch is taken, so there is no division by zero.
     */
    public final void setRoundData(int width,int max,int current) {
        maxProgress = max;
        int progressWidth;
        // scale the width by current / max, keeping at least 1px
        if(current <= 0){
            progressWidth = 1;
        }else if(current > max) {
            progressWidth = width;
        }else {
            progressWidth = (int) (1.0f * current / maxProgress * width);
        }
        // The same width is passed as both animateWidth arguments, and the end listener has no
        // action.
        taskBgView.animateWidth(progressWidth, progressWidth, new RoundBgView.OnAnimationEndListener() {
            @Override
            public final void onAnimationEnd() {

            }
        });

        // The frame keeps its existing ConstraintLayout params object; only the width is
        // overwritten and reapplied, so the frame matches the background's width.
        ConstraintLayout.LayoutParams frameParams = (ConstraintLayout.LayoutParams) progressFrame.getLayoutParams();
        frameParams.width = progressWidth;

        Log.e("setRoundData","----"+progressWidth+"----");
        progressFrame.setLayoutParams(frameParams);
        progressFrame.requestLayout();
    }

    /**
     * Both text views always receive the same string.
     */
    public void setProgressText(String text){
        progressText.setText(text);
        subProgressText.setText(text);
    }
}
