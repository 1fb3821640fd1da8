package com.belribex.prettygirls.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps around the cells of a grid whose header rows (fullRows of them) span the whole width: a
 * header gets a larger gap above it, a cell 6 dp all round.
 */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int headerSpace;
    private final int fullRows;

    public GridSpaceDecoration(Context context, int fullRows) {
        this.space = DensityUtil.dp2px(context, 6);
        this.headerSpace = DensityUtil.dp2px(context, 12);
        this.fullRows = fullRows;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int span = 1;
        // A view being removed has position -1 (NO_POSITION) and is taken as one span wide.
        if (manager instanceof GridLayoutManager && position >= 0) {
            span = ((GridLayoutManager) manager).getSpanSizeLookup().getSpanSize(position);
        }
        // A full-width item counts as a header only when fullRows > 0; the first item gets the
        // normal gap above, later headers 12 dp.
        if (fullRows > 0 && manager instanceof GridLayoutManager
                && span == ((GridLayoutManager) manager).getSpanCount()) {
            outRect.set(space, position == 0 ? space : headerSpace, space, space);
        } else {
            outRect.set(space, space, space, space);
        }
    }
}
