/*
 * Wraps a pushed notice as a numeric code, a text message, a type string and a payload of type T.
 */
package com.belribex.prettygirls.square.model;

/**
 * A notice pushed over the realtime link: code, message, its type and its data.
 */
public class NoticeMessage<T> {
    private int code;
    private String msg;
    private String msgType;
    /**
     * T is erased at run time, so the payload holds whatever the filler put there. Reading it as
     * the wrong T fails only where the caller uses the value.
     */
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
