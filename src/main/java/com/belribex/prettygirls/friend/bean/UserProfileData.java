package com.belribex.prettygirls.friend.bean;

import java.util.List;

/**
 * A user's home page as the server gives it: the user, the friend state with the viewer
 * (0 none, 1 request pending, 2 friends) and the dressed-up scenes.
 */
public class UserProfileData {
    private int friendStatus;
    private UserInfo userInfo;
    private List<SceneInfo> sceneInfo;

    public int getFriendStatus() {
        return friendStatus;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public List<SceneInfo> getSceneInfo() {
        return sceneInfo;
    }

    /** The user; birthday in seconds since the epoch, userId the public ID, uid the account. */
    public static class UserInfo {
        private String popularValue;
        private String avatar;
        private String name;
        private String birthday;
        private String signature;
        private String userId;
        private String uid;

        public String getPopularValue() {
            return popularValue;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getSignature() {
            return signature;
        }

        public String getUserId() {
            return userId;
        }

        public String getUid() {
            return uid;
        }
    }
}
