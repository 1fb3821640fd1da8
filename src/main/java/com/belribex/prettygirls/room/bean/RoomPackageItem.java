package com.belribex.prettygirls.room.bean;

/**
 * TEMP (the room1 group's class): a furniture package; here only its items' id and thumbnail.
 */
public class RoomPackageItem {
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
