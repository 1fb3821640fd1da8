/*
 * Holds a flat list of reward furniture, each item shown as one 80dp-high image cell, and tracks a
 * single selected position. onBindViewHolder paints each cell and wires taps to select. select
 * stores the new position, rebinds the old and new cells so only one stroke is drawn, and then
 * reports the chosen item to the listener. Items with an empty dressupId are drawn as zero-alpha
 * placeholders and get no click handler.
 */
package com.belribex.prettygirls.room.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.bean.DressupInfo;
import com.belribex.prettygirls.bean.FurnitureResponse;
import com.belribex.prettygirls.util.DensityUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The room library's reward furniture as a grid; tapping an item selects it (again: clears it),
 * blank cells do nothing. Each item view is described by its dressupId.
 */
public class FurnitureAdapter extends RecyclerView.Adapter<FurnitureAdapter.Holder> {
    public interface OnSelectListener {
        /** info is null when the selection was cleared. */
        void onSelect(DressupInfo info);
    }

    public OnSelectListener listener;
    private final Context context;
    private final List<FurnitureResponse.FurnitureItem> items = new ArrayList<>();
    /**
     * Adapter position of the highlighted cell, or -1 for none; a refreshing setData resets it.
     */
    private int selected = -1;

    public FurnitureAdapter(Context context) {
        this.context = context;
    }

    /** refresh replaces the items; otherwise list is added after them. */
    public void setData(List<FurnitureResponse.FurnitureItem> list, boolean refresh) {
        if (refresh) {
            items.clear();
            // Cleared along with the old items so that a stale position cannot highlight a
            // different item in the new list.
            selected = -1;
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    /** Selects the item at position (-1 clears) and tells the listener info. */
    public void select(int position, DressupInfo info) {
        int previous = selected;
        selected = position;
        // Only the old and new cells are rebound, so the stroke moves without a full refresh; for
        // example, going from 2 to 5 rebinds cells 2 and 5, and going from 5 to -1 rebinds only
        // cell 5.
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
        if (listener != null) {
            listener.onSelect(info);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView cell = new ImageView(context);
        int pad = DensityUtil.dp2px(context, 4);
        cell.setPadding(pad, pad, pad, pad);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 80)));
        return new Holder(cell);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final FurnitureResponse.FurnitureItem item = items.get(position);
        final ImageView cell = (ImageView) holder.itemView;
        final boolean blank = TextUtils.isEmpty(item.getDressupId());
        // Blank cells get no content description, so only real items are described by their
        // dressupId.
        cell.setContentDescription(blank ? null : item.getDressupId());
        // The previous picture is cleared first, so a recycled cell shows none when this item has
        // no thumbnail.
        cell.setImageDrawable(null);
        if (!TextUtils.isEmpty(item.getThumb())) {
            Glide.with(context).load(item.getThumb()).into(cell);
        }
        // Blank cells get a zero-alpha fill and real items a white one; the stroke takes the
        // highlight colour only at the selected position.
        ShapeBuilder.builder().solid(blank ? 0x00FFFFFF : Color.WHITE).radius(context, 8)
                .stroke(context, 2, position == selected ? 0xFFFF6BA6 : 0x00FFFFFF).applyTo(cell);
        // Setting null removes any listener left from an earlier binding of this recycled cell.
        cell.setOnClickListener(blank ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == selected) {
                    select(-1, null);
                } else {
                    // Since select takes a DressupInfo, the furniture item itself is what the
                    // listener receives.
                    select(position, item);
                }
            }
        });
    }

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
