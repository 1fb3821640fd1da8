/*
 * Banner container that stacks a BannerViewPager under a bottom bar holding a subtitle and a row
 * of indicator dots. The shorter constructors delegate to the three-argument one. It reads the
 * bar's bottom and left margins from styled attributes before calling initViews, since initViews
 * copies those margin fields into the bar's layout params. Callers attach an adapter, build the
 * dots with setDotCount, and move the highlight to one index with selectDot.
 */
package com.belribex.prettygirls.widget.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.util.DensityUtil;

public class AutoScrollViewPager extends RelativeLayout{
    private BannerViewPager viewPager;
    private TextView subTitle;
    private View bottomBar;
    private LinearLayout dotContainer;
    private int leftMargin;
    private int bottomMargin;
    private Context context;

    public TextView getSubTitle() {
        return subTitle;
    }

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are resolved against the AutoScrollViewPager styleable, with defStyle as the
     * default style attribute. The TypedArray is recycled right after the two reads.
     */
    public AutoScrollViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.AutoScrollViewPager, defStyle, 0);
        // Both margins default to 0px.
        bottomMargin = typedArray.getDimensionPixelSize(R.styleable.AutoScrollViewPager_bottomBarMarginBottom, 0);
        leftMargin = typedArray.getDimensionPixelSize(R.styleable.AutoScrollViewPager_bottomBarMarginLeft, 0);
        typedArray.recycle();
        initViews(context);
    }

    /**
     * The pager is added first and the bar second, so the bar draws over the pager. The bar is
     * pinned to the parent's bottom edge with the styled margins.
     */
    private void initViews(Context context) {
        this.context = context;
        viewPager = new BannerViewPager(context);
        addView(viewPager);

        bottomBar  = LayoutInflater.from(context).inflate(R.layout.i7, null);
        subTitle = (TextView) bottomBar.findViewById(R.id.a1r);
        dotContainer = (LinearLayout) bottomBar.findViewById(R.id.tp);
        LayoutParams bottomParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomParams.bottomMargin = bottomMargin;
        bottomParams.leftMargin = leftMargin;
        bottomBar.setLayoutParams(bottomParams);
        addView(bottomBar);
    }

    /**
     * Skips the call only when the field is null, which can happen only after setViewPager(null),
     * since initViews always creates a pager.
     */
    public void setAdapter(BannerAdapter adapter) {
        if (viewPager != null) {
            BannerViewPager.setBannerAdapter(viewPager, adapter);
        }
    }

    /**
     * Rebuilds the indicator row from scratch: previous dots are removed, and a count of zero or
     * one leaves the row empty. For realCount 3 it adds three dots, each with a 6dp left margin;
     * the first uses the selected drawable and the other two the unselected one.
     */
    public final void setDotCount(int realCount) {
        dotContainer.removeAllViews();

        if(realCount <= 1){
            return;
        }

        for (int i = 0; i < realCount; i++) {
            ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DensityUtil.dp2px(context, 6);
            dot.setLayoutParams(layoutParams);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.aaz);
            }
            else {
                dot.setBackgroundResource(R.drawable.aay);
            }
            dotContainer.addView(dot);
        }
    }

    /**
     * Gives only the dot at index select the selected drawable; an index outside 0 to count-1
     * leaves every dot unselected. New layout params with the same 6dp left margin are set on
     * every dot on each call.
     */
    public final void selectDot(int select) {
        int count = dotContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView dot = (ImageView) dotContainer.getChildAt(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil.dp2px(context, 6);
            dot.setLayoutParams(params);
            if (i == select) {
                dot.setBackgroundResource(R.drawable.aaz);
            }
            else {
                dot.setBackgroundResource(R.drawable.aay);
            }
        }
    }

    public BannerViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Replaces only the field: the pager added in initViews stays in the view hierarchy, and later
     * setAdapter calls target the new one.
     */
    public void setViewPager(BannerViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
