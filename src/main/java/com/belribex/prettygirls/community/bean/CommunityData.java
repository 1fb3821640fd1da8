package com.belribex.prettygirls.community.bean;

import java.util.List;

/**
 * The pictures a post can carry: roles and apartments.
 */
public class CommunityData {
    /**
     * Either list may be null; the adapters' setData treats null as no items.
     */
    private List<CommunityItem> roleList;
    private List<CommunityItem> apartmentList;

    public List<CommunityItem> getRoleList() {
        return roleList;
    }

    public List<CommunityItem> getApartmentList() {
        return apartmentList;
    }
}
