/*
 * Lists shop packages with two kinds of row: a package row (Holder) and a single retry row shown
 * once a load has finished with no packages. Ownership lives in DressUpSettings' comma-separated
 * package ids; isOwned, isUnlocked and actionText read it, and addOwnedPackage extends it. The
 * button label and the click handler test the same conditions in the same order: unlocked first,
 * then unlockType. Only a free package is unlocked here. Share and buy go to the Listener, which
 * may later call selectPackage.
 */
package com.belribex.prettygirls;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.entity.MatterPackageInfo;
import com.belribex.prettygirls.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The material shop's package list: one row per package with a button that uses an owned package
 * or unlocks it by its unlockType ("1" free, "2" share, "3" buy); an empty list offers a retry.
 */
public class DressPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface Listener {
        void onItemClick(MatterPackageInfo.MatterPkgDataInfo pkgDataInfo);

        /**
         * A share-to-unlock package's button was tapped (the share popup opens).
         */
        void onPackageSelected(int position);

        void onBuyClick(int position, MatterPackageInfo.MatterPkgDataInfo pkgDataInfo);

        /**
         * A free package was unlocked here.
         */
        void onUnlockSuccess();

        /**
         * New data was shown.
         */
        void onLoadFinished();

        /**
         * The empty list's retry row was tapped.
         */
        void onRetryRequested();
    }

    public final Context context;
    public final List<MatterPackageInfo.MatterPkgDataInfo> items = new ArrayList<>();
    /**
     * May be null; every callback site checks it first.
     */
    public Listener listener;
    /**
     * True when the last setData got non-null data; it separates "not loaded yet" (no rows) from
     * "loaded but empty" (one retry row).
     */
    private boolean loaded;

    public DressPackageAdapter(Context context) {
        this.context = context;
    }

    /**
     * With clear false, new data is appended after the current items. Null data adds nothing but
     * sets loaded to false, so setData(null, true) leaves zero rows and no retry row, and
     * onLoadFinished is not called.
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
        if (loaded && listener != null) {
            listener.onLoadFinished();
        }
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Marks the package as the user's: adds it to DressUpSettings' owned package ids, so the editor
     * asks for its items, and redraws its row.
     */
    public void selectPackage(String packageId) {
        addOwnedPackage(context, packageId);
        notifyDataSetChanged();
    }

    /**
     * Empty ids and owned ones are skipped. DressUpSettings.setPackageIds merges with the stored
     * ids itself, so handing it the joined string stores the same set as the new id alone would.
     */
    static void addOwnedPackage(Context context, String packageId) {
        if (TextUtils.isEmpty(packageId) || isOwned(context, packageId)) {
            return;
        }
        // DressUpSettings keeps its preferences in a static field that only load sets, so load
        // must come before getPackageIds.
        DressUpSettings.load(context);
        String ids = DressUpSettings.getPackageIds();
        DressUpSettings.setPackageIds(TextUtils.isEmpty(ids) ? packageId : ids + "," + packageId);
    }

    static boolean isOwned(Context context, String packageId) {
        DressUpSettings.load(context);
        // Ids are compared whole: with "12,34" stored, "3" is not owned. An empty stored string
        // splits into [""], so only an empty id would match it.
        return Arrays.asList(DressUpSettings.getPackageIds().split(",")).contains(packageId);
    }

    static boolean isUnlocked(Context context, MatterPackageInfo.MatterPkgDataInfo item) {
        // A package counts as usable when the server marks it unlocked ("1") or it is in the
        // locally owned ids.
        return "1".equals(item.getIsUnlock()) || isOwned(context, item.getPackageId());
    }

    /**
     * The button text of a package: use it when owned, otherwise how it unlocks.
     */
    static String actionText(Context context, MatterPackageInfo.MatterPkgDataInfo item) {
        if (isUnlocked(context, item)) {
            return context.getString(R.string.shop_use);
        } else if ("1".equals(item.getUnlockType())) {
            return context.getString(R.string.shop_free);
        } else if ("2".equals(item.getUnlockType())) {
            return context.getString(R.string.shop_share_unlock);
        }
        // Any other unlockType, "3" or unknown, gets the price label.
        return context.getString(R.string.shop_buy, item.getPrice());
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 occurs only with an empty list, where getItemCount allows at most the one retry
        // row.
        return items.isEmpty() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Before any load: 0 rows; loaded with no packages: 1 retry row; 5 packages: 5 rows.
        return items.isEmpty() ? (loaded ? 1 : 0) : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The retry row is a full-width centred text, 120 dp high, built in code.
        if (viewType == 1) {
            TextView empty = new TextView(context);
            empty.setGravity(Gravity.CENTER);
            empty.setText(R.string.shop_empty_retry);
            empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dp2px(context, 120)));
            return new RecyclerView.ViewHolder(empty) {
            };
        }
        return new Holder(context);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Only the retry row's holder is not a Holder.
        if (!(viewHolder instanceof Holder)) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRetryRequested();
                    }
                }
            });
            return;
        }
        final Holder holder = (Holder) viewHolder;
        final MatterPackageInfo.MatterPkgDataInfo item = items.get(position);
        holder.name.setText(item.getName());
        holder.desc.setText(item.getDesc());
        Glide.with(context).load(item.getThumb()).placeholder(R.drawable.shop_item_placeholder).into(holder.thumb);
        holder.action.setText(actionText(context, item));
        // One listener serves both the button and the whole row, so a tap on either does the same.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because rows can move after binding;
                // NO_POSITION means the row is being removed, and the tap is ignored.
                int pos = holder.getAdapterPosition();
                if (listener == null || pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // Same order as actionText, so the action matches the label shown. An unlockType
                // with no branch below does nothing on tap.
                if (isUnlocked(context, item)) {
                    listener.onItemClick(item);
                } else if ("1".equals(item.getUnlockType())) {
                    // A free package is recorded as owned and its row redrawn here; the listener
                    // only hears of the success.
                    selectPackage(item.getPackageId());
                    listener.onUnlockSuccess();
                } else if ("2".equals(item.getUnlockType())) {
                    listener.onPackageSelected(pos);
                } else if ("3".equals(item.getUnlockType())) {
                    listener.onBuyClick(pos, item);
                }
            }
        };
        holder.action.setOnClickListener(click);
        holder.itemView.setOnClickListener(click);
    }

    /**
     * The row is built in code: a 72 dp square thumbnail, a text column taking the remaining
     * width, and the button at the end, on a white background with 8 dp rounded corners.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name, desc;
        final Button action;

        Holder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ShapeBuilder.builder().solid(0xFFFFFFFF).radius(context, 8).applyTo(row);
            int size = DensityUtil.dp2px(context, 72);
            thumb = new ImageView(context);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(thumb, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            name = new TextView(context);
            desc = new TextView(context);
            texts.addView(name);
            texts.addView(desc);
            // Width 0 with weight 1 makes the text column fill whatever the thumbnail and button
            // leave.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            action = new Button(context);
            row.addView(action);
        }
    }
}
