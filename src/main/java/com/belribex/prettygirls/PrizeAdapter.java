/*
 * Keeps a list of prize beans and binds each to a bare ImageView cell. The view itself is the
 * holder's itemView, so binding casts it back and loads the bean's thumbnail with Glide.
 */
package com.belribex.prettygirls;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.prettygirls.entity.UserCenterItemBean;
import com.belribex.prettygirls.util.DensityUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of a challenge's prize thumbnails.
 */
public class PrizeAdapter extends RecyclerView.Adapter<PrizeAdapter.PrizeHolder> {
    private final Context context;
    private final List<UserCenterItemBean> items = new ArrayList<>();

    public PrizeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the prizes; clear replaces the current ones, otherwise they are appended.
     */
    public void setData(List<UserCenterItemBean> data, boolean clear) {
        if (clear) {
            items.clear();
        }
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public PrizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView thumb = new ImageView(context);
        // Each cell is a fixed 64dp square with 4dp on the left and right, so neighbours sit 8dp
        // apart.
        int size = DensityUtil.dp2px(context, 64.0F);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        int margin = DensityUtil.dp2px(context, 4.0F);
        params.setMargins(margin, 0, margin, 0);
        thumb.setLayoutParams(params);
        thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A pale pink rounded background shows behind the fit-centred thumbnail and while it
        // loads.
        ShapeBuilder.builder().solid("#FFFFE6F0").radius(context, 8.0F).applyTo(thumb);
        return new PrizeHolder(thumb);
    }

    @Override
    public void onBindViewHolder(PrizeHolder holder, int position) {
        // The cast holds because onCreateViewHolder makes the ImageView the whole item view.
        Glide.with(context).load(items.get(position).getThumb()).into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class PrizeHolder extends RecyclerView.ViewHolder {
        PrizeHolder(View itemView) {
            super(itemView);
        }
    }
}
