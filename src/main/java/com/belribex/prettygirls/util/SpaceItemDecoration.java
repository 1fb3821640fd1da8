/*
 * Every item first gets the same base offsets. Its adapter position is then split into an index
 * across a row and an index along the list, using the grid's span count (1 for other managers),
 * and the edge extras are added on the sides that face the list's border. In a horizontal list the
 * roles turn: the first and last item of a column get the top and bottom extras, and the first and
 * last columns get the left and right extras. Span sizes are not read, so the index math holds
 * only when every item takes one span.
 */
package com.belribex.prettygirls.util;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing around every item (left, top, right, bottom) plus extra spacing for items on the list's
 * outer edges (first/last column and row of a linear or grid list), in pixels.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left, top, right, bottom;
    private final int edgeLeft, edgeTop, edgeRight, edgeBottom;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this(left, top, right, bottom, 0, 0, 0, 0);
    }

    public SpaceItemDecoration(int left, int top, int right, int bottom,
                               int edgeLeft, int edgeTop, int edgeRight, int edgeBottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.edgeLeft = edgeLeft;
        this.edgeTop = edgeTop;
        this.edgeRight = edgeRight;
        this.edgeBottom = edgeBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // A view that is being removed reports NO_POSITION, and an empty state has nothing to
        // place; both keep only the base offsets.
        if (position == RecyclerView.NO_POSITION || count == 0) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int span = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        // GridLayoutManager extends LinearLayoutManager, so a grid's orientation is read here too;
        // any other manager is treated as vertical.
        boolean vertical = !(manager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.VERTICAL;
        // Across = the position inside a row (vertical) or column (horizontal); along = that row's index.
        int across = position % span;
        int along = position / span;
        // Example: with span 3 and 7 items, position 5 gives across 2 (last across) and along 1,
        // while lastAlong = 6 / 3 = 2, so only position 6 is in the last row.
        int lastAlong = (count - 1) / span;
        boolean firstAcross = across == 0, lastAcross = across == span - 1;
        boolean firstAlong = along == 0, lastRow = along == lastAlong;
        if (vertical) {
            if (firstAcross) outRect.left += edgeLeft;
            if (lastAcross) outRect.right += edgeRight;
            if (firstAlong) outRect.top += edgeTop;
            if (lastRow) outRect.bottom += edgeBottom;
        } else {
            if (firstAcross) outRect.top += edgeTop;
            if (lastAcross) outRect.bottom += edgeBottom;
            if (firstAlong) outRect.left += edgeLeft;
            if (lastRow) outRect.right += edgeRight;
        }
    }
}
