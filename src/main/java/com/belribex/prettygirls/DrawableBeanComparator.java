package com.belribex.prettygirls;

import com.belribex.prettygirls.entity.DrawableBean;

import java.util.Comparator;

/**
 * Orders the model's layers bottom to top by their numeric layer index.
 */
public final class DrawableBeanComparator implements Comparator<DrawableBean> {
    @Override
    public int compare(DrawableBean a, DrawableBean b) {
        // Numeric order, not string order: "10" sorts after "9". A null or non-numeric index
        // throws NumberFormatException.
        return Integer.compare(Integer.parseInt(a.getLayerIndex()), Integer.parseInt(b.getLayerIndex()));
    }
}
