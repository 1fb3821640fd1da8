package com.belribex.prettygirls.community.model;

import java.util.List;

/**
 * A post with its comments, as the comment panel shows it.
 */
public class CommunityDetail {
    private CommunityListData.CommunityItem community;
    private List<Comment> commentList;

    public CommunityListData.CommunityItem getCommunity() {
        return community;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    /** A comment: who wrote what. */
    public static class Comment {
        private String commentId;
        private String uid;
        private String name;
        private String content;

        public String getCommentId() {
            return commentId;
        }

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }
    }
}
