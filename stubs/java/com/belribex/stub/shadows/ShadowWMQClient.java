/*
 * Stands for libwm.so, the native half of com.belribex.wmq.WMQClient (not served): its native_*
 * methods in Java over the Eclipse Paho MQTT client. Events reach the Java side the way the
 * native library delivers them, by calling WMQClient's private @Keep on* methods (reflectively)
 * on Paho's or this shadow's threads. connect() reports onConnecting(CONNECT) then onConnected or
 * onConnectError; with the options' connect/reconnect attempts enabled, a failed connect or a lost
 * link is retried every RETRY_DELAY_MS, each try reported as onConnecting(CONNECT_ATTEMPT or
 * RECONNECT_ATTEMPT, n, max) (max 0 = no limit) and the success as onConnected with that info;
 * resubscribeEnabled renews the subscriptions after a reconnect. Subscriptions use QoS 1.
 * WMQClient's System.loadLibrary("wm") is a no-op under Robolectric once the class is shadowed
 * (registered in robolectric.properties).
 */
package com.belribex.stub.shadows;

import com.belribex.wmq.ConnectionInfo;
import com.belribex.wmq.ConnectionOptions;
import com.belribex.wmq.Message;
import com.belribex.wmq.WMQClient;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one MqttAsyncClient per shadowed WMQClient, built in native_setup, which must run before
 * the connect, disconnect, publish, subscribe, unsubscribe and finalize calls that use it. The
 * volatile wanted flag gates retries: native_connect sets it and calls attempt, and a failed try
 * goes to failed. That either has schedule rerun attempt after RETRY_DELAY_MS on the single daemon
 * timer thread, or clears wanted and reports onConnectError. Subscribed topics are kept in a
 * concurrent set for renewal after a reconnect. Events go through call, which finds the named
 * WMQClient method by parameter types and invokes it on the real object.
 */
@Implements(WMQClient.class)
public class ShadowWMQClient {
    public static final long RETRY_DELAY_MS = 1000;
    private static final int CONNECT = 0, CONNECT_ATTEMPT = 1, RECONNECT_ATTEMPT = 2;

