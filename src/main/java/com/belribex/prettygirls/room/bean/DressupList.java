/*
 * Wraps a saved outfit's item list, returned as held, which may be null.
 */
package com.belribex.prettygirls.room.bean;

import com.belribex.prettygirls.bean.DressupItem2;

import java.util.List;

/**
 * A saved outfit: its items.
 */
public class DressupList {
    private List<DressupItem2> list;

    public List<DressupItem2> getList() {
        return list;
    }
}
