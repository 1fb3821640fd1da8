/*
 * Carries one joined player's uid, name, avatar, user type, postype, preview and ready type as
 * strings, with getters and setters and no checks. The name is kept under name, not userName as in
 * RoomMemberInfo, so copying one into the other has to map that field by hand.
 */
package com.belribex.prettygirls.square.gameroom.entity;

/** A player joined the room (match_room / agree_join_room). */
public class MatchRoomData {
    private String uid;
    private String name;
    private String avatar;
    private String userType;
    /**
     * Called the seat in ReadyInfo, where the same name is used.
     */
    private String postype;
    private String preview;
    /**
     * A string here; ScorePanel treats only "1" as ready once it is in a RoomMemberInfo.
     */
    private String readyType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPostype() {
        return postype;
    }

    public void setPostype(String postype) {
        this.postype = postype;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getReadyType() {
        return readyType;
    }

    public void setReadyType(String readyType) {
        this.readyType = readyType;
    }
}
