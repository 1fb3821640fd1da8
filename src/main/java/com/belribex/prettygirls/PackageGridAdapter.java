/*
 * Feeds a RecyclerView with one cell per material package, each a 96dp thumbnail over its name and
 * an action label. Data arrives through setData. Once a load has delivered a list that leaves the
 * grid empty, a single retry cell replaces the packages. Taps are decided at click time against
 * DressPackageAdapter's ownership check and passed to the Listener, and selectPackage records
 * ownership before redrawing.
 */
package com.belribex.prettygirls;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.entity.MatterPackageInfo;
import com.belribex.prettygirls.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The material shop's three-column package grid (type "2" categories): a tap uses an owned package
 * or asks to unlock it; an empty grid offers a reload.
 */
public class PackageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface Listener {
        void onItemClick(MatterPackageInfo.MatterPkgDataInfo item);

        void onUnlockClick(MatterPackageInfo.MatterPkgDataInfo item);

        /**
         * A package was unlocked here; the page redraws.
         */
        void onRetryRequested();

        /**
         * The empty grid was tapped; the category reloads.
         */
        void onUnlockRetry();
    }

    public final Context context;
    /**
     * Cells read this list by position; setData appends to it or replaces it.
     */
    public final List<MatterPackageInfo.MatterPkgDataInfo> items = new ArrayList<>();
    public Listener listener;
    /**
     * Whether the last setData received a list; it decides whether an empty grid shows the retry
     * cell or nothing.
     */
    private boolean loaded;

    public PackageGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * clear replaces the items, otherwise they are appended. Example: setData(emptyList, true)
     * gives one retry cell; setData(null, true) gives no cells at all; setData(null, false) keeps
     * existing items but resets loaded.
     */
    public void setData(List<MatterPackageInfo.MatterPkgDataInfo> data, boolean clear) {
        if (clear) {
            items.clear();
        }
        if (data != null) {
            items.addAll(data);
        }
        loaded = data != null;
        notifyDataSetChanged();
    }

    /**
     * Marks the package as the user's (see DressPackageAdapter.selectPackage) and redraws.
     */
    public void selectPackage(String packageId) {
        // Ownership is recorded before the redraw, so the rebound cells pick up the new action
        // text and click route.
        DressPackageAdapter.addOwnedPackage(context, packageId);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onRetryRequested();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the retry cell; onCreateViewHolder builds the same cell for both types.
        return items.isEmpty() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Three packages give 3; no packages give 1 after a delivered list and 0 before any.
        return items.isEmpty() ? (loaded ? 1 : 0) : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = DensityUtil.dp2px(context, 96);
        cell.addView(thumb, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        cell.addView(name);
        TextView action = new TextView(context);
        action.setGravity(Gravity.CENTER);
        action.setTextColor(0xFFFF6BA6);
        cell.addView(action);
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Children are read by the index at which onCreateViewHolder added them: thumbnail, name,
        // action.
        LinearLayout cell = (LinearLayout) holder.itemView;
        ImageView thumb = (ImageView) cell.getChildAt(0);
        TextView name = (TextView) cell.getChildAt(1);
        TextView action = (TextView) cell.getChildAt(2);
        // In the retry cell the thumbnail is hidden and the action cleared, and a tap asks the
        // listener to reload.
        if (items.isEmpty()) {
            thumb.setVisibility(View.GONE);
            name.setText(R.string.shop_empty_retry);
            action.setText("");
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUnlockRetry();
                    }
                }
            });
            return;
        }
        final MatterPackageInfo.MatterPkgDataInfo item = items.get(position);
        // Visibility is reset because a recycled holder may have been the retry cell.
        thumb.setVisibility(View.VISIBLE);
        Glide.with(context).load(item.getThumb()).placeholder(R.drawable.shop_item_placeholder).into(thumb);
        name.setText(item.getName());
        action.setText(DressPackageAdapter.actionText(context, item));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // Ownership is checked when the cell is tapped, not when it is bound, so a package
                // unlocked since binding opens directly.
                if (DressPackageAdapter.isUnlocked(context, item)) {
                    listener.onItemClick(item);
                } else {
                    listener.onUnlockClick(item);
                }
            }
        });
    }
}
