package com.belribex.prettygirls.room.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belribex.prettygirls.bean.DressupInfo;
import com.belribex.prettygirls.bean.DressupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The room library's unlocked packages, one row (a DressupPicker) each; one item across all rows
 * can be selected.
 */
public class DressupAdapter extends RecyclerView.Adapter<DressupPicker> {
    public interface OnSelectListener {
        /** info is null when the selection was cleared. */
        void onSelect(DressupInfo info, DressupPicker picker);
    }

    public OnSelectListener listener;
    final Context context;
    private final List<DressupItem> items = new ArrayList<>();
    /**
     * The single selection across all rows: the row position and the item index inside it, both -1
     * when nothing is selected.
     */
    int selectedRow = -1;
    int selectedIndex = -1;

    public DressupAdapter(Context context) {
        this.context = context;
    }

    /** refresh replaces the rows; otherwise list is added after them. */
    public void setData(List<DressupItem> list, boolean refresh) {
        // Refresh drops the old selection along with the rows. An append keeps it, because the
        // existing positions don't move.
        if (refresh) {
            items.clear();
            selectedRow = -1;
            selectedIndex = -1;
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DressupPicker onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DressupPicker(this);
    }

    @Override
    public void onBindViewHolder(DressupPicker picker, int position) {
        // Only the row that holds the selection gets its index. Every other row gets -1, so a
        // recycled picker never keeps the mark of the package it showed before.
        picker.bind(items.get(position), position == selectedRow ? selectedIndex : -1);
    }

    /** A picker selected its item index (-1: none). */
    void onPicked(DressupPicker picker, int index, DressupInfo info) {
        int row = picker.getAdapterPosition();
        int previous = selectedRow;
        // A cleared selection (index -1) also clears the row, so afterwards no row is bound as
        // selected.
        selectedRow = index < 0 ? -1 : row;
        selectedIndex = index;
        // The picking row already shows its own mark. The previous row is rebound so its stale
        // mark goes, and only when it is a different row.
        if (previous >= 0 && previous != row) {
            notifyItemChanged(previous);
        }
        if (listener != null) {
            listener.onSelect(info, picker);
        }
    }
}
