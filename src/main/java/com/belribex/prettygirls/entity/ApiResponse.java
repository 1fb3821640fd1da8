package com.belribex.prettygirls.entity;

/**
 * The server's reply envelope and the data it carries.
 */
public class ApiResponse<T> {
    private String code;
    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
