package com.belribex.prettygirls.room.model;

/**
 * A character the room editor places on the canvas: its picture and its default spot in canvas units.
 */
public class SceneItem {
    /**
     * sceneId, name, preview and repeatLimit have no setters, so outside this class they are only
     * read.
     */
    private String sceneId;
    private String name;
    private String preview;
    private int xAxis;
    private int yAxis;
    private float ratio;
    private int layerIndex;
    private int repeatLimit;
    /** Placed mirrored: a restored placement's flip, which the editor gives its sticker. */
    public boolean flip;

    public SceneItem() {
    }

    /** A copy, so each placed character carries its own position and layer. */
    public SceneItem(SceneItem item) {
        this.sceneId = item.sceneId;
        this.name = item.name;
        this.preview = item.preview;
        this.xAxis = item.xAxis;
        this.yAxis = item.yAxis;
        this.ratio = item.ratio;
        this.layerIndex = item.layerIndex;
        this.repeatLimit = item.repeatLimit;
        this.flip = item.flip;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }

    public int getxAxis() {
        return xAxis;
    }

    /**
     * Changes only this copy's position, so the catalogue item it was copied from keeps its
     * default spot.
     */
    public void setxAxis(int xAxis) {
        this.xAxis = xAxis;
    }

    public int getyAxis() {
        return yAxis;
    }

    public void setyAxis(int yAxis) {
        this.yAxis = yAxis;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public int getRepeatLimit() {
        return repeatLimit;
    }
}
