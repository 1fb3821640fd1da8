/*
 * Builds a row of tab views inside a horizontal scroll view from a list of DressupTab items, with
 * item and view at the same index. Each tab view's tag holds a Holder with its icon, dot and the
 * URL last loaded. Selection is one index, -1 for none, and selectTab repaints every tab and tells
 * the listener. Positions outside the lists are ignored.
 */
package com.belribex.prettygirls.widget.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.DressupTab;
import com.belribex.prettygirls.OnTabSelectListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/** Horizontal strip of image tabs, each with an optional title and a "new" dot. */
public class SlidingImgTabLayout extends HorizontalScrollView {
    private static final int SELECTED_BG = Color.parseColor("#FFE4EE");

    private final LinearLayout container;
    private final List<DressupTab> tabs = new ArrayList<>();
    private OnTabSelectListener listener;
    private int selected = -1;

    public SlidingImgTabLayout(Context context) {
        this(context, null);
    }

    public SlidingImgTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingImgTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport stretches the row when its tabs are narrower than the scroll view.
        setFillViewport(true);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Items and views are replaced together and the selection is cleared, so no tab is selected
     * until selectTab is called. Null gives an empty strip.
     */
    public void setTabs(List<DressupTab> items) {
        tabs.clear();
        if (items != null) {
            tabs.addAll(items);
        }
        selected = -1;
        container.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            // Every tab is 56 dp wide and as tall as the strip.
            container.addView(createTab(i, tabs.get(i)),
                    new LinearLayout.LayoutParams(dp(56), ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void showDot(int position) {
        if (inRange(position)) {
            ((Holder) container.getChildAt(position).getTag()).dot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the tab's dot and repaints it in its current selected state; the icon reloads only if
     * its URL changed.
     */
    public void refreshTab(int position) {
        if (inRange(position)) {
            ((Holder) container.getChildAt(position).getTag()).dot.setVisibility(View.GONE);
            updateTab(position);
        }
    }

    public void selectTab(int position) {
        if (!inRange(position)) {
            return;
        }
        selected = position;
        // Every tab is repainted, because the previous selection is not kept apart to unpaint it
        // alone.
        for (int i = 0; i < tabs.size(); i++) {
            updateTab(i);
        }
        // The listener is told even when the same tab is chosen again.
        if (listener != null) {
            listener.onTabSelect(position, tabs.get(position));
        }
    }

    public void scrollTo(int position, float offset) {
        if (!inRange(position)) {
            return;
        }
        View tab = container.getChildAt(position);
        // Before layout a tab's width is 0, so 56 dp is assumed instead.
        int width = tab.getWidth() > 0 ? tab.getWidth() : dp(56);
        // Before layout, the left edge is worked out from the index: position 3 at 150 px per tab
        // starts at 450, and offset 0.5 then scrolls to 525.
        int left = tab.getLeft() > 0 || position == 0 ? tab.getLeft() : position * width;
        smoothScrollTo(left + (int) (offset * width), 0);
    }

    private View createTab(final int position, DressupTab item) {
        FrameLayout tab = new FrameLayout(getContext());
        tab.setClickable(true);

        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        tab.addView(column, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        column.addView(icon, new LinearLayout.LayoutParams(dp(40), dp(40)));

        // The title is added only when present, so an untitled tab shows its icon alone, centred.
        if (!TextUtils.isEmpty(item.title)) {
            TextView title = new TextView(getContext());
            title.setText(item.title);
            title.setTextSize(11);
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            column.addView(title, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        MsgView dot = new MsgView(getContext());
        dot.setVisibility(View.GONE);
        // The 8 dp dot sits 4 dp in from the top and end edges, over the icon column.
        FrameLayout.LayoutParams dotLp = new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.END);
        dotLp.topMargin = dp(4);
        dotLp.rightMargin = dp(4);
        tab.addView(dot, dotLp);

        Holder holder = new Holder();
        holder.icon = icon;
        holder.dot = dot;
        holder.iconUrl = null;
        tab.setTag(holder);
        // The click handler keeps the index it was built with, so the tabs must be rebuilt through
        // setTabs whenever the list changes.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
            }
        });
        applyLook(tab, item, false);
        return tab;
    }

    private void updateTab(int position) {
        applyLook(container.getChildAt(position), tabs.get(position), position == selected);
    }

    private void applyLook(View tab, DressupTab item, boolean isSelected) {
        Holder holder = (Holder) tab.getTag();
        tab.setSelected(isSelected);
        tab.setBackgroundColor(isSelected ? SELECTED_BG : Color.TRANSPARENT);
        // If the item has no URL for this state, the other state's URL is used. With neither, the
        // icon keeps what it showed.
        String url = isSelected ? item.iconSelected : item.iconUnselected;
        if (TextUtils.isEmpty(url)) {
            url = isSelected ? item.iconUnselected : item.iconSelected;
        }
        // The remembered URL skips a Glide reload when a tab is repainted with the same icon,
        // which selectTab does for every tab.
        if (!TextUtils.isEmpty(url) && !url.equals(holder.iconUrl)) {
            holder.iconUrl = url;
            Glide.with(getContext()).load(url).into(holder.icon);
        }
    }

    private boolean inRange(int position) {
        return position >= 0 && position < tabs.size() && position < container.getChildCount();
    }

    private int dp(float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 8 dp at density 1.33 is 10.64,
        // giving 11 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static final class Holder {
        ImageView icon;
        MsgView dot;
        String iconUrl;
    }
}
