/*
 * Stands for the friend part of the game's realtime server (not rebuilt): a Paho client on the
 * broker stand-in (BrokerStub) that answers what the app publishes on the friend topics, keeping
 * the friendships in GameServerStub.State, so the HTTP stand-in's getFriendInfo agrees with it.
 * Started by the tests that use friends and by the start command, after the broker.
 * - dg/friend/apply/{from}/to/{to}: a request. When {to} had already asked {from}, the two become
 *   friends and both inboxes dg/user/inbox/{uid}/friend/apply get {"code":0,"msgType":"agree_friend"};
 *   otherwise the request is kept and both get {"code":0,"msgType":"apply_friend"}; between friends
 *   {from} gets code 1 and a msg. data is {"fromUid","toUid"} each time.
 * - dg/friend/delete/{from}/to/{to}: the friendship ends; dg/user/inbox/{from|to}/friend/delete
 *   get {"code":0,"data":{"fromUid","toUid"}}.
 * - dg/friend/state/{me}/and/{peer}: answered on dg/user/inbox/{me}/friend/state with
 *   {"code":0,"data":{"isFriend":2 or 0}}.
 * - Chat lines need no routing: both users subscribe the pair's session topic
 *   dg/friend/session/{A}/and/{B} (A the uid with the smaller number), the broker carries each line
 *   to the peer and back to the sender (its delivery echo). The router adds the gift lines
 *   (msgType 3) that GameServerStub's sendGift makes, as the game's server does.
 * - dg/friend/session/readed (read receipts) is taken and dropped.
 */
package com.belribex.stub;

