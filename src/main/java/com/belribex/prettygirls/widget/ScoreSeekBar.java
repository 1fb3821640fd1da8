/*
 * Shows a vertical score bar with two floating tip bubbles. initViews inflates an 18x208dp bar
 * with two hidden RepeatBgView bars. It also builds two tip layouts, each a reason TextView plus
 * an inflated score view, and sets both GONE. showProgress sets progressHeight as a share of 160dp
 * and animates both bars to it; setFirst then grows the second bar by another 44dp. Each tip
 * method places its bubble with a top margin taken from the measured height and progressHeight, so
 * it depends on onMeasure having run and on showProgress having set progressHeight first. reset
 * clears the bars but leaves tip visibility unchanged.
 */
package com.belribex.prettygirls.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.util.DensityUtil;

public class ScoreSeekBar extends ConstraintLayout {

    private Context context;

    /**
     * The Main bar.
     */
    private RepeatBgView mainBar;
    /**
     * The Second bar.
     */
    private RepeatBgView secondBar;
    /**
     * The Hit tip layout.
     */
    private LinearLayout hitTipLayout;
    /**
     * The Hit tip params.
     */
    private ConstraintLayout.LayoutParams hitTipParams;
    /**
     * The First tip layout.
     */
    private LinearLayout firstTipLayout;
    /**
     * The First tip params.
     */
    private ConstraintLayout.LayoutParams firstTipParams;
    /**
     * Container behind the bars, styled as a white shape with a 15dp radius.
     */
    private ConstraintLayout barLayout;

    /**
     * The View width.
     */
    private int viewWidth;
    /**
     * The View height.
     */
    private int viewHeight;
    /**
     * Pixel height of the main progress from the last showProgress, or 0 after reset; setFirst and
     * both tip placements build on it.
     */
    private int progressHeight;

