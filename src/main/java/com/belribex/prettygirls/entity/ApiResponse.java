package com.belribex.prettygirls.entity;

/**
 * The server's reply envelope and the data it carries.
 */
public class ApiResponse<T> {
    /**
     * The code is text; DiamondManager accepts only "0" as success.
     */
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    /**
     * The server's message for the user, or null.
     */
    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
