/*
 * Pairs a player's uid with the list of dress-up ids they wear. RoomSnapshot keeps a list of these
 * in dressupIdList.
 */
package com.belribex.prettygirls.square.recovery.entity;

import java.util.List;

/** A player's outfit as the recovery snapshot holds it. */
public class DressupEntry {
    private String uid;
    /**
     * This list is null until it is set.
     */
    private List<String> dressupId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<String> getDressupId() {
        return dressupId;
    }

    public void setDressupId(List<String> dressupId) {
        this.dressupId = dressupId;
    }
}
