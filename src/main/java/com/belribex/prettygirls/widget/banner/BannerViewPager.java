/*
 * Advances a ViewPager with one Runnable posted on the view: each run moves one page forward,
 * wrapping to the first, then posts itself again. schedule is the only place that posts it. It
 * removes any pending copy first and posts only while attached. So attaching, setting an adapter
 * through setBannerAdapter and lifting a finger each restart a full three-second wait, while
 * detaching and a touch down cancel it.
 */
package com.belribex.prettygirls.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * The banner's pager: turns to the next page every three seconds while shown, back to the first
 * after the last, and waits while a finger is on it.
 */
public class BannerViewPager extends ViewPager {
    private static final long INTERVAL = 3000;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // With 3 pages and page 2 current, (2 + 1) % 3 gives 0. With one page or none it
                // only reschedules.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            schedule();
        }
    };

    public BannerViewPager(Context context) {
        super(context);
    }

    public static void setBannerAdapter(BannerViewPager pager, BannerAdapter adapter) {
        pager.setAdapter(adapter);
        pager.schedule();
    }

    private void schedule() {
        removeCallbacks(turnPage);
        if (isAttachedToWindow()) {
            postDelayed(turnPage, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turnPage);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(event);
    }
}
