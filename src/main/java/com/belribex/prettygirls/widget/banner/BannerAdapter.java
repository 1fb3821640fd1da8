package com.belribex.prettygirls.widget.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of a banner, each page one view: subclasses give the count and add each page's view.
 */
public abstract class BannerAdapter extends PagerAdapter {

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's object is its view itself, so identity is the match.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Takes the page's view out when the pager drops that page.
        container.removeView((View) object);
    }
}
