/*
 * Decodes a room's details from JSON. It holds the room id, privacy type, two start counts, an
 * auto-start wait time, an auto flag and the member list. parse builds it through Gson, and
 * everything else is a getter or setter.
 */
package com.belribex.prettygirls.square.model;

import com.google.gson.Gson;
import java.util.List;

/** A room's members and start settings (room_detail). */
public class RoomDetail {
    private String roomId;
    private String privateType;
    /**
     * startGameNum, autoStartNum, autoStartWaitTime and isAuto are strings. Callers must parse the
     * numbers and compare the flag as text.
     */
    private String startGameNum;
    private String autoStartNum;
    private String autoStartWaitTime;
    private String isAuto;
    /**
     * The list starts empty. Because the class has a no-argument constructor, Gson runs this
     * initializer, so JSON without peopleList yields an empty list. An explicit JSON null or
     * setPeopleList(null) makes the getter return null.
     */
    private List<com.belribex.prettygirls.square.gameroom.entity.RoomMemberInfo> peopleList = new java.util.ArrayList<>();

    public RoomDetail() {
    }

    /** The event of a message's data, or null when the data is empty. */
    public static RoomDetail parse(String json) {
        try {
            // Decoding errors are rethrown as IllegalArgumentException carrying the raw input.
            return new Gson().fromJson(json, RoomDetail.class);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Illegal JSON: " + json);
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getPrivateType() {
        return privateType;
    }

    public void setPrivateType(String privateType) {
        this.privateType = privateType;
    }

    public String getStartGameNum() {
        return startGameNum;
    }

    public void setStartGameNum(String startGameNum) {
        this.startGameNum = startGameNum;
    }

    public String getAutoStartNum() {
        return autoStartNum;
    }

    public void setAutoStartNum(String autoStartNum) {
        this.autoStartNum = autoStartNum;
    }

    public String getAutoStartWaitTime() {
        return autoStartWaitTime;
    }

    public void setAutoStartWaitTime(String autoStartWaitTime) {
        this.autoStartWaitTime = autoStartWaitTime;
    }

    public String getIsAuto() {
        return isAuto;
    }

    public void setIsAuto(String isAuto) {
        this.isAuto = isAuto;
    }

    public List<com.belribex.prettygirls.square.gameroom.entity.RoomMemberInfo> getPeopleList() {
        return peopleList;
    }

    public void setPeopleList(List<com.belribex.prettygirls.square.gameroom.entity.RoomMemberInfo> peopleList) {
        this.peopleList = peopleList;
    }
}
