/*
 * Receives publish, receive, subscribe and unsubscribe events from a WMQClient. Publish, subscribe
 * and unsubscribe each report a starting, a success and an error call, and each failure arrives as
 * a Throwable whose message joins the error text with its numeric code.
 */
package com.belribex.wmq;

import android.support.annotation.Keep;

public interface MessagingCallback {
    @Keep
    void onPublishError(WMQClient wmq, Message message, Throwable error);

    @Keep
    void onPublished(WMQClient wmq, Message message);

    @Keep
    void onPublishing(WMQClient wmq, Message message);

    @Keep
    void onReceived(WMQClient wmq, Message message);

    @Keep
    void onSubscribeError(WMQClient wmq, String[] topics, Throwable error);

    @Keep
    void onSubscribed(WMQClient wmq, String[] topics);

    @Keep
    void onSubscribing(WMQClient wmq, String[] topics);

    @Keep
    void onUnsubscribeError(WMQClient wmq, String[] topics, Throwable error);

    @Keep
    void onUnsubscribed(WMQClient wmq, String[] topics);

    @Keep
    void onUnsubscribing(WMQClient wmq, String[] topics);
}
