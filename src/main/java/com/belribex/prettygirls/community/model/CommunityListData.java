package com.belribex.prettygirls.community.model;

import java.util.List;

/**
 * TEMP (friend group, comm owns it): a page of moments, as FriendProfileActivity reads it.
 */
public class CommunityListData {
    private List<CommunityItem> communityList;

    public List<CommunityItem> getCommunityList() {
        return communityList;
    }

    /** One moment. */
    public static class CommunityItem {
        private String communityContent;
        private String communityImage;

        public String getCommunityContent() {
            return communityContent;
        }

        public String getCommunityImage() {
            return communityImage;
        }
    }
}