    @RealObject
    private WMQClient real;
    private MqttAsyncClient mqtt;
    private String username;
    private String password;
    private ConnectionOptions options = new ConnectionOptions();
    private boolean debug;
    /** A connect was asked for and no disconnect since: lost links and failed tries are retried. */
    private volatile boolean wanted;
    private final Set<String> topics = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "wmq-retry");
        t.setDaemon(true);
        return t;
    });

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(String serverUrl, String clientId, String username, String password) {
        this.username = username;
        this.password = password;
        try {
            mqtt = new MqttAsyncClient(serverUrl, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new IllegalArgumentException(serverUrl + ": " + e.getMessage(), e);
        }
        mqtt.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                log("lost " + cause);
                if (!wanted) {
                    return;
                }
                call("onDisconnected", new Class<?>[]{String.class}, String.valueOf(cause == null ? "connection lost" : cause.getMessage()));
                if (options.isReconnectAttemptEnabled()) {
                    schedule(RECONNECT_ATTEMPT, 1);
                } else {
                    wanted = false;
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage mqttMessage) {
                Message message = new Message();
                message.setTopic(topic);
                message.setPayload(mqttMessage.getPayload());
                message.qos = mqttMessage.getQos();
                message.setRetained(mqttMessage.isRetained());
                call("onReceived", new Class<?>[]{Message.class}, message);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
    }

    @Implementation
    protected void native_setConnectionOptions(ConnectionOptions connectionOptions) {
        options = connectionOptions == null ? new ConnectionOptions() : connectionOptions;
    }

    @Implementation
    protected void native_setDebugEnabled(boolean enabled) {
        debug = enabled;
    }

    @Implementation
    protected void native_connect() {
        if (wanted) {
            return;
        }
        wanted = true;
        attempt(CONNECT, 0);
    }

    @Implementation
    protected void native_disconnect() {
        wanted = false;
        call("onDisconnecting", new Class<?>[0]);
        if (!mqtt.isConnected()) {
            return;
        }
        try {
            mqtt.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    call("onDisconnected", new Class<?>[]{String.class}, "disconnected");
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    disconnectError(e);
                }
            });
        } catch (MqttException e) {
            disconnectError(e);
        }
    }

    @Implementation
    protected boolean native_isConnect() {
        return mqtt != null && mqtt.isConnected();
    }

    @Implementation
    protected void native_publish(final Message message) {
        Class<?>[] types = {Message.class, int.class, String.class};
        call("onPublishing", new Class<?>[]{Message.class}, message);
        try {
            byte[] payload = message.payload == null ? new byte[0] : message.payload;
            mqtt.publish(message.topic, payload, message.qos, message.retained, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    call("onPublished", new Class<?>[]{Message.class}, message);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    call("onPublishError", types, message, code(e), String.valueOf(e.getMessage()));
                }
            });
        } catch (MqttException | RuntimeException e) {
            call("onPublishError", types, message, code(e), String.valueOf(e.getMessage()));
        }
    }

    @Implementation
    protected void native_publish(String topic, byte[] payload, int qos, boolean retained) {
        native_publish(new Message(topic, payload, qos, retained));
    }

    @Implementation
    protected void native_subscribe(String topic) {
        native_subscribe(new String[]{topic});
    }

    @Implementation
    protected void native_subscribe(final String[] subscribed) {
        Class<?>[] errorTypes = {String[].class, int.class, String.class};
        call("onSubscribing", new Class<?>[]{String[].class}, (Object) subscribed);
        int[] qos = new int[subscribed.length];
        Arrays.fill(qos, Message.QOS_AT_LEAST_ONCE);
        try {
            mqtt.subscribe(subscribed, qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    topics.addAll(Arrays.asList(subscribed));
                    call("onSubscribed", new Class<?>[]{String[].class}, (Object) subscribed);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    call("onSubscribeError", errorTypes, subscribed, code(e), String.valueOf(e.getMessage()));
                }
            });
        } catch (MqttException | RuntimeException e) {
            call("onSubscribeError", errorTypes, subscribed, code(e), String.valueOf(e.getMessage()));
        }
    }

    @Implementation
    protected void native_unsubscribe(String topic) {
        native_unsubscribe(new String[]{topic});
    }

    @Implementation
    protected void native_unsubscribe(final String[] removed) {
        Class<?>[] errorTypes = {String[].class, int.class, String.class};
        topics.removeAll(Arrays.asList(removed));
        call("onUnsubscribing", new Class<?>[]{String[].class}, (Object) removed);
        try {
            mqtt.unsubscribe(removed, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    call("onUnsubscribed", new Class<?>[]{String[].class}, (Object) removed);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    call("onUnsubscribeError", errorTypes, removed, code(e), String.valueOf(e.getMessage()));
                }
            });
        } catch (MqttException | RuntimeException e) {
            call("onUnsubscribeError", errorTypes, removed, code(e), String.valueOf(e.getMessage()));
        }
    }

    @Implementation
    protected void native_finalize() {
        wanted = false;
        timer.shutdownNow();
        try {
            if (mqtt.isConnected()) {
                mqtt.disconnectForcibly(0, 0);
            }
            mqtt.close(true);
        } catch (MqttException ignored) {
            // Already gone.
        }
    }

    /** One connect try of the given type; the n-th try for the attempt types. */
    private void attempt(final int type, final int n) {
        if (!wanted) {
            return;
        }
        final ConnectionInfo info = new ConnectionInfo();
        info.setType(type);
        info.setAttempts(n);
        info.setMaxAttempts(type == RECONNECT_ATTEMPT ? options.getMaxReconnectAttempts() : options.getMaxConnectAttempts());
        call("onConnecting", new Class<?>[]{ConnectionInfo.class}, info);
        try {
            mqtt.connect(connectOptions(), null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    if (!wanted) {
                        native_disconnect();
                        return;
                    }
                    if (type == RECONNECT_ATTEMPT && options.isResubscribeEnabled() && !topics.isEmpty()) {
                        native_subscribe(topics.toArray(new String[0]));
                    }
                    call("onConnected", new Class<?>[]{ConnectionInfo.class}, info);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    failed(type, n, e);
                }
            });
        } catch (MqttException | RuntimeException e) {
            failed(type, n, e);
        }
    }

    private void failed(int type, int n, Throwable e) {
        log("connect try " + type + "/" + n + " failed: " + e);
        boolean again = type == RECONNECT_ATTEMPT ? options.isReconnectAttemptEnabled() : options.isConnectAttemptEnabled();
        int max = type == RECONNECT_ATTEMPT ? options.getMaxReconnectAttempts() : options.getMaxConnectAttempts();
        if (wanted && again && (max == 0 || n < max)) {
            schedule(type == CONNECT ? CONNECT_ATTEMPT : type, n + 1);
        } else {
            wanted = false;
            call("onConnectError", new Class<?>[]{int.class, String.class}, code(e), String.valueOf(e.getMessage()));
        }
    }

    private void schedule(final int type, final int n) {
        if (!timer.isShutdown()) {
            timer.schedule(() -> attempt(type, n), RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    private MqttConnectOptions connectOptions() {
        MqttConnectOptions o = new MqttConnectOptions();
        o.setCleanSession(options.isCleanSession());
        o.setKeepAliveInterval(options.getKeepAlive());
        o.setConnectionTimeout(options.getConnectionTimeout());
        o.setMaxInflight(Math.max(1, options.getMaxInflight()));
        o.setAutomaticReconnect(false);
        if (username != null) {
            o.setUserName(username);
        }
        if (password != null) {
            o.setPassword(password.toCharArray());
        }
        Message will = options.getWill();
        if (will != null) {
            o.setWill(will.topic, will.payload == null ? new byte[0] : will.payload, will.qos, will.retained);
        }
        return o;
    }

    private void disconnectError(Throwable e) {
        call("onDisconnectError", new Class<?>[]{int.class, String.class}, code(e), String.valueOf(e.getMessage()));
    }

    private static int code(Throwable e) {
        return e instanceof MqttException ? ((MqttException) e).getReasonCode() : -1;
    }

    /** Calls one of WMQClient's private callbacks, as the native library does. */
    private void call(String name, Class<?>[] types, Object... args) {
        log(name + " " + Arrays.deepToString(args));
        try {
            Method method = WMQClient.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(real, args);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("WMQClient." + name, e);
        }
    }

    private void log(String text) {
        if (debug) {
            System.out.println("wmq: " + text);
        }
    }
}
