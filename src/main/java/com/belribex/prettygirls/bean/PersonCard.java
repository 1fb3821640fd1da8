package com.belribex.prettygirls.bean;

/**
 * One person (outfit) scene card of the personal centre: unlocked ("1") or bought with diamonds.
 */
public class PersonCard {
    /**
     * The same fields as RoomCard; the two types cannot be used for each other.
     */
    private String sceneId;
    private String name;
    private String thumb;
    /**
     * Only "1" means unlocked; the price is text.
     */
    private String isUnlock;
    private String productId;
    private String diamondPrice;

    public String getSceneId() {
        return sceneId;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getIsUnlock() {
        return isUnlock;
    }

    public String getProductId() {
        return productId;
    }

    public String getDiamondPrice() {
        return diamondPrice;
    }
}
