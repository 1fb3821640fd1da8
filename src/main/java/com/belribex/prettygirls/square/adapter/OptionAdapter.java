/*
 * A RecyclerView adapter that shows each option of the bound OptionInfo as a single TextView row.
 * bind replaces the options and clears the pick, markSelected moves the highlight, and each row's
 * click reports its current position and option to the listener.
 */
package com.belribex.prettygirls.square.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.prettygirls.square.model.OptionInfo;
import com.belribex.prettygirls.square.model.OptionItem;
import com.cameras.prettygirls.R;

/** The guessers' options of a telepathy round; the picked one is marked. */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.Holder> {
    public interface Listener {
        void onOptionClick(int position, OptionItem option, OptionInfo optionInfo);
    }

    public Listener listener;
    private final Context context;
    private OptionInfo optionInfo;
    /**
     * -1 matches no row, because row positions start at 0; any other out-of-range value also
     * highlights nothing.
     */
    private int selected = -1;

    public OptionAdapter(Context context) {
        this.context = context;
    }

    /** The round's options; nothing picked yet. */
    public void bind(OptionInfo optionInfo) {
        this.optionInfo = optionInfo;
        // A newly bound round starts with no highlight, so the previous round's pick does not
        // carry over.
        selected = -1;
        notifyDataSetChanged();
    }

    /**
     * The highlight is changed without calling the listener, so the caller decides when a click
     * counts as a pick.
     */
    public void markSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.room_player_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // This is reached only when getItemCount is above 0, which needs a non-null OptionInfo and
        // option list.
        final OptionItem option = optionInfo.getOptionList().get(position);
        holder.text.setText(option.getTitle());
        holder.text.setTag("option_" + option.getOptionId());
        holder.text.setSelected(position == selected);
        // The picked row gets one background colour and every other row the other.
        holder.text.setBackgroundColor(position == selected ? 0xFFFFCADF : 0xFFFFFFFF);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition gives the position at click time, not at bind time, and
                    // is RecyclerView.NO_POSITION (-1) while the row is being removed.
                    listener.onOptionClick(holder.getAdapterPosition(), option, optionInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return optionInfo == null || optionInfo.getOptionList() == null ? 0 : optionInfo.getOptionList().size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            // The root of the inflated layout must be a TextView, or this cast fails.
            text = (TextView) view;
        }
    }
}
