/*
 * Carries the Dressup rewards of a claim reply; the list is stored and returned as given, so it
 * stays null if never set.
 */
package com.belribex.prettygirls.square.bean;

import java.util.List;

/** The reward claim's reply: the rewards granted. */
public class SquareDetail {
    private List<com.belribex.prettygirls.bean.Dressup> thumbList;

    public List<com.belribex.prettygirls.bean.Dressup> getThumbList() {
        return thumbList;
    }

    public void setThumbList(List<com.belribex.prettygirls.bean.Dressup> thumbList) {
        this.thumbList = thumbList;
    }
}
