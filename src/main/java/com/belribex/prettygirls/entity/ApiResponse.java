package com.belribex.prettygirls.entity;

/**
 * The server's reply envelope and the data it carries.
 */
public class ApiResponse<T> {
    private T data;

    public T getData() {
        return data;
    }
}
