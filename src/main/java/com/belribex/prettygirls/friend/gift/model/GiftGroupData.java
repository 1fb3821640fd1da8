package com.belribex.prettygirls.friend.gift.model;

import java.util.List;

/**
 * My gift cabinet: each kind of gift received with its count.
 */
public class GiftGroupData {
    private List<GiftItem> giftGroupList;

    public List<GiftItem> getGiftGroupList() {
        return giftGroupList;
    }
}
