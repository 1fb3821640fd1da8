/*
 * Pads the bottom of the view it is attached to by the part of the AppBarLayout it depends on that
 * can still scroll away, recomputed each time that bar moves. The first dependency passed in is
 * cached. Padding is changed, and a layout requested, only when the value differs from the current
 * bottom padding.
 */
package com.belribex.prettygirls.friend.gift;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class FixScrollingFooterBehavior
        extends AppBarLayout.ScrollingViewBehavior {

    /**
     * Cached from the first dependency; later calls reuse this instance even if a different
     * dependency is passed.
     */
    private AppBarLayout appBarLayout;

    public FixScrollingFooterBehavior() {
    }

    public FixScrollingFooterBehavior(final Context c, final AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    public final boolean onMeasureChild(CoordinatorLayout parent,
                                        View child,
                                        int parentWidthMeasureSpec, int widthUsed,
                                        int parentHeightMeasureSpec, int heightUsed) {

        return super.onMeasureChild(parent, child,
                parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent,
                                                View child,
                                                View dependency) {

        if (appBarLayout == null) {
            appBarLayout = ((AppBarLayout) dependency);
        }

        boolean superOnDependentViewChanged = super.onDependentViewChanged(parent, child, dependency);

        int headerBottomOffset = getHeaderBottomOffset(appBarLayout);
        boolean paddingApplied = false;

        // Only updating on a change avoids a requestLayout on every scroll step when the offset is
        // unchanged.
        if (headerBottomOffset != child.getPaddingBottom()) {
            paddingApplied = true;
            child.setPadding(child.getPaddingLeft(),
                    child.getPaddingTop(),
                    child.getPaddingRight(),
                    headerBottomOffset);
            child.requestLayout();
        }

        // Reports a change if either the base behavior moved the child or the padding was updated.
        return paddingApplied || superOnDependentViewChanged;
    }

    private static int getHeaderBottomOffset(AppBarLayout header) {
        // Range plus top: with a 300px range and the bar fully expanded (top 0) this gives 300;
        // scrolled up by 100px (top -100) it gives 200; fully collapsed (top -300) it gives 0.
        return header.getTotalScrollRange() + header.getTop();
    }
}
