/*
 * Describes one layer of a dress-up image: a type code, a layer order, the Drawable to draw, and
 * the category, image and dress-up ids it came from. LastSaveBean carries the same data without
 * the Drawable. The TYPE_ codes are strings and are not declared in numeric order; TYPE_JACK "14"
 * comes before "10".
 */
package com.belribex.prettygirls.entity;

import android.graphics.drawable.Drawable;

public class DrawableBean {
    // 背景
    public static final String TYPE_BACKGROUND = "1";
    // 发型
    public static final String TYPE_HAIR = "2";
    // 去刘海
    public static final String TYPE_NO_CLEAR = "3";
    // 衣服
    public static final String TYPE_BODY = "5";
    // 脸型
    public static final String TYPE_FACE = "6";
    // 刘海
    public static final String TYPE_BANG = "7";
    // 小饰品
    public static final String TYPE_JACK = "14";
    // 上衣
    public static final String TYPE_JACK_1 = "10";
    // 外套
    public static final String TYPE_JACK_2 = "11";
    //裤子
    public static final String TYPE_PANTS = "12";
    //腰带
    public static final String TYPE_WAIST = "13";
    // 连体衣
    public static final String TYPE_ONE_PIECE_LAYER = "15";

    /**
     * Holds one of the TYPE_ codes; since they are strings, matching must use equals.
     */
    private String type;
    /**
     * Stored as text, so order by it only after parsing to a number. Compared as text, "10" sorts
     * before "2".
     */
    private String layerIndex;
    private Drawable drawable;
    private String categoryId;
    private String img;
    private String dressupId;

    /**
     * All six values are stored as given, with no checks. Five of them are Strings, so swapping
     * two of them still compiles.
     */
    public DrawableBean(String type, String layerIndex,Drawable drawable, String categoryId,String img,String dressupId) {
        this.type = type;
        this.layerIndex = layerIndex;
        this.drawable = drawable;
        this.categoryId = categoryId;
        this.img = img;
        this.dressupId = dressupId;
    }

    public String getDressupId() {
        return dressupId;
    }

    public void setDressupId(String dressupId) {
        this.dressupId = dressupId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(String layerIndex) {
        this.layerIndex = layerIndex;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Static, so it can be created without a DrawableBean. Without the Drawable, it holds only
     * plain strings.
     */
    public static class LastSaveBean {
        private String type;
        // 图层顺序
        private String layerIndex;
        private String categoryId;
        private String img;
        private String dressupId;

        /**
         * Takes the same argument order as the outer constructor, with the Drawable left out.
         */
        public LastSaveBean(String type, String layerIndex, String categoryId, String img, String dressupId) {
            this.type = type;
            this.layerIndex = layerIndex;
            this.categoryId = categoryId;
            this.img = img;
            this.dressupId = dressupId;
        }

        public String getDressupId() {
            return dressupId;
        }

        public void setDressupId(String dressupId) {
            this.dressupId = dressupId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLayerIndex() {
            return layerIndex;
        }

        public void setLayerIndex(String layerIndex) {
            this.layerIndex = layerIndex;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
