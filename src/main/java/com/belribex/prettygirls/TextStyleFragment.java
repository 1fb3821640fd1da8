/*
 * Shows one category's text styles as a three-column grid of samples drawn in each style's colour.
 * Tapping a sample marks it in the adapter and calls applyStyle. That either restyles the sticker
 * the host canvas is handling, if it is an active text sticker, or adds a new one. The words
 * change only on stickers the user has not edited, then the canvas redraws and the host plays its
 * tip animation.
 */
package com.belribex.prettygirls;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.prettygirls.dress.text.entity.StyleTextBean;
import com.belribex.prettygirls.util.DensityUtil;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel of one text category: tapping a style restyles the active text sticker or, with none
 * active, puts a new sticker of that style on the host's sticker canvas.
 */
public class TextStyleFragment extends PageFragment {
    public final StyleAdapter styleAdapter = new StyleAdapter();
    /**
     * Replaced whole by setDressupList and never null, because the adapter counts and indexes it
     * directly.
     */
    public List<StyleTextBean> dressupList = new ArrayList<>();
    /**
     * The sticker last restyled or added from this panel.
     */
    public TextSticker activeSticker;
    public RecyclerView recycler;

    public static TextStyleFragment newInstance() {
        return new TextStyleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recycler = new RecyclerView(getContext());
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recycler.setAdapter(styleAdapter);
        return recycler;
    }

    public void setDressupList(List<StyleTextBean> list) {
        // A null list becomes empty, so the grid shows nothing instead of failing.
        dressupList = list != null ? list : new ArrayList<StyleTextBean>();
        styleAdapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        styleAdapter.scrollTo(-1);
    }

    private void applyStyle(StyleTextBean bean) {
        // The hosting activity must implement StickerHost, or this cast throws.
        StickerHost host = (StickerHost) getActivity();
        StickerView stickerView = host.getStickerView();
        Sticker current = stickerView.handlingSticker;
        TextSticker sticker;
        // Only an active text sticker is reused; an image sticker or none means a new text
        // sticker.
        if (current instanceof TextSticker && current.active) {
            sticker = (TextSticker) current;
        } else {
            sticker = new TextSticker(getContext());
            stickerView.addSticker(sticker);
        }
        // Words the user typed are kept; only untouched stickers take the style's sample text.
        if (!sticker.edited) {
            sticker.text = bean.getText();
        }
        sticker.data = bean;
        // Only the colour changes, and the style is set back so the sticker applies the change.
        TextSticker.StyleInfo style = sticker.getStyleInfo();
        style.color = Color.parseColor(bean.getColor());
        sticker.setStyleInfo(style);
        activeSticker = sticker;
        stickerView.invalidate();
        host.playTipAnimation();
    }

    static final class StyleHolder extends RecyclerView.ViewHolder {
        StyleHolder(View view) {
            super(view);
        }
    }

    public final class StyleAdapter extends RecyclerView.Adapter<StyleHolder> {
        /**
         * -1 means no style is marked.
         */
        private int selected = -1;

        /**
         * Marks the style at position as chosen and brings it into view; -1 clears the mark.
         */
        public void scrollTo(int position) {
            // For example, tapping the fifth style sets 4, redraws every row so only that one is
            // highlighted, and scrolls to it.
            selected = position;
            notifyDataSetChanged();
            if (position >= 0 && recycler != null) {
                recycler.scrollToPosition(position);
            }
        }

        @Override
        public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dp2px(parent.getContext(), 56)));
            view.setGravity(Gravity.CENTER);
            view.setTextSize(18);
            return new StyleHolder(view);
        }

        @Override
        public void onBindViewHolder(final StyleHolder holder, int position) {
            final StyleTextBean bean = dressupList.get(position);
            TextView view = (TextView) holder.itemView;
            view.setText(bean.getText());
            view.setTextColor(Color.parseColor(bean.getColor()));
            view.setBackgroundColor(position == selected ? Color.parseColor("#FFC2D9") : Color.TRANSPARENT);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current position rather than the bound one, which may
                    // have shifted since binding.
                    scrollTo(holder.getAdapterPosition());
                    applyStyle(bean);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dressupList.size();
        }
    }
}
