/*
 * Builds a vertical row in code: a pink name label above a four-column grid backed by its own
 * RewardListAdapter. bind fills the row from a name and an item list, or turns it into a blank
 * spacer, and restores the grid's selected index. select forwards to the adapter.
 */
package com.belribex.prettygirls;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.entity.UserCenterItemBean;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.SpaceItemDecoration;

import java.util.List;

/**
 * Row of the unlocked list: a package name over a grid of its outfits, one of which can be selected.
 */
public class RewardViewHolder extends RecyclerView.ViewHolder {
    final TextView nameText;
    final RecyclerView grid;
    final RewardListAdapter adapter;

    public RewardViewHolder(Context context) {
        super(new LinearLayout(context));
        LinearLayout row = (LinearLayout) itemView;
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = DensityUtil.dp2px(context, 8.0F);
        row.setPadding(padding, padding, padding, padding);
        nameText = new TextView(context);
        nameText.setTextSize(15.0F);
        nameText.setTextColor(Color.parseColor("#FFFF6BA6"));
        row.addView(nameText);
        grid = new RecyclerView(context);
        // Nested scrolling is off so the outer list does the scrolling, and no item animator runs
        // when a selection redraws the grid.
        grid.setLayoutManager(new GridLayoutManager(context, 4));
        grid.setNestedScrollingEnabled(false);
        grid.setItemAnimator(null);
        int space = DensityUtil.dp2px(context, 4.0F);
        // The same 4dp value is given for all four decoration sides.
        grid.addItemDecoration(new SpaceItemDecoration(space, space, space, space));
        adapter = new RewardListAdapter(context);
        grid.setAdapter(adapter);
        row.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows a package; a row without name and items is the blank spacer at the list's end.
     */
    void bind(String name, List<UserCenterItemBean> items, int selected) {
        // A row is blank only when both are null; a name with a null list still shows a label over
        // an empty grid.
        boolean blank = name == null && items == null;
        nameText.setText(name);
        nameText.setVisibility(blank ? View.GONE : View.VISIBLE);
        grid.setVisibility(blank ? View.GONE : View.VISIBLE);
        // A spacer keeps a 120dp minimum height; real rows drop it to 0 and size to their content.
        itemView.setMinimumHeight(blank ? DensityUtil.dp2px(itemView.getContext(), 120.0F) : 0);
        if (blank) {
            itemView.setBackground(null);
        } else {
            ShapeBuilder.builder().solid("#FFFFFFFF").radius(itemView.getContext(), 8.0F).applyTo(itemView);
        }
        // A null list clears the grid, which is how the spacer ends up empty.
        adapter.setData(items, true);
        // This is assigned after setData, because setData with clear resets the selection to -1;
        // in the reverse order the passed index would be lost.
        adapter.selected = selected;
    }

    /**
     * Selects the outfit at position in this row (-1 with null clears it).
     */
    public void select(int position, Object item) {
        adapter.select(position, item);
    }
}
