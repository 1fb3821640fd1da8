package com.belribex.prettygirls.friend.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A vertical list layout whose scroll offset counts rows of different heights exactly: it
 * remembers each row's height once the row has been on screen. A smooth scroll to a position the
 * list does not have (the last row of an empty chat) is ignored.
 */
public class OffsetLinearLayoutManager extends LinearLayoutManager {
    private final Map<Integer, Integer> heights = new HashMap<>();

    public OffsetLinearLayoutManager() {
        super(null);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        refreshOffset();
    }

    /** Records the heights of the rows now on screen. */
    public void refreshOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Stored by adapter position and overwritten only when that position is laid out
            // again.
            heights.put(getPosition(child), child.getHeight());
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
        // E.g. an empty chat asking for its last row passes -1, which is dropped instead of
        // scrolled to.
        if (position >= 0 && position < state.getItemCount()) {
            super.smoothScrollToPosition(view, state, position);
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        View first = getChildAt(0);
        int position = getPosition(first);
        int offset = -first.getTop();
        for (int i = 0; i < position; i++) {
            Integer h = heights.get(i);
            // An unmeasured row counts as tall as the first visible one. E.g. first visible row 3
            // with top -20 and rows 0-2 measured 100, 50, 80: offset 20 + 230 = 250.
            offset += h == null ? first.getHeight() : h;
        }
        return offset;
    }
}
