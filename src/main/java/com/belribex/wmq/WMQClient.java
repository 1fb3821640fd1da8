/*
 * Wraps a native messaging client loaded from the "wm" library. Each public operation delegates
 * directly to a native method. The @Keep private on… methods, which no Java code here calls, are
 * the entry points for events, and each forwards its event to the registered ConnectionCallback or
 * MessagingCallback only when that callback is non-null. Construction runs the static native_init
 * once, then native_setup for every instance with the server URL and credentials. Finalization
 * calls native_finalize.
 */
package com.belribex.wmq;

import android.support.annotation.Keep;

import java.util.Locale;

public class WMQClient {
    /**
     * Set before native_init runs, so constructors that come later skip the one-time
     * initialization.
     */
    public static boolean nativeInitialized = false;
    @Keep
    public long nativeContext;
    /**
     * Either callback may stay null, and every forwarder then drops the event.
     */
    public ConnectionCallback connectionCallback;
    public MessagingCallback messagingCallback;

    public static native void native_init();

    private native void native_connect();

    private native void native_disconnect();

    private native void native_finalize();

    private native boolean native_isConnect();

    private native void native_publish(Message message);

    private native void native_publish(String topic, byte[] payload, int qos, boolean retained);

    private native void native_setConnectionOptions(ConnectionOptions connectionOptions);

    private native void native_setDebugEnabled(boolean enabled);

    private native void native_setup(String serverUrl, String clientId, String username, String password);

    private native void native_subscribe(String topic);

    private native void native_subscribe(String[] topics);

    private native void native_unsubscribe(String topic);

    private native void native_unsubscribe(String[] topics);

    static {
        // Loads the native library when the class is first initialized, before any native method
        // can run. If the library cannot be loaded, class initialization fails.
        System.loadLibrary("wm");
        nativeInitialized = false;
    }

    public WMQClient(String serverUrl, String clientId, String username, String password) {
        if (!nativeInitialized) {
            // The flag is set before the call, so native_init is not retried even if it throws.
            nativeInitialized = true;
            native_init();
        }
        // Runs for every instance and builds that instance's native state from the URL, client id,
        // username and password.
        native_setup(serverUrl, clientId, username, password);
    }

    @Override
    public void finalize() throws Throwable {
        // Releases the native state when this object is finalized, then continues with
        // Object.finalize.
        native_finalize();
        super.finalize();
    }

    public void setDebugEnabled(boolean enabled) {
        native_setDebugEnabled(enabled);
    }

    public void disconnect() {
        native_disconnect();
    }

    public boolean isConnected() {
        return native_isConnect();
    }

    public void setConnectionCallback(ConnectionCallback callback) {
        this.connectionCallback = callback;
    }

    public void unsubscribe(String[] topics) {
        native_unsubscribe(topics);
    }

    public void setMessagingCallback(MessagingCallback callback) {
        this.messagingCallback = callback;
    }

    public void setConnectionOptions(ConnectionOptions connectionOptions) {
        native_setConnectionOptions(connectionOptions);
    }

    public void connect() {
        native_connect();
    }

    public void subscribe(String[] topics) {
        native_subscribe(topics);
    }

    public void publish(Message message) {
        native_publish(message);
    }

    @Keep
    private void onConnectError(final int code, final String info) {
        if (this.connectionCallback != null) {
            // Error events arrive as an int code plus text and are wrapped as a Throwable with the
            // message text(code:n). For example, info "refused" with code 5 gives
            // "refused(code:5)". The number is formatted with the default locale.
            this.connectionCallback.onConnectError(this, new Throwable(String.format(Locale.getDefault(), "%s(code:%d)", info, code)));
        }
    }

    @Keep
    private void onConnected(ConnectionInfo info) {
        if (this.connectionCallback != null) {
            this.connectionCallback.onConnected(this, info);
        }
    }

    @Keep
    private void onConnecting(ConnectionInfo info) {
        if (this.connectionCallback != null) {
            this.connectionCallback.onConnecting(this, info);
        }
    }

    @Keep
    private void onDisconnectError(final int code, final String info) {
        if (this.connectionCallback != null) {
            this.connectionCallback.onDisconnectError(this, new Throwable(String.format(Locale.getDefault(), "%s(code:%d)", info, code)));
        }
    }

    @Keep
    private void onDisconnected(String info) {
        if (this.connectionCallback != null) {
            // The reason text becomes the Throwable message as is, with no code attached, unlike
            // the error forwarders.
            this.connectionCallback.onDisconnected(this, new Throwable(info));
        }
    }

    @Keep
    private void onDisconnecting() {
        if (this.connectionCallback != null) {
            this.connectionCallback.onDisconnecting(this);
        }
    }

    @Keep
    private void onPublishError(Message message, int code, String info) {
        if (this.messagingCallback != null) {
            // The failed Message is passed on together with a Throwable in the same text(code:n)
            // form.
            this.messagingCallback.onPublishError(this, message, new Throwable(String.format(Locale.getDefault(), "%s(code:%d)", info, code)));
        }
    }

    @Keep
    private void onPublished(Message message) {
        if (this.messagingCallback != null) {
            this.messagingCallback.onPublished(this, message);
        }
    }

    @Keep
    private void onPublishing(Message message) {
        if (this.messagingCallback != null) {
            this.messagingCallback.onPublishing(this, message);
        }
    }

    @Keep
    private void onReceived(Message message) {
        // Incoming messages reach only MessagingCallback.onReceived, and they are dropped when no
        // callback is set.
        if (this.messagingCallback != null) {
            this.messagingCallback.onReceived(this, message);
        }
    }

    @Keep
    private void onSubscribeError(String[] topics, int code, String info) {
        if (this.messagingCallback != null) {
            this.messagingCallback.onSubscribeError(this, topics, new Throwable(String.format(Locale.getDefault(), "%s(code:%d)", info, code)));
        }
    }

    @Keep
    private void onSubscribed(String[] topics) {
        if (this.messagingCallback != null) {
            this.messagingCallback.onSubscribed(this, topics);
        }
    }

    @Keep
    private void onSubscribing(String[] topics) {
        if (this.messagingCallback != null) {
            this.messagingCallback.onSubscribing(this, topics);
        }
    }

    @Keep
    private void onUnsubscribeError(String[] topics, int code, String info) {
        if (this.messagingCallback != null) {
            this.messagingCallback.onUnsubscribeError(this, topics, new Throwable(String.format(Locale.getDefault(), "%s(code:%d)", info, code)));
        }
    }

    @Keep
    private void onUnsubscribed(String[] topics) {
        if (this.messagingCallback != null) {
            this.messagingCallback.onUnsubscribed(this, topics);
        }
    }

    @Keep
    private void onUnsubscribing(String[] topics) {
        if (this.messagingCallback != null) {
            this.messagingCallback.onUnsubscribing(this, topics);
        }
    }
}
