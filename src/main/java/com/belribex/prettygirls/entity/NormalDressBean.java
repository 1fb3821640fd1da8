package com.belribex.prettygirls.entity;

/**
 * One item of the default outfit (NormalDressResult): the dress-up item, its category, type and layer.
 */
public class NormalDressBean {
    private String dressupId;
    private String categoryId;
    private String type;
    /**
     * The layer is text. Parse it before ordering layers, since "10" sorts before "9" as a string.
     */
    private String layerIndex;
    private String image;

    public String getDressupId() {
        return dressupId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getType() {
        return type;
    }

    public String getLayerIndex() {
        return layerIndex;
    }

    public String getImage() {
        return image;
    }
}
