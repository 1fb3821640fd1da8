/*
 * Collects the session settings that WMQClient.setConnectionOptions passes to native code as one
 * object: clean session, keep-alive, connection timeout, connect and reconnect retry switches with
 * their limits, an in-flight cap, resubscription and a will message. Setters check the range of
 * keep-alive, timeout and both attempt limits. Public fields can also be assigned directly, which
 * skips those checks. Getters carry @Keep, so they stay available for reads that do not go through
 * Java calls.
 */
package com.belribex.wmq;

import android.support.annotation.Keep;

public class ConnectionOptions {
    public boolean cleanSession = true;
    public int keepAlive = 10;
    public int connectionTimeout = 15;
    /**
     * Each retry switch has its own max-count field, and both limits default to 0.
     */
    public boolean connectAttemptEnabled = false;
    public int maxConnectAttempts = 0;
    public boolean reconnectAttemptEnabled = false;
    public int maxReconnectAttempts = 0;
    public int maxInflight = 50;
    public boolean resubscribeEnabled = false;
    /**
     * Null until setWill is called or the field is assigned.
     */
    public Message will;

    @Keep
    public int getConnectionTimeout() {
        return this.connectionTimeout;
    }

    @Keep
    public int getKeepAlive() {
        return this.keepAlive;
    }

    @Keep
    public int getMaxConnectAttempts() {
        return this.maxConnectAttempts;
    }

    @Keep
    public int getMaxInflight() {
        return this.maxInflight;
    }

    @Keep
    public int getMaxReconnectAttempts() {
        return this.maxReconnectAttempts;
    }

    @Keep
    public Message getWill() {
        return this.will;
    }

    @Keep
    public boolean isCleanSession() {
        return this.cleanSession;
    }

    @Keep
    public boolean isConnectAttemptEnabled() {
        return this.connectAttemptEnabled;
    }

    @Keep
    public boolean isReconnectAttemptEnabled() {
        return this.reconnectAttemptEnabled;
    }

    @Keep
    public boolean isResubscribeEnabled() {
        return this.resubscribeEnabled;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public void setKeepAlive(int keepAlive) {
        // Keep-alive must be at least 1, so 0 and negative values throw. The timeout setter, by
        // contrast, accepts 0.
        if (keepAlive < 1) {
            throw new IllegalArgumentException("keepAlive should be larger than 0");
        }
        this.keepAlive = keepAlive;
    }

    public void setMaxConnectAttempts(int maxConnectAttempts) {
        // Only negative counts throw; 0 is accepted and stored.
        if (maxConnectAttempts < 0) {
            throw new IllegalArgumentException("maxConnectAttempts should be larger than 0");
        }
        this.maxConnectAttempts = maxConnectAttempts;
    }

    public void setMaxInflight(int maxInflight) {
        // No range check is made, so any int, including 0 or a negative value, is stored.
        this.maxInflight = maxInflight;
    }

    public void setMaxReconnectAttempts(int maxReconnectAttempts) {
        if (maxReconnectAttempts < 0) {
            throw new IllegalArgumentException("maxReconnectAttempts should be larger than 0");
        }
        this.maxReconnectAttempts = maxReconnectAttempts;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        // Only negative values throw; a timeout of 0 is accepted.
        if (connectionTimeout < 0) {
            throw new IllegalArgumentException("connectionTimeout should be larger than 0");
        }
        this.connectionTimeout = connectionTimeout;
    }

    public void setResubscribeEnabled(boolean resubscribeEnabled) {
        this.resubscribeEnabled = resubscribeEnabled;
    }

    public void setConnectAttemptEnabled(boolean enabled) {
        this.connectAttemptEnabled = enabled;
    }

    public void setReconnectAttemptEnabled(boolean enabled) {
        this.reconnectAttemptEnabled = enabled;
    }

    public void setWill(Message will) {
        this.will = will;
    }
}
