/*
 * Describes one featured dress placement: its id, thumbnail, layer index, scale ratio, integer x/y
 * position and a flip flag. Its accessor names differ in case from RoomDress (getXAxis here,
 * getxAxis there), so code moving values between the two must map each field by hand.
 */
package com.belribex.prettygirls.room.entity;

public class FeaturedRoomDress {

    private String dressupId;
    private boolean isFlip;
    private String thumb;
    private int layerIndex;
    private float ratio;
    private int xAxis;
    private int yAxis;

    public String getDressupId() {
        return dressupId;
    }

    public void setDressupId(String dressupId) {
        this.dressupId = dressupId;
    }

    /**
     * Named isIsFlip, so the JavaBeans property this getter exposes is isFlip, not flip.
     */
    public boolean isIsFlip() {
        return isFlip;
    }

    public void setIsFlip(boolean isFlip) {
        this.isFlip = isFlip;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Under JavaBeans naming, a capitalised XAxis getter yields the property XAxis, not xAxis.
     */
    public int getXAxis() {
        return xAxis;
    }

    public void setXAxis(int xAxis) {
        this.xAxis = xAxis;
    }

    public int getYAxis() {
        return yAxis;
    }

    public void setYAxis(int yAxis) {
        this.yAxis = yAxis;
    }
}
