/*
 * Keeps its own list of items and binds each one to an item_scene_card view. Subclasses fill only
 * non-null items in bind, while onBindViewHolder wires the click and blanks null placeholders
 * itself. setData replaces the whole contents; a caller that passes refresh false must notify the
 * adapter itself before the strip shows the change.
 */
package com.belribex.commons.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of cards (layout item_scene_card); a null item is an empty placeholder card.
 */
public abstract class BaseCardAdapter<T> extends RecyclerView.Adapter<BaseCardAdapter.CardHolder> {
    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public OnItemClickListener onItemClickListener;
    protected final Context context;
    /**
     * setData copies into this list rather than keeping the caller's list, so later edits to that
     * list don't reach the adapter.
     */
    protected final List<T> items = new ArrayList<>();

    protected BaseCardAdapter(Context context) {
        this.context = context;
    }

    /** Shows list in place of the cards shown; refresh redraws the strip at once. */
    public void setData(List<T> list, boolean refresh) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.item_scene_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        T item = items.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not the one bound, because items may have
                // moved since binding. NO_POSITION, given while the holder is no longer in the
                // adapter, is ignored.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(pos);
                }
            }
        });
        // A placeholder must clear all three views, because a recycled holder may still show
        // another item's name, lock badge and image.
        if (item == null) {
            holder.name.setText("");
            holder.lock.setVisibility(View.GONE);
            holder.thumb.setImageDrawable(null);
            return;
        }
        bind(holder, item);
    }

    /** Fills holder with item (never null). */
    protected abstract void bind(CardHolder holder, T item);

    public static class CardHolder extends RecyclerView.ViewHolder {
        public final ImageView thumb;
        public final TextView name;
        /** The lock badge with the diamond price; gone on an unlocked card. */
        public final TextView lock;

        CardHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.card_thumb);
            name = (TextView) view.findViewById(R.id.card_name);
            lock = (TextView) view.findViewById(R.id.card_lock);
        }
    }
}