import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FriendRouterStub implements MqttCallbackExtended {
    private static final Pattern APPLY = Pattern.compile("dg/friend/apply/([^/]+)/to/([^/]+)");
    private static final Pattern DELETE = Pattern.compile("dg/friend/delete/([^/]+)/to/([^/]+)");
    private static final Pattern STATE = Pattern.compile("dg/friend/state/([^/]+)/and/([^/]+)");
    private static FriendRouterStub router;
    private final MqttClient client;
    private final ExecutorService out = Executors.newSingleThreadExecutor();

    private FriendRouterStub(MqttClient client) {
        this.client = client;
    }

    /** Connects to the broker (BrokerStub must run); a running router is stopped first. */
    public static synchronized void start() throws Exception {
        stop();
        MqttClient client = new MqttClient(BrokerStub.url(), "friend-router-" + System.nanoTime(), new MemoryPersistence());
        router = new FriendRouterStub(client);
        client.setCallback(router);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setMaxReconnectDelay(1000);
        client.connect(options);
        BrokerStub.subscribe(router::subscribe);
    }

    public static synchronized void stop() throws Exception {
        if (router != null) {
            router.out.shutdownNow();
            if (router.client.isConnected()) {
                router.client.disconnectForcibly(500);
            }
            // After a broker restart the client reconnects by itself; while a try is under way it
            // cannot be closed, so it is closed once that try is over.
            for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(50)) {
                try {
                    router.client.close(true);
                    break;
                } catch (MqttException e) {
                    if (e.getReasonCode() != MqttException.REASON_CODE_CONNECT_IN_PROGRESS || System.currentTimeMillis() > end) {
                        throw e;
                    }
                }
            }
            router = null;
        }
    }

    /** Puts a gift line from sender (getFriendInfo.json's userInfo) to to into their chat, if running. */
    static synchronized void giftLine(String from, String to, JsonObject sender, JsonObject gift) {
        if (router == null) {
            return;
        }
        long ts = System.currentTimeMillis();
        JsonObject extra = new JsonObject();
        extra.add("giftName", gift.get("giftName"));
        extra.add("image", gift.get("image"));
        extra.add("thumb", gift.get("thumb"));
        extra.add("popularValue", gift.get("popularValue"));
        extra.addProperty("content", "");
        JsonObject line = new JsonObject();
        line.addProperty("fromUid", from);
        line.addProperty("toUid", to);
        line.addProperty("msgType", "3");
        line.addProperty("msgId", from + to + ts);
        line.addProperty("msgText", "");
        line.add("avatar", sender.get("avatar"));
        line.add("nickname", sender.get("name"));
        line.addProperty("ts", ts);
        line.add("extra", extra);
        router.publish(sessionTopic(from, to), line.toString());
    }

    /** The pair's session topic, the uid with the smaller number first (as the app orders them). */
    static String sessionTopic(String a, String b) {
        return number(a) > number(b) ? "dg/friend/session/" + b + "/and/" + a : "dg/friend/session/" + a + "/and/" + b;
    }

    private static int number(String uid) {
        try {
            return Integer.parseInt(uid.replaceAll("[^\\d]", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void subscribe() throws Exception {
        client.subscribe(new String[]{"dg/friend/apply/+/to/+", "dg/friend/delete/+/to/+", "dg/friend/state/+/and/+",
                "dg/friend/session/readed"}, new int[]{1, 1, 1, 1});
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        if (reconnect) {
            out.execute(() -> {
                try {
                    subscribe();
                } catch (Exception ignored) {
                    // the next reconnect subscribes again
                }
            });
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        Matcher m;
        if ((m = APPLY.matcher(topic)).matches()) {
            apply(m.group(1), m.group(2));
        } else if ((m = DELETE.matcher(topic)).matches()) {
            String from = m.group(1), to = m.group(2);
            synchronized (GameServerStub.State.class) {
                GameServerStub.State.friends.remove(GameServerStub.State.pair(from, to));
                GameServerStub.State.applies.remove(from + ">" + to);
                GameServerStub.State.applies.remove(to + ">" + from);
            }
            String reply = "{\"code\":0,\"msg\":\"\",\"data\":" + users(from, to) + "}";
            publish("dg/user/inbox/" + from + "/friend/delete", reply);
            publish("dg/user/inbox/" + to + "/friend/delete", reply);
        } else if ((m = STATE.matcher(topic)).matches()) {
            boolean friends;
            synchronized (GameServerStub.State.class) {
                friends = GameServerStub.State.friends.contains(GameServerStub.State.pair(m.group(1), m.group(2)));
            }
            publish("dg/user/inbox/" + m.group(1) + "/friend/state",
                    "{\"code\":0,\"msg\":\"\",\"data\":{\"isFriend\":" + (friends ? 2 : 0) + "}}");
        }
    }

    private void apply(String from, String to) {
        String type;
        synchronized (GameServerStub.State.class) {
            if (GameServerStub.State.friends.contains(GameServerStub.State.pair(from, to))) {
                type = null;
            } else if (GameServerStub.State.applies.remove(to + ">" + from)) {
                GameServerStub.State.friends.add(GameServerStub.State.pair(from, to));
                type = "agree_friend";
            } else {
                GameServerStub.State.applies.add(from + ">" + to);
                type = "apply_friend";
            }
        }
        if (type == null) {
            publish("dg/user/inbox/" + from + "/friend/apply",
                    "{\"code\":1,\"msgType\":\"apply_friend\",\"msg\":\"\u4f60\u4eec\u5df2\u7ecf\u662f\u597d\u53cb\u4e86\",\"data\":"
                            + users(from, to) + "}");
            return;
        }
        String reply = "{\"code\":0,\"msgType\":\"" + type + "\",\"msg\":\"\",\"data\":" + users(from, to) + "}";
        publish("dg/user/inbox/" + from + "/friend/apply", reply);
        publish("dg/user/inbox/" + to + "/friend/apply", reply);
    }

    private static String users(String from, String to) {
        return "{\"fromUid\":\"" + from + "\",\"toUid\":\"" + to + "\"}";
    }

    private void publish(final String topic, final String payload) {
        out.execute(() -> {
            try {
                client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
            } catch (Exception ignored) {
                // the link is down: the app sees no answer, as with the real server
            }
        });
    }
}
