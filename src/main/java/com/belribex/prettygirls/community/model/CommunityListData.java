package com.belribex.prettygirls.community.model;

import java.util.List;

/**
 * One page of posts (moments) and how many there are in all.
 */
public class CommunityListData {
    private int total;
    private List<CommunityItem> communityList;

    public int getTotal() {
        return total;
    }

    public List<CommunityItem> getCommunityList() {
        return communityList;
    }

    /** A post: its author, text, picture, likes (isLiked 1 when I liked it) and comment count. */
    public static class CommunityItem {
        private String communityId;
        private String uid;
        private String name;
        private String avatar;
        private String communityContent;
        private String communityImage;
        private int likeNum;
        private int isLiked;
        private int commentNum;

        public String getCommunityId() {
            return communityId;
        }

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCommunityContent() {
            return communityContent;
        }

        public String getCommunityImage() {
            return communityImage;
        }

        public int getLikeNum() {
            return likeNum;
        }

        public void setLikeNum(int likeNum) {
            this.likeNum = likeNum;
        }

        public int getIsLiked() {
            return isLiked;
        }

        public void setIsLiked(int isLiked) {
            this.isLiked = isLiked;
        }

        public int getCommentNum() {
            return commentNum;
        }
    }
}
