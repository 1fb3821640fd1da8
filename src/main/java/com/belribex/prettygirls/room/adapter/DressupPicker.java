/*
 * Builds one package row in code and keeps its single highlighted item in step with the owning
 * DressupAdapter. The constructor lays out a name label above a horizontally scrolling strip. bind
 * rebuilds the strip's image cells from the package's dressup list and restores the index the
 * adapter remembers. A tap goes through select, which repaints the strokes through mark and then
 * reports to the adapter, so the adapter can refresh the row that was selected before.
 */
package com.belribex.prettygirls.room.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.bean.DressupInfo;
import com.belribex.prettygirls.bean.DressupItem;
import com.belribex.prettygirls.util.DensityUtil;
import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

/**
 * One package row of the room library: its name and its items side by side; tapping an item
 * selects it (tapping it again clears it). Each item view is described by its dressupId.
 */
public class DressupPicker extends RecyclerView.ViewHolder {
    /**
     * The owning adapter supplies the Context and receives each pick through onPicked.
     */
    private final DressupAdapter adapter;
    private final TextView name;
    private final LinearLayout cells;
    /**
     * Items of the bound package; the cell click handlers read from it, so it is replaced in bind
     * before the cells are rebuilt.
     */
    private List<DressupInfo> infos = Collections.emptyList();
    /**
     * Index of the cell that carries the highlight stroke, or -1; only mark sets it.
     */
    private int selected = -1;

    DressupPicker(DressupAdapter adapter) {
        // The item view is a plain vertical LinearLayout built here rather than inflated, so its
        // RecyclerView layout params are set below.
        super(new LinearLayout(adapter.context));
        this.adapter = adapter;
        Context context = adapter.context;
        LinearLayout row = (LinearLayout) itemView;
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = DensityUtil.dp2px(context, 8);
        row.setPadding(pad, pad, pad, pad);
        name = new TextView(context);
        name.setTextColor(Color.DKGRAY);
        row.addView(name);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        cells = new LinearLayout(context);
        scroll.addView(cells);
        row.addView(scroll);
    }

    void bind(DressupItem item, int selectedIndex) {
        // A package with an empty id is drawn as a blank placeholder: no name, no cells, and a
        // 96dp minimum height so it still takes up room in the list.
        boolean blank = TextUtils.isEmpty(item.getPackageId());
        name.setText(blank ? "" : item.getName());
        itemView.setMinimumHeight(blank ? DensityUtil.dp2px(adapter.context, 96) : 0);
        // A null dressup list is treated as empty, so the loop below creates no cells.
        infos = blank || item.getDressupJson() == null ? Collections.<DressupInfo>emptyList() : item.getDressupJson();
        // Cells are recreated on every bind because this holder is recycled between packages.
        cells.removeAllViews();
        int size = DensityUtil.dp2px(adapter.context, 72);
        for (int i = 0; i < infos.size(); i++) {
            // The anonymous listener needs a final copy of the loop variable, so each cell
            // captures its own index.
            final int index = i;
            ImageView cell = new ImageView(adapter.context);
            cell.setContentDescription(infos.get(i).getDressupId());
            int pad = DensityUtil.dp2px(adapter.context, 4);
            cell.setPadding(pad, pad, pad, pad);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(pad);
            cells.addView(cell, params);
            if (!TextUtils.isEmpty(infos.get(i).getThumb())) {
                Glide.with(adapter.context).load(infos.get(i).getThumb()).into(cell);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the highlighted cell again clears the selection, and the clear is
                    // reported with a null info.
                    if (index == selected) {
                        select(-1, null);
                    } else {
                        select(index, infos.get(index));
                    }
                }
            });
        }
        // Restores the adapter's highlight for this row; the adapter passes -1 for every row
        // except the selected one. mark does not call the adapter, so binding sends no selection
        // event.
        mark(selectedIndex);
    }

    /** Selects the item at index (-1 clears the selection) and tells the adapter's listener. */
    public void select(int index, DressupInfo info) {
        // mark runs before onPicked, so this row is already repainted when the adapter refreshes
        // the old row and calls its listener.
        mark(index);
        adapter.onPicked(this, index, info);
    }

    private void mark(int index) {
        selected = index;
        // Every cell's background is rebuilt as a white rounded box. Its stroke takes the
        // highlight colour only at index and a zero-alpha colour elsewhere, so index -1 highlights
        // no cell.
        for (int i = 0; i < cells.getChildCount(); i++) {
            ShapeBuilder.builder().solid(Color.WHITE).radius(adapter.context, 8)
                    .stroke(adapter.context, 2, i == index ? 0xFFFF6BA6 : 0x00FFFFFF).applyTo(cells.getChildAt(i));
        }
    }
}
