package com.belribex.prettygirls.community.bean;

/**
 * A user who liked a post; type is the friendship as the liker row shows it: "0" none, "1" asked,
 * "2" friends.
 */
public class LikeUser {
    private String uid;
    private String name;
    private String avatar;
    /**
     * null is treated like "0": LikeAdapter labels it "加好友" and leaves the button enabled.
     */
    private String type;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
