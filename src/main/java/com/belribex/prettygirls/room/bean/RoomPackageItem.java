package com.belribex.prettygirls.room.bean;

import java.util.List;

/**
 * One entry of the furniture shop: a package (a room theme) or a single item (SKU), or, with type "1"
 * in the SKU grid, a header row; with the furniture it holds.
 */
public class RoomPackageItem {
    /**
     * May be null; readers compare it null-safely.
     */
    private String packageId;
    private String name;
    private String thumb;
    private String type;
    private String productId;
    /**
     * A string shown as-is in the price label.
     */
    private String diamondPrice;
    private String isSupportDiamond;
    private String unlockType;
    private String isUnlock;
    /**
     * May be null or start with a null element; PackageRows.bind checks both.
     */
    private List<DressupItem> dressupJson;

    public String getPackageId() {
        return packageId;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    /** In the SKU grid: "1" a header row, "2" an item. */
    public String getType() {
        return type;
    }

    public String getProductId() {
        return productId;
    }

    public String getDiamondPrice() {
        return diamondPrice;
    }

    public String getIsSupportDiamond() {
        return isSupportDiamond;
    }

    /** "1" free, "2" unlocked by a share, "3" bought. */
    public String getUnlockType() {
        return unlockType;
    }

    /** "1" when the user may use it (free, shared or bought). */
    public String getIsUnlock() {
        return isUnlock;
    }

    /**
     * PackageRows.unlockShared sets "1" here after the server confirms a share.
     */
    public void setIsUnlock(String isUnlock) {
        this.isUnlock = isUnlock;
    }

    public List<DressupItem> getDressupJson() {
        return dressupJson;
    }

    /** One piece of furniture of the entry. */
    public static class DressupItem {
        private String dressupId;
        private String thumb;

        public DressupItem(String dressupId, String thumb) {
            this.dressupId = dressupId;
            this.thumb = thumb;
        }

        public String getDressupId() {
            return dressupId;
        }

        public String getThumb() {
            return thumb;
        }
    }
}
