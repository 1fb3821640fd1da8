/*
 * Carries the room's new privacy setting for ScorePanel.applySetting.
 */
package com.belribex.prettygirls.square.gameroom.entity;

/** The room's settings changed. */
public class RoomSettingEvent {
    /**
     * ScorePanel adds the private line only when this is "1".
     */
    private String privateType;

    public String getPrivateType() {
        return privateType;
    }

    public void setPrivateType(String privateType) {
        this.privateType = privateType;
    }
}
