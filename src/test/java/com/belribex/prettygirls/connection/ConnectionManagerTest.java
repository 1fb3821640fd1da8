/*
 * Exercises the shared ConnectionManager singleton against an in-process MQTT broker run by
 * BrokerStub, with separate Paho clients playing the other party. Three listeners record each
 * callback into a thread-safe list, and each entry is tagged by whether it ran on the main looper.
 * waitFor polls that list until an expected entry appears. setUp and tearDown both clear
 * subscriptions and disconnect, because the singleton carries its state from one test into the
 * next. The tests cover delivery in both directions, a broker outage followed by countdown and
 * resubscription, and a connect attempt while the broker is down.
 */
package com.belribex.prettygirls.connection;

import android.os.Looper;

import com.belribex.im.message.ImMessage;
import com.belribex.prettygirls.StartProgram;
import com.belribex.stub.BrokerStub;
import com.belribex.wmq.Message;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The realtime link against the stand-in broker: messages both ways, the main thread, a lost
 * link and its return.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    /**
     * Matches the inbox listener's "dg/user/inbox/7/" prefix, while the inbox/8 topic published in
     * the first test does not.
     */
    private static final String INBOX = "dg/user/inbox/7/friend/apply";

    /**
     * getInstance hands every test the same object, so anything one test leaves subscribed or
     * connected is still there for the next.
     */
    private final ConnectionManager manager = ConnectionManager.getInstance();
    /** What the listeners saw, each entry marked "main" or "other" by the thread it came on. */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final ConnectionManager.MessageListener inbox = new ConnectionManager.MessageListener() {
        @Override
        public boolean matches(String topic) {
            // The first test publishes to user 8's inbox and asserts that no entry names it, which
            // relies on this prefix rejecting the topic.
            return topic.startsWith("dg/user/inbox/7/");
        }

        @Override
        public void onMessage(String topic, byte[] payload) {
            // An entry reads, for example, main message dg/user/inbox/7/friend/apply {"code":0},
            // which is exactly the string waitFor is given.
            events.add(thread() + " message " + topic + " " + new String(payload, StandardCharsets.UTF_8));
        }
    };
    private final ConnectionManager.ConnectionListener link = new ConnectionManager.ConnectionListener() {
        @Override
        public void onConnected(ImMessage message) {
            // The count is 0 on a first connect, and the outage test waits for a non-zero count to
            // tell the automatic return apart from the first link.
            events.add(thread() + " connected " + message.count);
        }

        @Override
        public void onCountdown(ImMessage message) {
            // The outage test expects countdown 1 to be recorded before countdown 2.
            events.add(thread() + " countdown " + message.count);
        }

        @Override
        public void onDisconnected() {
            events.add(thread() + " disconnected");
        }
    };
    private final ConnectionManager.TopicListener topics = new ConnectionManager.TopicListener() {
        @Override
        public void onTopics(String[] subscribed) {
            // Only this test's own topic: screens of earlier tests may still hold theirs.
            if (java.util.Arrays.asList(subscribed).contains(INBOX)) {
                events.add(thread() + " topics " + INBOX);
            }
        }
    };
    /**
     * Created only when a test needs it; tearDown disconnects it only if it is still connected.
     */
    private MqttClient peer;

    @Before
    public void setUp() throws Exception {
        // Screens tested earlier in the run may have left topics on the shared link.
        manager.clearSubscriptions();
        // Runs before the broker starts, so each test begins with no link and no leftover topics.
        manager.disconnect();
        BrokerStub.start();
        manager.addMessageListener(inbox);
        manager.addConnectionListener(link);
        manager.addTopicListener(topics);
    }

    @After
    public void tearDown() throws Exception {
        // The listeners are removed first, so the singleton keeps no references to this test
        // instance once it ends.
        manager.removeMessageListener(inbox);
        manager.removeConnectionListener(link);
        manager.removeTopicListener(topics);
        manager.clearSubscriptions();
        manager.disconnect();
        if (peer != null && peer.isConnected()) {
            peer.disconnect();
        }
        BrokerStub.stop();
    }

    @Test
    public void messagesTravelBothWaysAndArriveOnTheMainThread() throws Exception {
        // Subscribed before connecting; the topics entry awaited below shows the topic became
        // active once the link came up.
        manager.subscribe(INBOX);
        manager.connect();
        waitFor("main topics " + INBOX);
        assertTrue(events.contains("main connected 0"));
        assertTrue(manager.isConnected());

        peer = peer();
        // A message for user 8 is sent before the INBOX one; the check after the INBOX message
        // arrives shows it produced no entry.
        peer.publish("dg/user/inbox/8/friend/apply", "{\"to\":8}".getBytes(StandardCharsets.UTF_8), 1, false);
        peer.publish(INBOX, "{\"code\":0}".getBytes(StandardCharsets.UTF_8), 1, false);
        waitFor("main message " + INBOX + " {\"code\":0}");
        assertFalse(events.toString().contains("inbox/8"));

        BlockingQueue<MqttMessage> live = new LinkedBlockingQueue<>();
        // The peer subscribes at QoS 2, so the QoS it receives is the one the manager sent with,
        // here 0.
        peer.subscribe("dg/square/#", 2, (topic, message) -> live.add(message));
        manager.send(new Message("dg/square/detail", "{}".getBytes(StandardCharsets.UTF_8), 0, false));
        MqttMessage chat = live.poll(5, TimeUnit.SECONDS);
        assertNotNull(chat);
        assertEquals(0, chat.getQos());
        assertFalse(chat.isRetained());

        // Built field by field, through setQos and the public fields, rather than with the
        // constructor used above.
        Message apply = new Message();
        apply.topic = "dg/friend/apply/7/to/9";
        apply.setQos(1);
        apply.retained = true;
        apply.payload = "{}".getBytes(StandardCharsets.UTF_8);
        // A subscriber from before the send sees when the broker has taken the message in.
        MqttClient witness = peer();
        BlockingQueue<MqttMessage> taken = new LinkedBlockingQueue<>();
        witness.subscribe(apply.topic, 1, (topic, message) -> taken.add(message));
        manager.send(apply);
        waitFor(() -> !taken.isEmpty());
        witness.disconnect();
        // Only a retained message is kept by the broker for later subscribers (Moquette 0.17
        // hands it over without the retain flag, so its arrival is the check).
        BlockingQueue<MqttMessage> later = new LinkedBlockingQueue<>();
        // This subscription is made after the send, so only a message the broker kept can arrive
        // on it.
        peer.subscribe("dg/friend/apply/#", 2, (topic, message) -> later.add(message));
        MqttMessage kept = later.poll(5, TimeUnit.SECONDS);
        assertNotNull(kept);
        // 1 is the lower of the sent QoS 1 and the subscription's QoS 2.
        assertEquals(1, kept.getQos());
        assertArrayEquals(apply.payload, kept.getPayload());
    }

    @Test
    public void aLostLinkCountsDownAndComesBackWithItsSubscriptions() throws Exception {
        manager.subscribe(INBOX);
        manager.connect();
        waitFor("main topics " + INBOX);

        // Stopping the broker drops the manager's link, and the manager must report this and begin
        // counting down on the main thread.
        BrokerStub.stop();
        waitFor("main disconnected");
        assertFalse(manager.isConnected());
        waitFor("main countdown 2");
        assertTrue(events.indexOf("main countdown 1") < events.indexOf("main countdown 2"));

        BrokerStub.start();
        // Only an automatic return has a non-zero count, whereas a first connect reports 0.
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("main connected ") && !e.endsWith(" 0")));
        assertTrue(manager.isConnected());
        // A topics entry after the disconnect shows that INBOX was subscribed again on the new
        // link.
        waitFor(() -> events.lastIndexOf("main topics " + INBOX) > events.indexOf("main disconnected"));

        peer = peer();
        // Delivery after the return proves that the resubscription works end to end.
        peer.publish(INBOX, "{\"code\":1}".getBytes(StandardCharsets.UTF_8), 1, false);
        waitFor("main message " + INBOX + " {\"code\":1}");
    }

    @Test
    public void withTheBrokerDownNothingIsSentAndReconnectLaterJoins() throws Exception {
        BrokerStub.stop();
        manager.connect();
        // the failed try is answered by dropping the client (onConnectError)
        waitFor(() -> client() == null);
        assertFalse(manager.isConnected());
        // Sending while unlinked must not throw, and no disconnected event follows because no link
        // ever came up.
        manager.send(new Message("dg/square/detail", new byte[0], 1, false));
        assertFalse(events.contains("main disconnected"));

        BrokerStub.start();
        // reconnect must build a new client, since the failed connect dropped the old one; it then
        // reports count 0 like a first connect.
        manager.reconnect();
        waitFor("main connected 0");
        assertTrue(manager.isConnected());
    }

    private MqttClient peer() throws Exception {
        // A nanoTime suffix keeps client ids apart, so peer and witness do not knock each other
        // off the broker, which under MQTT closes an older session that has the same id.
        MqttClient client = new MqttClient(BrokerStub.url(), "peer-" + System.nanoTime(), new MemoryPersistence());
        client.connect();
        return client;
    }

    private static String thread() {
        // A thread with no looper gets null from myLooper and is counted as "other".
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
    }

    private void waitFor(String event) throws InterruptedException {
        waitFor(() -> events.contains(event));
        // On failure, the message lists every recorded event.
        assertTrue(event + " in " + events, events.contains(event));
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        try {
            StartProgram.waitFor(condition);
        } catch (AssertionError e) {
            // Wraps a timed-out wait so the failure shows everything the listeners did see.
            throw new AssertionError("waited for: " + events, e);
        }
    }

    /** The manager's link client: made by connect(), dropped when a connect fails. */
    private Object client() {
        try {
            // The private field is looked up by name; if it is renamed, this throws
            // NoSuchFieldException, which is rethrown as an AssertionError.
            Field field = ConnectionManager.class.getDeclaredField("client");
            field.setAccessible(true);
            return field.get(manager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
