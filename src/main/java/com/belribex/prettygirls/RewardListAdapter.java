/*
 * Keeps the item list and one selected index (-1 for none). Each real item gets a square cell that
 * loads its thumbnail and draws a rounded background, pink with a stroke when selected. Taps go
 * through select, which stores the index, redraws all cells and reports the item to the listener.
 * Items with an empty dressupId get an inert, empty cell.
 */
package com.belribex.prettygirls;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belribex.prettygirls.entity.UserCenterItemBean;
import com.belribex.prettygirls.util.DensityUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of outfit thumbnails (rewards, or one unlocked package) where one item can be selected;
 * blank entries (empty dressupId) are spacers.
 */
public class RewardListAdapter extends RecyclerView.Adapter<RewardListAdapter.ThumbHolder> {

    public interface RewardItemListener {
        /**
         * item is null when the selection was cleared.
         */
        void onItemSelected(UserCenterItemBean item);
    }

    public RewardItemListener listener;
    private final Context context;
    private final List<UserCenterItemBean> items = new ArrayList<>();
    /**
     * Index into items of the highlighted cell, -1 for none; package-visible so RewardViewHolder
     * can restore it after setData.
     */
    int selected = -1;

    public RewardListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the items; clear replaces the current ones, otherwise they are appended.
     */
    public void setData(List<UserCenterItemBean> data, boolean clear) {
        // A replaced list also drops the selection, since the old index would point at a different
        // item; appending keeps it.
        if (clear) {
            items.clear();
            selected = -1;
        }
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Selects the item at position (-1 with null clears) and tells the listener.
     */
    public void select(int position, Object item) {
        // The whole grid is redrawn so the previously selected cell loses its highlight. item must
        // be a UserCenterItemBean or null, because it is cast for the listener.
        selected = position;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSelected((UserCenterItemBean) item);
        }
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Passing the width spec as the height makes every cell as tall as it is wide.
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView thumb = new ImageView(context);
        int padding = DensityUtil.dp2px(context, 4.0F);
        thumb.setPadding(padding, padding, padding, padding);
        thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new ThumbHolder(cell, thumb);
    }

    @Override
    public void onBindViewHolder(final ThumbHolder holder, int position) {
        final UserCenterItemBean item = items.get(position);
        // Spacers undo everything a recycled holder may carry: a pending image load, the image,
        // the background, the selected state and click handling.
        if (TextUtils.isEmpty(item.getDressupId())) {
            Glide.clear(holder.thumb);
            holder.thumb.setImageDrawable(null);
            holder.itemView.setBackground(null);
            holder.itemView.setSelected(false);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            return;
        }
        boolean isSelected = position == selected;
        holder.itemView.setSelected(isSelected);
        ShapeBuilder background = ShapeBuilder.builder().solid(isSelected ? "#FFFFE6F0" : "#FFFFFFFF")
                .radius(context, 8.0F);
        if (isSelected) {
            background.stroke(DensityUtil.dp2px(context, 2.0F), "#FFFF6BA6");
        }
        background.applyTo(holder.itemView);
        Glide.with(context).load(item.getThumb()).into(holder.thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at tap time, since the bound position can
                // be stale after changes; with no current position the tap is ignored.
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) {
                    return;
                }
                // A second tap on the selected item clears the selection.
                if (at == selected) {
                    select(-1, null);
                } else {
                    select(at, items.get(at));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class ThumbHolder extends RecyclerView.ViewHolder {
        /**
         * The thumbnail is kept here so binding need not look it up in the cell.
         */
        final ImageView thumb;

        ThumbHolder(View itemView, ImageView thumb) {
            super(itemView);
            this.thumb = thumb;
        }
    }
}
