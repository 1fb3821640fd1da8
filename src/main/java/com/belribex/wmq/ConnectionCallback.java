/*
 * Receives connection lifecycle events from a WMQClient: connecting, connected, connect error,
 * disconnecting, disconnected and disconnect error. WMQClient forwards an event only when a
 * callback is set.
 */
package com.belribex.wmq;

import android.support.annotation.Keep;

public interface ConnectionCallback {
    @Keep
    void onConnectError(WMQClient wmq, Throwable error);

    @Keep
    void onConnected(WMQClient wmq, ConnectionInfo info);

    @Keep
    void onConnecting(WMQClient wmq, ConnectionInfo info);

    @Keep
    void onDisconnectError(WMQClient wmq, Throwable error);

    @Keep
    void onDisconnected(WMQClient wmq, Throwable error);

    @Keep
    void onDisconnecting(WMQClient wmq);
}
