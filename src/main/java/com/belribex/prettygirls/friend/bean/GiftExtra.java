/*
 * Describes the gift attached to a gift line. ChatAdapter puts giftName into the line's text and
 * loads thumb beside it; image, popularValue and content travel with the Serializable message.
 */
package com.belribex.prettygirls.friend.bean;

import java.io.Serializable;

/**
 * The gift a gift line (msgType 3) carries.
 */
public class GiftExtra implements Serializable {
    private String giftName;
    private String image;
    /**
     * The small picture loaded into a chat row's gift view.
     */
    private String thumb;
    private int popularValue;
    private String content;

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getPopularValue() {
        return popularValue;
    }

    public void setPopularValue(int popularValue) {
        this.popularValue = popularValue;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
