package com.belribex.prettygirls.bean;

import java.util.List;

/**
 * The personal centre's two strips of scene cards.
 */
public class ProfileData {
    /**
     * Either list is null when the reply lacks it.
     */
    private List<PersonCard> personSceneList;
    private List<RoomCard> roomSceneList;

    public List<PersonCard> getPersonSceneList() {
        return personSceneList;
    }

    public List<RoomCard> getRoomSceneList() {
        return roomSceneList;
    }
}
