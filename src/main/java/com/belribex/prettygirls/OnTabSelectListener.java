package com.belribex.prettygirls;

/** Called when a tab of the category strip is selected. */
public interface OnTabSelectListener {
    /**
     * The tab carries its own position into the caller's data list.
     */
    void onTabSelect(int position, DressupTab tab);
}
