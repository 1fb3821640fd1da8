/*
 * Runs the wardrobe screen of a game room. init loads a round's candidate ids, and each tap
 * toggles an item in a per-category map so that only one item per category is worn; every change
 * reaches the Listener. State lives in fields and showItems redraws it whenever the view exists,
 * so init may run before or after onCreateView.
 */
package com.belribex.prettygirls.square.gameroom;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.model.DressupItem;
import com.belribex.prettygirls.model.RankData;
import com.belribex.prettygirls.util.RankFactory;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game rooms' wardrobe with the room's chat lines (mode 1 memory, 2 telepathy): the round's
 * candidate items, one per category worn at a time; each change is previewed and reported, and
 * the hand-in (or the end of the play time, empty meaning a skip) submits the outfit.
 */
public class ChatFragment extends PageFragment {
    public interface Listener {
        void onClose();

        void onBackground(BitmapDrawable drawable);

        void onPreview(DressupItem item);

        void onApply(DressupItem item);

        void onSubmit(List<String> dressupIds, boolean skip);

        void onSelect(List<String> dressupIds);
    }

    public Listener listener;
    /**
     * Order matters, because only the first showNum ids are drawn.
     */
    private final List<String> candidates = new ArrayList<>();
    /** categoryId → the dressupId worn in it. */
    private final Map<String, String> worn = new LinkedHashMap<>();
    /**
     * Stays -1 until init, which means every candidate is shown.
     */
    private int showNum = -1;
    /**
     * Set by submit and cleared by init; while it is set, taps change nothing and the hand-in
     * button stays disabled.
     */
    private boolean submitted;
    private String title = "";
    private LinearLayout itemList;
    private TextView titleText;
    private TextView timerText;
    private TextView messagesText;
    private Button submitButton;
    private CountDownTimer timer;

