package com.belribex.prettygirls.mail.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The mailbox: the mails and the most the server lists at once (max).
 */
public class MailListData implements Serializable {
    private List<MailInfo> userEmailList;
    /**
     * The limit comes as a string and must be parsed before use as a number.
     */
    private String max;

    public List<MailInfo> getUserEmailList() {
        return userEmailList;
    }

    public String getMax() {
        return max;
    }
}
