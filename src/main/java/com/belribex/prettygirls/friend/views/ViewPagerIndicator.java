package com.belribex.prettygirls.friend.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, one per page, the current one filled.
 */
public class ViewPagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;
    private ViewPager pager;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Follows pager's pages; count is how many there are. */
    public void setViewPager(ViewPager pager, int count) {
        this.count = count;
        current = pager.getCurrentItem();
        // The page listener is added once per pager; a second call with the same pager only
        // updates count and redraws.
        if (this.pager == pager) {
            invalidate();
            return;
        }
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radius is a quarter of the height and centres are four radii apart, the row centred.
        // E.g. height 20, width 200, 3 dots: radius 5, step 20, first centre at 80.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++, x += step) {
            paint.setColor(i == current ? 0xFFFF98C5 : 0xFFFFE0EE);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
