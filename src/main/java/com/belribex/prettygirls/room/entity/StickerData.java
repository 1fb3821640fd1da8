/*
 * A sticker placement that can travel both as a Parcelable and as a Java Serializable. It holds an
 * id, x/y position, scale ratio, layer index, an int type and a flip flag. writeToParcel and the
 * Parcel constructor must keep the same order: string, int, int, float, int, int, byte. Adding a
 * field means changing both in step.
 */
package com.belribex.prettygirls.room.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StickerData implements Parcelable, Serializable {


    /**
     * The Parcelable contract requires this static CREATOR. It rebuilds an instance through the
     * protected Parcel constructor and sizes arrays for bulk reads.
     */
    public static final Creator<StickerData> CREATOR = new Parcelable.Creator<StickerData>() {
        @Override
        public StickerData createFromParcel(Parcel source) {
            return new StickerData(source);
        }

        @Override
        public StickerData[] newArray(int size) {
            return new StickerData[size];
        }
    };
    /**
     * A fixed serialVersionUID lets serialized objects keep loading after class changes, as long
     * as the fields stay compatible.
     */
    private static final long serialVersionUID = -5733261351740036637L;
    private String id;
    private int xAxis;
    private int yAxis;
    private float ratio;
    private int layerIndex;
    private int type;
    private boolean isFlip;

    /**
     * Leaves type at 0, while the full constructor sets it to 1.
     */
    public StickerData() {

    }

    public StickerData(String id, int xAxis, int yAxis, float ratio, int layerIndex, boolean isFlip) {
        this.id = id;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        this.ratio = ratio;
        this.layerIndex = layerIndex;
        // Type is forced to 1 here, since the constructor takes no type parameter.
        this.type = 1;
        this.isFlip = isFlip;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value.
     */
    protected StickerData(Parcel in) {
        this.id = in.readString();
        this.xAxis = in.readInt();
        this.yAxis = in.readInt();
        this.ratio = in.readFloat();
        this.layerIndex = in.readInt();
        this.type = in.readInt();
        // Any nonzero byte counts as true; writeToParcel writes only 1 or 0.
        this.isFlip = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getxAxis() {
        return xAxis;
    }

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFlip() {
        return isFlip;
    }

    public void setFlip(boolean flip) {
        isFlip = flip;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.xAxis);
        dest.writeInt(this.yAxis);
        dest.writeFloat(this.ratio);
        dest.writeInt(this.layerIndex);
        dest.writeInt(this.type);
        // Parcel has no boolean write here, so flip is stored as 1 or 0 in a byte.
        dest.writeByte(this.isFlip ? (byte) 1 : (byte) 0);
    }
}