    /**
     * The mode is stored in the arguments, which onCreateView and the countdown read back: mode 2
     * hides the hand-in button and never submits when time runs out.
     */
    public static ChatFragment newInstance(int mode) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.room_wardrobe_fragment, container, false);
        itemList = (LinearLayout) view.findViewById(R.id.wardrobe_items);
        titleText = (TextView) view.findViewById(R.id.wardrobe_title);
        timerText = (TextView) view.findViewById(R.id.wardrobe_timer);
        messagesText = (TextView) view.findViewById(R.id.wardrobe_messages);
        submitButton = (Button) view.findViewById(R.id.wardrobe_submit);
        // Missing arguments count as not mode 2, so the button is shown.
        submitButton.setVisibility(getArguments() != null && getArguments().getInt("mode") == 2 ? View.GONE : View.VISIBLE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        view.findViewById(R.id.wardrobe_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // Draws any state that init or showDressup set before the view existed, since showItems
        // returned early while itemList was null.
        showItems();
        return view;
    }

    /** A new round's candidates (showNum of them at most, all when negative); nothing worn yet. */
    public void init(List<String> dressupIds, int showNum) {
        candidates.clear();
        // dressupIds must not be null, because addAll throws on a null list.
        candidates.addAll(dressupIds);
        this.showNum = showNum;
        worn.clear();
        submitted = false;
        showItems();
        if (listener != null) {
            // null tells the listener that nothing is worn in the new round.
            listener.onApply(null);
        }
    }

    /** Counts the play time down; at its end an outfit not yet handed in is handed in. */
    public void startTimer(long seconds) {
        if (timer != null) {
            timer.cancel();
        }
        // With seconds at 60, the timer runs for 60000 ms with one tick per second, each showing
        // whole seconds left.
        timer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long left) {
                // A tick can fire while no view exists, so the text is set only when it does.
                if (timerText != null) {
                    timerText.setText(String.valueOf(left / 1000));
                }
            }

            @Override
            public void onFinish() {
                // Time running out does not repeat an earlier hand-in, and in mode 2 it submits
                // nothing.
                if (!submitted && getArguments() != null && getArguments().getInt("mode") != 2) {
                    submit();
                }
            }
        }.start();
    }

    /** Marks an outfit already worn (after a rejoin). */
    public void showDressup(List<String> dressupIds) {
        // Ids that RankFactory does not know are dropped, and when two ids share a category the
        // later one stays worn; no listener is told about the change.
        worn.clear();
        for (String id : dressupIds) {
            RankData.RankItem item = find(id);
            if (item != null) {
                worn.put(item.categoryId, id);
            }
        }
        showItems();
    }

    public void open(String title, int mode) {
        this.title = title;
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public boolean canShowMessages() {
        return messagesText != null;
    }

    /** system: a line of the game itself, not of a player. */
    public void showMessage(String nickname, String text, String avatar, boolean system) {
        if (messagesText != null) {
            // Each call replaces the text, so only the latest line shows: ("nick", "hi", ...,
            // false) shows "nick: hi", and a system line shows just "hi".
            messagesText.setText((system ? "" : nickname + ": ") + text);
        }
    }

    public void setInputVisible(boolean visible) {
        if (messagesText != null) {
            messagesText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Back to the latest line. */
    public void reset() {
        setInputVisible(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled so that a pending onFinish cannot submit after the fragment is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void submit() {
        // Set first, which stops later taps and the time-out from changing or resubmitting the
        // outfit.
        submitted = true;
        if (submitButton != null) {
            submitButton.setEnabled(false);
        }
        if (listener != null) {
            // Ids go out in the order their categories were first worn, because a LinkedHashMap
            // keeps insertion order when a key's value is replaced; an empty outfit is sent with
            // skip set to true.
            listener.onSubmit(new ArrayList<>(worn.values()), worn.isEmpty());
        }
    }

    private void choose(RankData.RankItem item) {
        if (submitted) {
            return;
        }
        // Tapping the worn item takes it off, and another item of the same category replaces it.
        // For example, with top=a worn, tapping b gives top=b and tapping b again leaves top
        // empty; only putting an item on triggers onPreview.
        if (item.dressupId.equals(worn.get(item.categoryId))) {
            worn.remove(item.categoryId);
        } else {
            worn.put(item.categoryId, item.dressupId);
            if (listener != null) {
                DressupItem chosen = new DressupItem();
                chosen.setCategoryId(item.categoryId);
                chosen.setDressupId(item.dressupId);
                listener.onPreview(chosen);
            }
        }
        showItems();
        if (listener != null) {
            // Follows every change, removals included, with a copy of the worn ids.
            listener.onSelect(new ArrayList<>(worn.values()));
        }
    }

    private void showItems() {
        if (itemList == null) {
            return;
        }
        titleText.setText(title);
        submitButton.setEnabled(!submitted);
        itemList.removeAllViews();
        // For example, with 5 candidates, showNum -1 shows 5, showNum 3 shows the first 3 and
        // showNum 0 shows none.
        int count = showNum < 0 ? candidates.size() : Math.min(showNum, candidates.size());
        for (int i = 0; i < count; i++) {
            final RankData.RankItem item = find(candidates.get(i));
            // Unknown ids are skipped but still use up part of the count, so fewer buttons than
            // showNum may appear.
            if (item == null) {
                continue;
            }
            Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.room_wardrobe_item, itemList, false);
            button.setText(item.dressupId);
            button.setTag("item_" + item.dressupId);
            boolean selected = item.dressupId.equals(worn.get(item.categoryId));
            button.setSelected(selected);
            // Worn and unworn items get two different fixed background colours.
            button.setBackgroundColor(selected ? 0xFFFFCADF : 0xFFEEEEEE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(item);
                }
            });
            itemList.addView(button);
        }
    }

    private static RankData.RankItem find(String dressupId) {
        // Calls RankFactory.create() on every lookup and returns the first item with the same
        // dressupId, or null if none matches.
        for (RankData.RankItem item : RankFactory.create()) {
            if (item.dressupId.equals(dressupId)) {
                return item;
            }
        }
        return null;
    }
}
