/*
 * Shows category names as rounded tabs and keeps one selected position. A tap calls selectItem,
 * which checks the position is in range and stores it. It then rebinds every tab so the colours
 * move, and hands the chosen category to the listener.
 */
package com.belribex.prettygirls.room.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.room.entity.RoomCatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The furniture shop's category tabs; choosing one tells the listener.
 */
public class RoomCategoryAdapter extends RecyclerView.Adapter<RoomCategoryAdapter.Holder> {
    public interface CategoryAdapterListener {
        void onCategorySelected(int position, RoomCatInfo category);
    }

    public CategoryAdapterListener listener;
    private final Context context;
    private final List<RoomCatInfo> categories = new ArrayList<>();
    /**
     * Stays -1 until a tab is selected; setData does not reset it.
     */
    private int selected = -1;

    public RoomCategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * The data is copied into this adapter's own list, and null gives no tabs. With notify false
     * the RecyclerView is not told of the change, so the caller must refresh it.
     */
    public void setData(List<RoomCatInfo> data, boolean notify) {
        categories.clear();
        if (data != null) {
            categories.addAll(data);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /** Selects the tab at position and tells the listener. */
    public void selectItem(int position) {
        // Out-of-range positions are ignored and the listener is not called; with an empty list,
        // every position is out of range.
        if (position < 0 || position >= categories.size()) {
            return;
        }
        selected = position;
        // A full refresh is needed because the previously selected position is not kept.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCategorySelected(position, categories.get(position));
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tab = new TextView(context);
        // The padding is 12dp horizontally and half of that vertically.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tab.setPadding(pad, pad / 2, pad, pad / 2);
        tab.setGravity(Gravity.CENTER);
        return new Holder(tab);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        TextView tab = (TextView) holder.itemView;
        tab.setText(categories.get(position).getName());
        // The selected tab gets white text on a filled background, and every other tab gets
        // coloured text on white.
        boolean on = position == selected;
        tab.setTextColor(on ? 0xFFFFFFFF : 0xFFFF6BA6);
        ShapeBuilder.builder().solid(on ? 0xFFFF8FC5 : 0xFFFFFFFF).radius(context, 14).applyTo(tab);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
