/*
 * Holds a response envelope made of a code and a msg string, plus a NormalDressData payload. The
 * payload carries a body Detail, a background Detail, and two lists of NormalDressBean. Detail and
 * NormalDressData are inner classes, not static nested ones, so creating one with new from outside
 * needs an enclosing NormalDressResult instance.
 */
package com.belribex.prettygirls.entity;

import java.util.List;

public class NormalDressResult {

    private String code;
    private NormalDressData data;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }


    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    public NormalDressData getData() {
        return data;
    }

    public void setData(NormalDressData data) {
        this.data = data;
    }

    /**
     * Pairs a layer index with a category id, both held as strings, so any numeric use must parse
     * them first.
     */
    public class Detail {
        private String layerIndex;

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

        /**
         * Declared after its accessors; where a field sits in the source has no effect on
         * behaviour.
         */
        private String categoryId;

    }

    /**
     * Groups the body and background details with the default and fixed dress lists; every field
     * stays null until a setter assigns it.
     */
    public class NormalDressData {
        private Detail bodyDetail;

        public Detail getBodyDetail() {
            return bodyDetail;
        }

        public void setBodyDetail(Detail bodyDetail) {
            this.bodyDetail = bodyDetail;
        }

        public Detail getBgDetail() {
            return bgDetail;
        }

        public void setBgDetail(Detail bgDetail) {
            this.bgDetail = bgDetail;
        }

        private Detail bgDetail;
        /**
         * Default and fixed items are kept in separate lists, and the getters return them as
         * stored rather than as copies.
         */
        private List<NormalDressBean> defaultDressupList;
        private List<NormalDressBean> fixedDressupList;


        public List<NormalDressBean> getDefaultDressupList() {
            return defaultDressupList;
        }

        public void setDefaultDressupList(List<NormalDressBean> defaultDressupList) {
            this.defaultDressupList = defaultDressupList;
        }

        public List<NormalDressBean> getFixedDressupList() {
            return fixedDressupList;
        }

        public void setFixedDressupList(List<NormalDressBean> fixedDressupList) {
            this.fixedDressupList = fixedDressupList;
        }


    }


}
