package com.belribex.prettygirls.square.gameroom.entity;

import java.util.List;

/** The chooser's outfit as relayed to the guessers (receive_dressup_id_json). */
public class DressupIdInfo {
    /**
     * DressupRenderer.render draws nothing when this list is null.
     */
    private List<String> dressupIdList;

    public List<String> getDressupIdList() {
        return dressupIdList;
    }

    public void setDressupIdList(List<String> dressupIdList) {
        this.dressupIdList = dressupIdList;
    }
}