    /**
     * Instantiates a new Score seek bar.
     *
     * @param context the context
     */
    public ScoreSeekBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Instantiates a new Score seek bar.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ScoreSeekBar(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Instantiates a new Score seek bar.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public ScoreSeekBar(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Runs from each constructor. It inflates R.layout.ic with no parent and attaches the bar and
     * both tip bubbles as children of this layout.
     */
    private void initViews(){
        View rootView = LayoutInflater.from(context).inflate(R.layout.ic, null);

        ConstraintLayout.LayoutParams rootLayoutParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rootLayoutParams.bottomToBottom = getBottom();
        rootLayoutParams.rightToRight = getRight();
        rootLayoutParams.topToTop = getTop();

        // These fixed sizes replace the WRAP_CONTENT values passed to the constructor above.
        rootLayoutParams.width = DensityUtil.dp2px(context, 18f);
        rootLayoutParams.height = DensityUtil.dp2px(context, 208f);
        addView(rootView, rootLayoutParams);

        mainBar = rootView.findViewById(R.id.a0i);
        barLayout = rootView.findViewById(R.id.a0h);

        // Both bars stay hidden until showProgress or setFirst makes them visible.
        mainBar.setVisibility(INVISIBLE);

        ShapeBuilder.builder()
                .solid("#ffffff")
                .radius(context, DensityUtil.dp2px(context, 15f))
                .applyTo(barLayout);

        secondBar = rootView.findViewById(R.id.a0j);

        secondBar.setVisibility(INVISIBLE);

        int singleTipWidth = DensityUtil.dp2px(context, 135f);
        int singleTipHeight = DensityUtil.dp2px(context, 42f);
        View hitScoreView = LayoutInflater.from(context).inflate(R.layout.ij, null);
        View firstScoreView = LayoutInflater.from(context).inflate(R.layout.ij, null);

        hitScoreView.findViewById(R.id.a9k);

        // The reason text is created in code; showHitTip reads it back as child 0 of hitTipLayout.
        TextView hitTipReason = new TextView(context);
        hitTipReason.setTextColor(0xff4d4d4d);
        hitTipReason.setTextSize(12);
        hitTipReason.setGravity(Gravity.CENTER);

        firstScoreView.findViewById(R.id.a9k);
        TextView firstTipReason = new TextView(context);
        firstTipReason.setTextColor(0xff4d4d4d);
        firstTipReason.setTextSize(12);
        firstTipReason.setGravity(Gravity.CENTER);

        this.hitTipLayout = new LinearLayout(context);
        // The WRAP_CONTENT and MATCH_PARENT values are replaced at once by a fixed 135x42dp size.
        hitTipParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        hitTipParams.width = singleTipWidth;
        hitTipParams.height = singleTipHeight;
        hitTipParams.topToTop = getTop();
        hitTipParams.rightToRight = getRight();
        hitTipParams.rightMargin = DensityUtil.dp2px(context, 23f);
        ConstraintLayout.LayoutParams hitTxtParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        hitTxtParams.leftToLeft = this.hitTipLayout.getLeft();
        hitTxtParams.topToTop = this.hitTipLayout.getTop();
        hitTxtParams.bottomToBottom = this.hitTipLayout.getBottom();

        ConstraintLayout.LayoutParams hitParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        hitParams.rightToRight = this.hitTipLayout.getRight();
        hitParams.topToTop = this.hitTipLayout.getTop();
        hitParams.bottomToBottom = this.hitTipLayout.getBottom();

        // Child order matters: the tip methods cast child 0 to TextView and look up the score text
        // inside child 1.
        this.hitTipLayout.addView(hitTipReason, 0, hitTxtParams);
        this.hitTipLayout.addView(hitScoreView, 1, hitParams);

        this.hitTipLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.a3r));

        this.hitTipLayout.setLayoutParams(hitTipParams);
        addView(this.hitTipLayout);

        this.firstTipLayout = new LinearLayout(context);
        firstTipParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        firstTipParams.width = singleTipWidth;
        firstTipParams.height = singleTipHeight;
        firstTipParams.topToTop = getTop();
        firstTipParams.rightToRight = getRight();
        firstTipParams.rightMargin = DensityUtil.dp2px(context, 23f);
        ConstraintLayout.LayoutParams firstTxtParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        firstTxtParams.leftToLeft = this.firstTipLayout.getLeft();
        firstTxtParams.topToTop = this.firstTipLayout.getTop();
        firstTxtParams.bottomToBottom = this.firstTipLayout.getBottom();

        ConstraintLayout.LayoutParams firstParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        firstParams.rightToRight = this.firstTipLayout.getRight();
        firstParams.topToTop = this.firstTipLayout.getTop();
        firstParams.bottomToBottom = this.firstTipLayout.getBottom();

        this.firstTipLayout.addView(firstTipReason, 0, firstTxtParams);
        this.firstTipLayout.addView(firstScoreView, 1, firstParams);

        this.firstTipLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.a3r));

        this.firstTipLayout.setLayoutParams(firstTipParams);
        addView(this.firstTipLayout);

        // Both bubbles start GONE and appear only through showHitTip or setFirstTips.
        this.hitTipLayout.setVisibility(GONE);
        this.firstTipLayout.setVisibility(GONE);


    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获得自定义layout的宽高
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the size from the incoming specs rather than the measured size; viewHeight sets
        // the tip top margins.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

    }

    /**
     * Show progress.
     *
     * @param score                 the score
     * @param totalProgress         the total progress
     * @param repeatAnimEndListener the animation end listener
     */
    public final void showProgress(int score, int totalProgress, RepeatBgView.RepeatAnimEndListener repeatAnimEndListener){

        // A zero total returns before any view changes, so the division below never divides by
        // zero.
        if(totalProgress == 0){
            // 容错处理
            return;
        }

        mainBar.setVisibility(VISIBLE);

        secondBar.setVisibility(VISIBLE);

        int progressRealHeight = DensityUtil.dp2px(context, 160f);

        // Integer arithmetic: at density 2, 160dp is 320px, so score 30 of 100 gives 320 * 30 /
        // 100 = 96px. A score above the total makes the bar taller than 160dp.
        progressHeight = progressRealHeight*score/totalProgress;

        // Both bars grow from 1 to the same height, but only the main bar reports its end to the
        // caller's listener.
        mainBar.animateProgress(1, progressHeight, repeatAnimEndListener);
        secondBar.animateProgress(1, progressHeight, null);

    }


    /**
     * Show hit tip.
     *
     * @param count the count
     * @param score the score
     */
    public final void showHitTip(String count, String score){
        TextView hitcountTv = (TextView) hitTipLayout.getChildAt(0);
        hitcountTv.setText("命中" + count + "件单品");

        StrokeTextView scoreTv = (StrokeTextView) hitTipLayout.getChildAt(1).findViewById(R.id.a9k);

        scoreTv.setText("+" + score + "分");

        // 根据进度高度计算气泡的上边距
        int secondTipGap = viewHeight - DensityUtil.dp2px(context, 56f) - progressHeight - DensityUtil.dp2px(context, 7f);
        hitTipParams.topMargin = secondTipGap;
        hitTipLayout.setLayoutParams(hitTipParams);

        hitTipLayout.setVisibility(VISIBLE);
    }

    /**
     * Hide hit tip.
     */
    public final void hideHitTip(){
        hitTipLayout.setVisibility(GONE);
    }

    /**
     * Sets first.
     *
     * @param listener the listener
     */
    public void setFirst(RepeatBgView.RepeatAnimEndListener listener){

        secondBar.setVisibility(VISIBLE);
        // Starts from 1 when no progress is set, the same start value showProgress uses.
        int prog = progressHeight == 0 ? 1 : progressHeight;
        int firstHeight = DensityUtil.dp2px(context, 44f);
        // The second bar runs 44dp past the main progress; setFirstTips subtracts the same 44dp so
        // its bubble sits at that higher top.
        secondBar.animateProgress(prog, progressHeight + firstHeight, listener);
    }

    /**
     * Sets first tips.
     *
     * @param score the score
     */
    public void setFirstTips(String score){

        TextView reasonText = (TextView) firstTipLayout.getChildAt(0);
        reasonText.setText("第一名提交 ");

        StrokeTextView scoreTv = (StrokeTextView) firstTipLayout.getChildAt(1).findViewById(R.id.a9k);
        scoreTv.setText("+" + score + "分");

        // 根据进度高度计算气泡的上边距
        int secondTipGap = viewHeight - DensityUtil.dp2px(context, 56f) - progressHeight - DensityUtil.dp2px(context, 44f) - DensityUtil.dp2px(context, 7f);
        firstTipParams.topMargin = secondTipGap;
        firstTipLayout.setLayoutParams(firstTipParams);

        firstTipLayout.setVisibility(VISIBLE);
    }

    /**
     * Hide first tip.
     */
    public final void hideFirstTip(){
        firstTipLayout.setVisibility(GONE);
    }

    /**
     * Reset.
     */
    public final void reset(){
        // Only the bars and progressHeight are reset; tip bubbles keep their current visibility.
        progressHeight = 0;
        mainBar.setVisibility(INVISIBLE);
        mainBar.drawRect.setEmpty();

        secondBar.setVisibility(INVISIBLE);
        secondBar.drawRect.setEmpty();
    }



}
