package com.belribex.prettygirls.square.gameroom.entity;

import java.util.List;

/** The outfit a player hands in for a round; skip is "1" when handed in empty. */
public class DressupSubmit {
    /**
     * Item ids of the outfit handed in.
     */
    private List<String> dressupIdList;
    /**
     * A string flag, so compare it with equals("1") rather than treating it as a boolean.
     */
    private String skip;

    public List<String> getDressupIdList() {
        return dressupIdList;
    }

    public void setDressupIdList(List<String> dressupIdList) {
        this.dressupIdList = dressupIdList;
    }

    public String getSkip() {
        return skip;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }
}
