package com.belribex.prettygirls.community.bean;

import java.util.List;

/**
 * Who liked a post, and how many did.
 */
public class LikeListResult {
    /**
     * Kept apart from the list; setData treats a null list as no users.
     */
    private int total;
    private List<LikeUser> likeUserList;

    public int getTotal() {
        return total;
    }

    public List<LikeUser> getLikeUserList() {
        return likeUserList;
    }
}
