package com.belribex.prettygirls.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belribex.im.message.ImMessage;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.wmq.ConnectionCallback;
import com.belribex.wmq.ConnectionInfo;
import com.belribex.wmq.ConnectionOptions;
import com.belribex.wmq.Message;
import com.belribex.wmq.MessagingCallback;
import com.belribex.wmq.WMQClient;
import com.cameras.prettygirls.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one realtime link: an MQTT-style session over WMQClient that keeps the subscribed
 * topics (each with the count of its holders), renews them on every connect and calls its
 * listeners on the main thread.
 */
public class ConnectionManager {
    private static ConnectionManager instance;

    /** Keep-alive of the link, in seconds; screens also use it as the heartbeat period. */
    public int heartbeatSeconds = 30;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<TopicListener> topicListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> topics = new LinkedHashMap<>();
    private WMQClient client;

    /** A receiver of the messages whose topic it matches. */
    public interface MessageListener {
        boolean matches(String topic);

        void onMessage(String topic, byte[] payload);
    }

    /** Link events: connected (again), a reconnect attempt under way, the link lost. */
    public static abstract class ConnectionListener {
        public void onConnected(ImMessage message) {
        }

        public void onCountdown(ImMessage message) {
        }

        public void onDisconnected() {
        }
    }

    /** Told the topics whose subscription the broker has confirmed. */
    public interface TopicListener {
        void onTopics(String[] topics);
    }

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /** Opens the link unless it is already up or being opened. */
    public synchronized void connect() {
        if (client == null) {
            client = createClient();
            client.connect();
        }
    }

    /** Closes the link and stops any reconnect attempts; the subscriptions are kept for the next connect. */
    public synchronized void disconnect() {
        if (client != null) {
            WMQClient old = client;
            client = null;
            old.setConnectionCallback(null);
            old.setMessagingCallback(null);
            old.disconnect();
        }
    }

    /** Opens a fresh link if the current one is down (the user's token may have changed). */
    public synchronized void reconnect() {
        if (!isConnected()) {
            disconnect();
            connect();
        }
    }

    public synchronized boolean isConnected() {
        return client != null && client.isConnected();
    }

    /** Publishes the message; dropped when the link is down. */
    public synchronized void send(Message message) {
        if (isConnected()) {
            client.publish(message);
        }
    }

    /** Holds the topic once more; subscribes now if the link is up, and again on every (re)connect. */
    public synchronized void subscribe(String topic) {
        if (topic != null && topics.merge(topic, 1, Integer::sum) == 1 && isConnected()) {
            client.subscribe(new String[]{topic});
        }
    }

    /** Lets go of the topic once; it is unsubscribed when its last holder lets go. */
    public synchronized void unsubscribe(String topic) {
        Integer held = topics.get(topic);
        if (held != null && held > 1) {
            topics.put(topic, held - 1);
        } else if (topics.remove(topic) != null && isConnected()) {
            client.unsubscribe(new String[]{topic});
        }
    }

    public synchronized void clearSubscriptions() {
        if (!topics.isEmpty() && isConnected()) {
            client.unsubscribe(topics.keySet().toArray(new String[0]));
        }
        topics.clear();
    }

    /**
     * The server's clock in milliseconds, or 0 while it is unknown; the link carries no clock
     * (MQTT has none), so callers fall back to the device's.
     */
    public long getServerTime() {
        return 0L;
    }

