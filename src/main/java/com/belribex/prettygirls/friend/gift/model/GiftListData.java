package com.belribex.prettygirls.friend.gift.model;

import java.util.List;

/**
 * The gifts on sale in the gift panel.
 */
public class GiftListData {
    /**
     * Null until filled from a reply; no empty list is set by default.
     */
    private List<GiftItem> giftList;

    public List<GiftItem> getGiftList() {
        return giftList;
    }
}
