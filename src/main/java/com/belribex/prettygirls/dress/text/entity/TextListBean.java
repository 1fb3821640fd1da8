/*
 * Read-only holder for one text-style category: ids, name, icons for both tab states, sort
 * position, a new flag, and its StyleTextBean styles. There are no setters or constructor
 * arguments, so fields that are never filled stay null.
 */
package com.belribex.prettygirls.dress.text.entity;

import java.util.List;

/**
 * One category of text styles; its tab goes to position sortIndex of the tab strip.
 */
public class TextListBean {
    private String categoryId;
    private String name;
    private String iconUnselected;
    private String iconSelected;
    /**
     * A string, so it must be parsed before use as a tab position, e.g. "2" becomes index 2.
     */
    private String sortIndex;
    private String isNew;
    /**
     * Null when absent, so check it before iterating.
     */
    private List<StyleTextBean> dressupList;

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getIconUnselected() {
        return iconUnselected;
    }

    public String getIconSelected() {
        return iconSelected;
    }

    public String getSortIndex() {
        return sortIndex;
    }

    public String getIsNew() {
        return isNew;
    }

    public List<StyleTextBean> getDressupList() {
        return dressupList;
    }
}
