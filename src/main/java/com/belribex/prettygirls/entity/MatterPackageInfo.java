package com.belribex.prettygirls.entity;

import java.util.List;

/**
 * Reply of getPackageList.php: the outfit packages of one shop category.
 */
public class MatterPackageInfo {
    private List<MatterPkgDataInfo> data;

    public List<MatterPkgDataInfo> getData() {
        return data;
    }

    /**
     * One package. unlockType: "1" free, "2" share to unlock, "3" bought; isUnlock "1" when the
     * user owns it.
     */
    public static class MatterPkgDataInfo {
        private String packageId;
        private String name;
        private String desc;
        private String thumb;
        /**
         * productId is separate from packageId; both are carried as given.
         */
        private String productId;
        private String price;
        /**
         * unlockType tells how a package may be unlocked and isUnlock whether it is. A bought
         * package reads unlockType "3" with isUnlock "1".
         */
        private String unlockType;
        private String isUnlock;
        /**
         * Items grouped by editor category, in the same shape as SaleDressInfo.DressUpBean.
         */
        private List<MatterPkgDressupInfo> dressupJson;

        public String getPackageId() {
            return packageId;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getThumb() {
            return thumb;
        }

        public String getProductId() {
            return productId;
        }

        public String getPrice() {
            return price;
        }

        public String getUnlockType() {
            return unlockType;
        }

        public String getIsUnlock() {
            return isUnlock;
        }

        public List<MatterPkgDressupInfo> getDressupJson() {
            return dressupJson;
        }
    }

    /**
     * A dress-up item of a package, by the editor category it belongs to.
     */
    public static class MatterPkgDressupInfo {
        private String categoryId;
        private String dressupId;

        public String getCategoryId() {
            return categoryId;
        }

        public String getDressupId() {
            return dressupId;
        }
    }
}
