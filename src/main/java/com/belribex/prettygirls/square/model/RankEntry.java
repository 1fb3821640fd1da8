/*
 * Holds one ranked player: uid, name, avatar, rank, total score and a nested list of FriendInfo.
 * Gson fills it by field name when PublishResult.parse decodes rankList.
 */
package com.belribex.prettygirls.square.model;

import java.util.List;

/** A player's place at a game's end, with the others of the game. */
public class RankEntry {
    private String uid;
    private String userName;
    private String avatar;
    /**
     * rank and totalScore are strings, so sorting them as text puts "10" before "9". Parse them to
     * numbers before ordering.
     */
    private String rank;
    private String totalScore;
    /**
     * This list may be null when its key is missing.
     */
    private List<FriendInfo> friendList;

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

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public List<FriendInfo> getFriendList() {
        return friendList;
    }

    public void setFriendList(List<FriendInfo> friendList) {
        this.friendList = friendList;
    }
}
