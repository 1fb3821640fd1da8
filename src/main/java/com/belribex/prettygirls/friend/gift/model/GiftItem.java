package com.belribex.prettygirls.friend.gift.model;

/**
 * A gift: as sold in the gift panel (price in diamonds, popularity it gives) or as held in my
 * cabinet (num received).
 */
public class GiftItem {
    private String giftId;
    private String giftName;
    private String image;
    private String thumb;
    private String price;
    private int popularValue;
    private String num;

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPrice() {
        return price;
    }

    public int getPopularValue() {
        return popularValue;
    }

    public String getNum() {
        return num;
    }
}
