/*
 * Shows the rooms as a horizontal row of cards built in code. setScenes copies the list, and
 * render rebuilds every card, highlighting the card at position. A tap on a card records its index
 * as position, then reports an unlocked room to onProductSelected and a locked one to
 * onDiamondPurchase. The close button reports onExchangeClosed. setScenes may run before the view
 * exists; render does nothing until then, and onCreateView renders the stored list.
 */
package com.belribex.prettygirls.room;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.model.RoomProduct;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The room chooser: the user's rooms as cards; an owned one is switched to, a locked one bought.
 */
public class ExchangeFragment extends PageFragment {
    public interface Listener {
        void onExchangeClosed();

        /** A locked room card was chosen: buy it with diamonds. */
        void onDiamondPurchase(int position, RoomProduct room);

        /** A room was unlocked by a share: the list is reloaded. */
        void onShareUnlock(int position);

        /** An owned room was chosen. */
        void onProductSelected(int position, RoomProduct room);

        /** The card on show was passed over. */
        void onIgnored(int position);
    }

    /**
     * Set by the host. While it is null, taps on cards and on close do nothing.
     */
    public Listener listener;
    /**
     * A private copy, so later changes to the caller's list do not alter the cards until setScenes
     * is called again.
     */
    private final List<RoomProduct> rooms = new ArrayList<>();
    /**
     * Index of the highlighted card. It keeps its value across setScenes calls unless a
     * non-negative position is passed.
     */
    private int position;
    /**
     * Null until onCreateView runs, which tells render whether there is anything to draw into.
     */
    private LinearLayout cards;

    public static ExchangeFragment newInstance() {
        return new ExchangeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xCC000000);
        root.setClickable(true);
        cards = new LinearLayout(inflater.getContext());
        HorizontalScrollView scroll = new HorizontalScrollView(inflater.getContext());
        scroll.addView(cards);
        root.addView(scroll);
        Button close = new Button(inflater.getContext());
        close.setText(R.string.room_exchange_close);
        // The tag is a fixed string that identifies the button for anything looking it up with
        // findViewWithTag.
        close.setTag("exchangeClose");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExchangeClosed();
                }
            }
        });
        root.addView(close);
        // Draws rooms given before the view existed.
        render();
        return root;
    }

    /** Shows the rooms, the one at position first in view. */
    public void setScenes(List<RoomProduct> scenes, int position) {
        rooms.clear();
        if (scenes != null) {
            rooms.addAll(scenes);
        }
        // A negative position keeps the previous highlight. For example, setScenes(list, -1) after
        // an earlier setScenes(list, 2) still highlights index 2.
        if (position >= 0) {
            this.position = position;
        }
        render();
    }

    private void render() {
        // Skips drawing before the view exists or once the fragment is detached, because card
        // creation needs a context.
        if (cards == null || getContext() == null) {
            return;
        }
        cards.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < rooms.size(); i++) {
            final int index = i;
            final RoomProduct room = rooms.get(i);
            // Only the string "1" counts as owned; any other value, including null, is treated as
            // locked and priced.
            final boolean owned = "1".equals(room.getIsUnlock());
            LinearLayout card = new LinearLayout(getContext());
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(Gravity.CENTER_HORIZONTAL);
            // The tag "room:" plus the scene id lets a card be found with findViewWithTag.
            card.setTag("room:" + room.getSceneId());
            // Eight density-independent pixels. At density 2.0 this is 16 px, used both as the
            // card's padding and as its margin.
            int pad = (int) (8 * density);
            card.setPadding(pad, pad, pad, pad);
            // The highlighted card gets a pink fill and the others white. Both have rounded
            // corners.
            ShapeBuilder.builder().solid(index == position ? 0xFFFFB0CF : Color.WHITE).radius(getContext(), 10)
                    .applyTo(card);
            ImageView thumb = new ImageView(getContext());
            card.addView(thumb, new LinearLayout.LayoutParams((int) (120 * density), (int) (80 * density)));
            if (!TextUtils.isEmpty(room.getThumb())) {
                Glide.with(this).load(room.getThumb()).into(thumb);
            }
            TextView name = new TextView(getContext());
            // Locked rooms show their name and diamond price through a format string; owned rooms
            // show the name only.
            name.setText(owned ? room.getName() : getString(R.string.room_exchange_price, room.getName(), room.getDiamondPrice()));
            name.setTextColor(Color.DKGRAY);
            card.addView(name);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    // The new position is stored without redrawing, so the highlight moves only at
                    // the next render.
                    position = index;
                    if (owned) {
                        listener.onProductSelected(index, room);
                    } else {
                        listener.onDiamondPurchase(index, room);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(pad, pad, pad, pad);
            cards.addView(card, params);
        }
    }
}
