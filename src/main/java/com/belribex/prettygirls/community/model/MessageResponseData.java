package com.belribex.prettygirls.community.model;

import java.util.List;

/**
 * One page of my community messages.
 */
public class MessageResponseData {
    private List<MessageItem> msgList;

    public List<MessageItem> getMsgList() {
        return msgList;
    }
}