    public void addMessageListener(MessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void addTopicListener(TopicListener listener) {
        if (!topicListeners.contains(listener)) {
            topicListeners.add(listener);
        }
    }

    public void removeTopicListener(TopicListener listener) {
        topicListeners.remove(listener);
    }

    private WMQClient createClient() {
        Context context = PrettyGirlsApplication.instance;
        String token = UserPrefs.getToken(context);
        String clientId = PrettyGirlsApplication.getDeviceInfo().userDeviceId;
        if (TextUtils.isEmpty(clientId)) {
            clientId = TextUtils.isEmpty(token) ? "pg-" + System.nanoTime() : token;
        }
        WMQClient wmq = new WMQClient(context.getString(R.string.mq_server_url), clientId,
                TextUtils.isEmpty(token) ? null : token, TextUtils.isEmpty(token) ? null : token);
        ConnectionOptions options = new ConnectionOptions();
        options.setKeepAlive(heartbeatSeconds);
        options.setReconnectAttemptEnabled(true);
        wmq.setConnectionOptions(options);
        wmq.setConnectionCallback(new LinkCallback());
        wmq.setMessagingCallback(new TopicCallback());
        return wmq;
    }

    /** Runs the action on the main thread if the event came from the current client. */
    private void post(final WMQClient source, final Runnable action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (source == client) {
                    action.run();
                }
            }
        });
    }

    private class LinkCallback implements ConnectionCallback {
        @Override
        public void onConnected(final WMQClient wmq, final ConnectionInfo info) {
            post(wmq, new Runnable() {
                @Override
                public void run() {
                    synchronized (ConnectionManager.this) {
                        if (!topics.isEmpty()) {
                            wmq.subscribe(topics.keySet().toArray(new String[0]));
                        }
                    }
                    ImMessage message = new ImMessage(info == null ? 0 : info.attempts);
                    for (ConnectionListener listener : connectionListeners) {
                        listener.onConnected(message);
                    }
                }
            });
        }

        @Override
        public void onConnecting(WMQClient wmq, final ConnectionInfo info) {
            if (info == null || info.type == 0) {
                return;
            }
            post(wmq, new Runnable() {
                @Override
                public void run() {
                    ImMessage message = new ImMessage(info.attempts);
                    for (ConnectionListener listener : connectionListeners) {
                        listener.onCountdown(message);
                    }
                }
            });
        }

        @Override
        public void onDisconnected(WMQClient wmq, Throwable error) {
            post(wmq, new Runnable() {
                @Override
                public void run() {
                    for (ConnectionListener listener : connectionListeners) {
                        listener.onDisconnected();
                    }
                }
            });
        }

        @Override
        public void onConnectError(final WMQClient wmq, Throwable error) {
            // The connect failed (or the retries ran out): the next connect() starts afresh.
            post(wmq, new Runnable() {
                @Override
                public void run() {
                    synchronized (ConnectionManager.this) {
                        client = null;
                    }
                }
            });
        }

        @Override
        public void onDisconnectError(WMQClient wmq, Throwable error) {
        }

        @Override
        public void onDisconnecting(WMQClient wmq) {
        }
    }

    private class TopicCallback implements MessagingCallback {
        @Override
        public void onReceived(WMQClient wmq, final Message message) {
            post(wmq, new Runnable() {
                @Override
                public void run() {
                    for (MessageListener listener : messageListeners) {
                        if (listener.matches(message.topic)) {
                            listener.onMessage(message.topic, message.payload);
                        }
                    }
                }
            });
        }

        @Override
        public void onSubscribed(WMQClient wmq, final String[] subscribed) {
            post(wmq, new Runnable() {
                @Override
                public void run() {
                    for (TopicListener listener : topicListeners) {
                        listener.onTopics(subscribed);
                    }
                }
            });
        }

        @Override
        public void onPublishError(WMQClient wmq, Message message, Throwable error) {
        }

        @Override
        public void onPublished(WMQClient wmq, Message message) {
        }

        @Override
        public void onPublishing(WMQClient wmq, Message message) {
        }

        @Override
        public void onSubscribeError(WMQClient wmq, String[] topics, Throwable error) {
        }

        @Override
        public void onSubscribing(WMQClient wmq, String[] topics) {
        }

        @Override
        public void onUnsubscribeError(WMQClient wmq, String[] topics, Throwable error) {
        }

        @Override
        public void onUnsubscribed(WMQClient wmq, String[] topics) {
        }

        @Override
        public void onUnsubscribing(WMQClient wmq, String[] topics) {
        }
    }
}
