/*
 * A RecyclerView adapter for a grid of furniture entries, where an entry of type "1" becomes a
 * plain text header and every other entry becomes a cell built and filled by PackageRows. setData
 * replaces the rows, and selectPackage or reset moves the single chosen package id that every bind
 * compares against. A cell's click goes to the listener's use or unlock callback depending on
 * whether the item is usable and already chosen.
 */
package com.belribex.prettygirls.room.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.room.bean.RoomPackageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The furniture shop's single-item grid: header rows (type "1") and item cells; a usable item is chosen
 * and then used, a locked one asks for its unlock (share or pay).
 */
public class RoomSkuAdapter extends RecyclerView.Adapter<RoomSkuAdapter.Holder> {
    public interface SkuAdapterListener {
        void onUseClick(RoomPackageItem item);

        void onUnlockClick(RoomPackageItem item);

        void onPaySuccess();

        void onPayFailed();
    }

    /**
     * View types returned by getItemViewType; onCreateViewHolder builds a header only for HEADER
     * and a PackageRows cell for anything else.
     */
    private static final int HEADER = 1, ITEM = 2;

    /**
     * Set by the owner; while it is null, cell clicks do nothing.
     */
    public SkuAdapterListener listener;
    private final Context context;
    private final List<RoomPackageItem> items = new ArrayList<>();
    /**
     * The package id whose cell is drawn as chosen; null means none, and an id no row holds also
     * marks nothing.
     */
    private String selectedPackageId;

    public RoomSkuAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RoomPackageItem> data, boolean notify) {
        // The rows are copied, so a later change to the caller's list is not seen; a null list
        // empties the grid.
        List<RoomPackageItem> copy = data == null ? new ArrayList<RoomPackageItem>() : new ArrayList<>(data);
        items.clear();
        items.addAll(copy);
        // With notify false the grid keeps its old rows on screen until some later notify.
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /** Chooses the item; after its share, a share-locked item is unlocked at the server first. */
    public void selectPackage(String packageId) {
        // The id is stored even when no row matches, in which case only the plain redraw below
        // runs.
        selectedPackageId = packageId;
        for (RoomPackageItem item : items) {
            if (item.getPackageId() != null && item.getPackageId().equals(packageId)) {
                // For the first row with this id, the redraw is left to the Runnable handed to
                // PackageRows.unlockShared, and the early return skips the immediate redraw.
                PackageRows.unlockShared(context, item, new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
                return;
            }
        }
        notifyDataSetChanged();
    }

    public void reset() {
        selectedPackageId = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "1" makes a header; a null or any other type is an item cell.
        return "1".equals(items.get(position).getType()) ? HEADER : ITEM;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // onBindViewHolder tells headers from cells by instanceof TextView, so a cell must never
        // be a TextView.
        if (viewType == HEADER) {
            TextView header = new TextView(context);
            header.setTextColor(Color.DKGRAY);
            header.setTextSize(16);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(header);
        }
        LinearLayout cell = PackageRows.row(context, true);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(cell);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final RoomPackageItem item = items.get(position);
        if (holder.itemView instanceof TextView) {
            ((TextView) holder.itemView).setText(item.getName());
            holder.itemView.setTag("header:" + item.getPackageId());
            return;
        }
        // A row with a null package id is never chosen, even while selectedPackageId is null.
        final boolean chosen = item.getPackageId() != null && item.getPackageId().equals(selectedPackageId);
        LinearLayout cell = (LinearLayout) holder.itemView;
        PackageRows.bind(context, cell, item, chosen);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // A usable item with unlock type "1" must be chosen before a tap uses it:
                // unchosen, it goes to onUnlockClick; after selectPackage and a rebind, chosen is
                // true and it goes to onUseClick. Because chosen is captured at bind time, it
                // changes only when the cell is bound again.
                if (PackageRows.usable(item) && (chosen || !"1".equals(item.getUnlockType()))) {
                    listener.onUseClick(item);
                } else {
                    listener.onUnlockClick(item);
                }
            }
        };
        cell.setOnClickListener(click);
        // The cell's third child gets the same handler, so the cell built by PackageRows.row needs
        // at least three children.
        cell.getChildAt(2).setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
