/*
 * Describes one room dress item: image and thumb strings, size, layer, unlock and product details,
 * the owning package, and position and scale. It also carries flags for exclusion, tiling, sticker
 * type, repeat limit and flip, plus a per-instance download flag. The copy constructor duplicates
 * every field except that download flag.
 */
package com.belribex.prettygirls.room.entity;

public class RoomDress {

    private String image;
    /**
     * Width and height are strings, so arithmetic on them needs a parse first; a null or
     * non-numeric value makes that parse fail.
     */
    private String imageWidth;
    private String imageHeight;
    private String thumb;
    private int layerIndex;
    private String dressupId;
    /**
     * isNew and isUnlock are strings, while isExclusion and isTiled are ints, so each flag must be
     * compared against a value of its own type.
     */
    private String isNew;
    private String dressupType;
    private String isUnlock;
    private String productId;
    private String productName;
    private String productPrice;
    private String unlockType;
    private String packageId;
    private int xAxis;
    private int yAxis;
    private float ratio;
    private int isExclusion;
    private int isTiled;
    private int stickerType;
    private int repeatLimit;
    /** Placed mirrored: a restored placement's flip, which the editor gives its sticker. */
    public boolean flip;
    /**
     * Only the getter and setter ever change this; the copy constructor leaves it false, so a copy
     * starts out not downloading.
     */
    private boolean isDownloading = false;

    /**
     * Leaves all fields at their defaults: null strings, zero ints, a ratio of 0.0 and flip false.
     */
    public RoomDress() {

    }

    /**
     * Copies all fields except isDownloading from dress, one by one. Strings are immutable and the
     * rest are primitives, so later changes to either object never show in the other. A null dress
     * throws NullPointerException on the first field read.
     */
    public RoomDress(RoomDress dress){
        image = dress.image;
        imageWidth = dress.imageWidth;
        imageHeight = dress.imageHeight;
        thumb = dress.thumb;
        layerIndex = dress.layerIndex;
        dressupId = dress.dressupId;
        isNew = dress.isNew;
        dressupType = dress.dressupType;
        isUnlock = dress.isUnlock;
        productId = dress.productId;
        productName = dress.productName;
        productPrice = dress.productPrice;
        unlockType = dress.unlockType;
        packageId = dress.packageId;
        xAxis = dress.xAxis;
        yAxis = dress.yAxis;
        ratio = dress.ratio;
        isExclusion = dress.isExclusion;
        isTiled = dress.isTiled;
        stickerType = dress.stickerType;
        repeatLimit = dress.repeatLimit;
        // flip is copied as well, so a duplicated placement keeps its mirroring.
        flip = dress.flip;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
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

    public String getDressupId() {
        return dressupId;
    }

    public void setDressupId(String dressupId) {
        this.dressupId = dressupId;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getDressupType() {
        return dressupType;
    }

    public void setDressupType(String dressupType) {
        this.dressupType = dressupType;
    }

    public String getIsUnlock() {
        return isUnlock;
    }

    public void setIsUnlock(String isUnlock) {
        this.isUnlock = isUnlock;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     * The lowercase x gives the bean property xAxis, which matches the field name.
     */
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

    /**
     * Returns an int flag as stored, with no check on its range.
     */
    public int getIsExclusion() {
        return isExclusion;
    }

    public void setIsExclusion(int isExclusion) {
        this.isExclusion = isExclusion;
    }

    public int getIsTiled() {
        return isTiled;
    }

    public void setIsTiled(int isTiled) {
        this.isTiled = isTiled;
    }

    public int getStickerType() {
        return stickerType;
    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    public int getRepeatLimit() {
        return repeatLimit;
    }

    public void setRepeatLimit(int repeatLimit) {
        this.repeatLimit = repeatLimit;
    }

    /**
     * Reports only what setDownloading last stored; this class starts no download.
     */
    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }
}
