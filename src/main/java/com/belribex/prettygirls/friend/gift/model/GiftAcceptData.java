package com.belribex.prettygirls.friend.gift.model;

import java.util.List;

/**
 * The gifts I received, newest first.
 */
public class GiftAcceptData {
    private List<GiftSendInfo> giftAcceptList;

    public List<GiftSendInfo> getGiftAcceptList() {
        return giftAcceptList;
    }
}
