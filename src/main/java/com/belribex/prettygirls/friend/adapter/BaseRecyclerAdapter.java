package com.belribex.prettygirls.friend.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list adapter whose rows report taps on their parts (view, position, row item) to one listener.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public interface ItemClickListener {
        void onItemClick(View view, int position, Object item);
    }

    /**
     * Public and may be null. Taps are dropped while no listener is set.
     */
    public ItemClickListener itemClickListener;

    /** Makes a tap on view report position and item. */
    protected void bindClick(View view, final int position, final Object item) {
        // position is captured at bind, so the reported value is the one from the last bind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, item);
                }
            }
        });
    }
}
