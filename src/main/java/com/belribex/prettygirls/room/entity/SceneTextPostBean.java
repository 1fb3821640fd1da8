package com.belribex.prettygirls.room.entity;

/**
 * One text sticker of a posted scene (ScenePostBean.listText): the style text's id and the text shown.
 */
public class SceneTextPostBean {
    /**
     * Both fields are set only by the constructor.
     */
    private String dressupId;
    private String text;

    public SceneTextPostBean(String dressupId, String text) {
        this.dressupId = dressupId;
        this.text = text;
    }

    public String getDressupId() {
        return dressupId;
    }

    public String getText() {
        return text;
    }
}
