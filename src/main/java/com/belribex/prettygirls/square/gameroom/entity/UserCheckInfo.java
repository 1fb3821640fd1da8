/*
 * Holds the card of a looked-up player: uid, name, avatar and user type.
 */
package com.belribex.prettygirls.square.gameroom.entity;

/** A player's card, answered to a look-up (check_user_info). */
public class UserCheckInfo {
    private String uid;
    /**
     * Both PeopleFragment and ScorePanel show only this field on the card.
     */
    private String userName;
    private String avatar;
    /**
     * PeopleFragment keeps the whole object as cardUser and passes it to onApplyFriend.
     */
    private String userType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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
}
