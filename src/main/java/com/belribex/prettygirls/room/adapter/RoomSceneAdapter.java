/*
 * Lists room theme packages, using the row layout and binding from PackageRows, and keeps one
 * highlighted position. Tapping a row highlights it and reports onItemSelected. Tapping its button
 * sends use, share or pay to the listener, depending on the package state. selectItem highlights a
 * row and, through PackageRows.unlockShared, refreshes only once any pending unlock request has
 * answered, so the button reflects the unlock.
 */
package com.belribex.prettygirls.room.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belribex.prettygirls.room.bean.RoomPackageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The furniture shop's package list (room themes): each row offers use, share to unlock, or its price.
 */
public class RoomSceneAdapter extends RecyclerView.Adapter<RoomSceneAdapter.Holder> {
    public interface SceneAdapterListener {
        void onUseClick(RoomPackageItem item);

        void onShareClick(int position, RoomPackageItem item);

        void onPayClick(RoomPackageItem item);

        void onItemSelected(int position, RoomPackageItem item);

        void onPaySuccess();

        void onPayFailed();
    }

    public SceneAdapterListener listener;
    private final Context context;
    private final List<RoomPackageItem> items = new ArrayList<>();
    /**
     * Highlighted position, or -1; setData leaves it unchanged and only reset clears it.
     */
    private int selected = -1;

    public RoomSceneAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RoomPackageItem> data, boolean notify) {
        // The copy is made before clearing, so a null list becomes empty, and passing this
        // adapter's own list would not empty it.
        List<RoomPackageItem> copy = data == null ? new ArrayList<RoomPackageItem>() : new ArrayList<>(data);
        items.clear();
        items.addAll(copy);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /** Marks the row chosen; after its share, a share-locked package is unlocked at the server first. */
    public void selectItem(final int position) {
        // Positions outside the list are ignored, and no unlock is requested for them.
        if (position < 0 || position >= items.size()) {
            return;
        }
        selected = position;
        // The refresh runs in done: after the unlock request ends, or at once when nothing needs
        // unlocking.
        PackageRows.unlockShared(context, items.get(position), new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /** Clears the chosen row. */
    public void reset() {
        selected = -1;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = PackageRows.row(context, false);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final RoomPackageItem item = items.get(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        PackageRows.bind(context, row, item, position == selected);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap only moves the highlight; it never unlocks or pays.
                selected = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelected(position, item);
                }
            }
        });
        // Child 2 is the action button created by PackageRows.row.
        row.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // The branch order matches the one bind uses for the button label, so each click
                // does what the label shows.
                if (PackageRows.usable(item)) {
                    listener.onUseClick(item);
                } else if ("2".equals(item.getUnlockType())) {
                    listener.onShareClick(position, item);
                } else {
                    listener.onPayClick(item);
                }
            }
        });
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
