package com.belribex.prettygirls;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belribex.prettygirls.entity.UserCenterItemBean;
import com.belribex.prettygirls.entity.UserUnlockBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The unlocked packages, one row each; one outfit in the whole list can be selected.
 */
public class UnlockListAdapter extends RecyclerView.Adapter<RewardViewHolder> {

    public interface UnlockItemListener {
        /**
         * item is null when the selection was cleared; rewardViewHolder is the row it happened in.
         */
        void onItemSelected(UserCenterItemBean item, RewardViewHolder rewardViewHolder);
    }

    public UnlockItemListener itemListener;
    private final Context context;
    private final List<UserUnlockBean> items = new ArrayList<>();
    /**
     * -1 in selectedRow and selectedIndex means nothing is selected; the two are always set
     * together.
     */
    private int selectedRow = -1;
    private int selectedIndex = -1;

    public UnlockListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the packages; clear replaces the current ones (and the selection), otherwise appends.
     */
    public void setData(List<UserUnlockBean> data, boolean clear) {
        if (clear) {
            items.clear();
            selectedRow = -1;
            selectedIndex = -1;
        }
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RewardViewHolder holder = new RewardViewHolder(context);
        holder.adapter.listener = new RewardListAdapter.RewardItemListener() {
            @Override
            public void onItemSelected(UserCenterItemBean item) {
                int oldRow = selectedRow;
                // A cleared selection resets both to -1. Otherwise the row is where it was tapped
                // and the index is the outfit within it, as the row's own adapter holds it.
                selectedRow = item == null ? -1 : holder.getAdapterPosition();
                selectedIndex = item == null ? -1 : holder.adapter.selected;
                // Only one outfit is selected at a time: the row that had it is redrawn without it.
                if (oldRow != -1 && oldRow != selectedRow && oldRow < items.size()) {
                    notifyItemChanged(oldRow);
                }
                if (itemListener != null) {
                    itemListener.onItemSelected(item, holder);
                }
            }
        };
        return holder;
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        UserUnlockBean bean = items.get(position);
        // Only the selected row gets its index; every other row gets -1, so a recycled holder
        // never shows a selection from another row.
        holder.bind(bean.getName(), bean.getData(), position == selectedRow ? selectedIndex : -1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
