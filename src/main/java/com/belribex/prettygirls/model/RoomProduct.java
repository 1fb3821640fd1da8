package com.belribex.prettygirls.model;

import com.belribex.prettygirls.room.entity.StickerData;

import java.util.List;

/**
 * One of the user's rooms (a room card): whether it is owned, its diamond price, and its saved layout.
 */
public class RoomProduct {
    private String sceneId;
    private String name;
    private String thumb;
    private String productId;
    /**
     * A price string; parse it before comparing it with a balance.
     */
    private String diamondPrice;
    private String isUnlock;
    /**
     * Stays null unless the reply carries a layout; its listDress can also be null.
     */
    private DressupJson dressupJson;

    public String getSceneId() {
        return sceneId;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getProductId() {
        return productId;
    }

    public String getDiamondPrice() {
        return diamondPrice;
    }

    /** "1" when the user owns the room. */
    public String getIsUnlock() {
        return isUnlock;
    }

    public DressupJson getDressupJson() {
        return dressupJson;
    }

    /** The room's layout: every placed item in canvas units. */
    public static class DressupJson {
        private List<StickerData> listDress;

        /**
         * An empty layout, to fill through setListDress.
         */
        public DressupJson() {
        }

        public List<StickerData> getListDress() {
            return listDress;
        }

        public void setListDress(List<StickerData> listDress) {
            this.listDress = listDress;
        }
    }
}
