package com.belribex.prettygirls;

/** One entry of the editor's category tab strip. */
public class DressupTab {
    public String title;
    public String iconUnselected;
    public String iconSelected;
    public String categoryId;
    /** 0 image category, 1 text category. */
    public int type;
    /** Index into the caller's data list. */
    public int position;

    /**
     * Stores the arguments as given; type and position are not checked against their documented
     * values or the data list.
     */
    public DressupTab(String title, String iconUnselected, String iconSelected, String categoryId, int type, int position) {
        this.title = title;
        this.iconUnselected = iconUnselected;
        this.iconSelected = iconSelected;
        this.categoryId = categoryId;
        this.type = type;
        this.position = position;
    }
}
