package com.belribex.prettygirls.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scrolling helpers for lists.
 */
public final class RecyclerUtils {
    private RecyclerUtils() {
    }

    /** Scrolls the list so the row at position sits offset pixels from its start edge. */
    public static void scrollToPositionWithOffset(RecyclerView list, int position, int offset) {
        if (list.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, offset);
        } else {
            // Other layout managers take no offset: the row is only brought into view, wherever it
            // lands.
            list.scrollToPosition(position);
        }
    }
}
