package com.belribex.prettygirls.friend.gift.model;

/**
 * A gift I received: who sent it and what.
 */
public class GiftSendInfo {
    /**
     * The sender's uid; nickname and avatar belong to the sender, while giftId, giftName and thumb
     * describe the gift.
     */
    private String sendUid;
    private String nickname;
    private String avatar;
    private String giftId;
    private String giftName;
    private String thumb;

    public String getSendUid() {
        return sendUid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getThumb() {
        return thumb;
    }
}
