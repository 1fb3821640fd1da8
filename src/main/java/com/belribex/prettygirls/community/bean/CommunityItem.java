package com.belribex.prettygirls.community.bean;

/**
 * A picture a post can carry: a character look (role) or an apartment; locked ones cannot be picked.
 */
public class CommunityItem {
    /**
     * 1 means locked; RoleListAdapter draws these dimmed.
     */
    private int isLock;
    private String image;
    private String preview;
    private String dressupJson;

    public int getIsLock() {
        return isLock;
    }

    public String getImage() {
        return image;
    }

    public String getPreview() {
        return preview;
    }

    public String getDressupJson() {
        return dressupJson;
    }
}
