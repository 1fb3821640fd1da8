package com.belribex.prettygirls.mail.bean;

import java.io.Serializable;

/**
 * A mail of the mailbox list; isAttach 1 when it carries rewards, isReceive 1 once they are claimed.
 */
public class MailInfo implements Serializable {
    private String emailId;
    private String title;
    private String sendTime;
    private int isRead;
    private int isAttach;
    private int isReceive;

    public String getEmailId() {
        return emailId;
    }

    public String getTitle() {
        return title;
    }

    public String getSendTime() {
        return sendTime;
    }

    /**
     * 1 means read; the mailbox shows every other value as unread.
     */
    public int getIsRead() {
        return isRead;
    }

    /** Whether the mail still holds rewards to claim. */
    public static boolean isReceivable(MailInfo mail) {
        // Taking the mail as an argument lets a null one count as not claimable.
        return mail != null && mail.isAttach == 1 && mail.isReceive == 0;
    }
}
