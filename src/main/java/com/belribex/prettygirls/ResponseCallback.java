package com.belribex.prettygirls;

import okhttp3.Request;

/**
 * Answer of an ApiClient request, on the main thread.
 */
public abstract class ResponseCallback {
    /**
     * The body of a successful reply, as a String.
     */
    public abstract void onSuccess(Object response);

    /**
     * The request failed, the server answered with an error status, or onSuccess threw.
     */
    public abstract void onFailure(Exception e);

    /**
     * A download request is about to be sent.
     */
    public void onStart(Request request, int id) {
    }

    /**
     * The request was cancelled before it finished.
     */
    public void onCancel(int id) {
    }
}
