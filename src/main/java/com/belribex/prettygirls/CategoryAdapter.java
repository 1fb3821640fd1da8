/*
 * Holds the category list and the index of the selected entry. Taps on a row and calls from code
 * both go through select, which stores the index, repaints every row, scrolls to the entry and
 * notifies the listener, so both kinds of selection behave the same way. Rows are TextViews built
 * in code, and each row's colours and pill background depend only on whether its position equals
 * selected.
 */
package com.belribex.prettygirls;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.prettygirls.entity.MatterPkgCategoryInfo;
import com.belribex.prettygirls.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/** The material shop's horizontal category strip; one category is selected at a time. */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    public interface Listener {
        void onCategoryClick(int index, MatterPkgCategoryInfo.MatterPkgCatDataInfo catInfo);
    }

    public final Context context;
    public Listener listener;
    private final List<MatterPkgCategoryInfo.MatterPkgCatDataInfo> items = new ArrayList<>();
    /**
     * -1 means nothing is selected. setData leaves the index unchanged, so after a replace the
     * highlight stays on the same position, whatever category is now there.
     */
    private int selected = -1;
    /**
     * Captured on attach so that select can scroll; while it is null, select still selects and
     * notifies but does not scroll.
     */
    private RecyclerView recyclerView;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the categories when clear is true, otherwise appends them.
     */
    public void setData(List<MatterPkgCategoryInfo.MatterPkgCatDataInfo> data, boolean clear) {
        if (clear) {
            items.clear();
        }
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Selects the category at index, scrolls to it and tells the listener, as a tap does.
     */
    public void select(int index) {
        // An out-of-range index, including the -1 that getAdapterPosition returns while a layout
        // is pending, is ignored and the listener is not called.
        if (index < 0 || index >= items.size()) {
            return;
        }
        selected = index;
        // Every row is rebound because both the old and the new selected row need repainting.
        notifyDataSetChanged();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(index);
        }
        if (listener != null) {
            listener.onCategoryClick(index, items.get(index));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        int pad = DensityUtil.dp2px(context, 12);
        text.setPadding(pad, 0, pad, 0);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        MatterPkgCategoryInfo.MatterPkgCatDataInfo item = items.get(position);
        holder.text.setText(item.getName());
        boolean isSelected = position == selected;
        holder.text.setSelected(isSelected);
        // A selected row has white text on solid pink; any other row has pink text on pale pink.
        // Both use the same corner radius of 16.
        holder.text.setTextColor(isSelected ? Color.WHITE : 0xFFFF6BA6);
        ShapeBuilder.builder().solid(isSelected ? 0xFFFF6BA6 : 0xFFFFE6F0).radius(context, 16).applyTo(holder.text);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays correct after rows are inserted
                // or moved.
                select(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
