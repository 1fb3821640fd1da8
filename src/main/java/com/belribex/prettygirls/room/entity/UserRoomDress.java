/*
 * Wraps the user's list of StickerData placements; the list is null until set and is returned as
 * stored.
 */
package com.belribex.prettygirls.room.entity;

import java.util.List;

public class UserRoomDress {



    private List<StickerData> userDressupJson;


    public List<StickerData> getUserDressupJson() {
        return userDressupJson;
    }

    public void setUserDressupJson(List<StickerData> userDressupJson) {
        this.userDressupJson = userDressupJson;
    }
}
