/*
 * Describes one connect attempt by its kind and attempt counters, and is handed to
 * ConnectionCallback.onConnecting and onConnected. Values are set through the @Keep setters or the
 * public fields.
 */
package com.belribex.wmq;

import android.support.annotation.Keep;

public class ConnectionInfo implements Cloneable{
    public int type;
    public int attempts = 0;
    public int maxAttempts = 0;

    @Keep
    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    @Keep
    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    @Keep
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Type 0 prints without counters.
        if (this.type == 0) {
            return "ConnectionInfo[CONNECT]";
        }
        // Any type other than 0 and 1 prints as RECONNECT_ATTEMPT. For example, type 2 with 1
        // attempt and a max of 3 gives ConnectionInfo[RECONNECT_ATTEMPT, 1, 3].
        return "ConnectionInfo[" + (this.type == 1 ? "CONNECT_ATTEMPT" : "RECONNECT_ATTEMPT") + ", " + this.attempts + ", " + this.maxAttempts + "]";
    }

    public int getAttempts() {
        return this.attempts;
    }

    public int getMaxAttempts() {
        return this.maxAttempts;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public ConnectionInfo clone() {
        try {
            return (ConnectionInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone succeeds; this branch copies the
            // three fields by hand only as a fallback.
            ConnectionInfo info = new ConnectionInfo();
            info.setType(getType());
            info.setAttempts(getAttempts());
            info.setMaxAttempts(getMaxAttempts());
            return info;
        }
    }
}
