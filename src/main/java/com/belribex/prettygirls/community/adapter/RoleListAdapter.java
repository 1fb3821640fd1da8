package com.belribex.prettygirls.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.prettygirls.community.bean.CommunityItem;
import com.belribex.prettygirls.util.DensityUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The character looks (roles) a post can show, as a row of previews; locked ones are dimmed.
 */
public class RoleListAdapter extends RecyclerView.Adapter<RoleListAdapter.Holder> {
    public interface RoleClickListener {
        void onItemClick(CommunityItem item);
    }

    public RoleClickListener clickListener;
    final Context context;
    final List<CommunityItem> items = new ArrayList<>();
    /** The cell's size in dp: width, height. */
    int widthDp = 90, heightDp = 140;

    public RoleListAdapter(Context context) {
        this.context = context;
    }

    /** Shows the items; replace false appends them. */
    public void setData(List<CommunityItem> data, boolean replace) {
        // replace false adds to the end; null data adds nothing but still redraws.
        if (replace) {
            items.clear();
        }
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dp2px(context, widthDp), DensityUtil.dp2px(context, heightDp)));
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final CommunityItem item = items.get(position);
        ImageView image = (ImageView) holder.itemView;
        Glide.with(context).load(item.getPreview()).dontAnimate().into(image);
        // isLock 1 is drawn at 40% opacity. Locked cells still get the click listener.
        image.setAlpha(item.getIsLock() == 1 ? 0.4f : 1f);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridable onClick so a subclass can route clicks to its own
                // listener.
                RoleListAdapter.this.onClick(item);
            }
        });
    }

    /**
     * Subclasses override this hook; ApartmentListAdapter sends clicks to its own listener.
     */
    void onClick(CommunityItem item) {
        if (clickListener != null) {
            clickListener.onItemClick(item);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
