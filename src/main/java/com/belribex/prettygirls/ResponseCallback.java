package com.belribex.prettygirls;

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
}
