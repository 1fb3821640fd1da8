package com.belribex.prettygirls.entity;

import java.util.List;

/**
 * Reply of getPackageCategory.php: the material shop's categories.
 */
public class MatterPkgCategoryInfo {
    private List<MatterPkgCatDataInfo> data;

    public List<MatterPkgCatDataInfo> getData() {
        return data;
    }

    /**
     * One category; type "2" is shown as a grid, any other type as a list.
     */
    public static class MatterPkgCatDataInfo {
        private String categoryId;
        private String name;
        /**
         * Compare with equals("2"). A null or unknown type falls to the list layout.
         */
        private String type;

        public String getCategoryId() {
            return categoryId;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
