package com.belribex.prettygirls.mail.bean;

import com.belribex.prettygirls.bean.ThumbInfo;

import java.util.List;

/**
 * A mail opened (title, text, its rewards) or the rewards a claim granted (thumbList).
 */
public class MailDetailData {
    private String title;
    private String content;
    private String sendTime;
    private int isAttach;
    private int isReceive;
    private List<ThumbInfo> thumbList;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSendTime() {
        return sendTime;
    }

    /** Whether its rewards are still to claim. */
    public boolean isReceivable() {
        // Only isAttach 1 with isReceive 0 counts; any other pair, including missing fields left
        // at 0, is not claimable.
        return isAttach == 1 && isReceive == 0;
    }

    public List<ThumbInfo> getThumbList() {
        return thumbList;
    }
}
