/*
 * Stands for the game's realtime (MQTT) server: a Moquette broker on loopback at the address of
 * the app's mq_server_url setting (src/main/res/values/settings.xml), in memory, anonymous
 * clients allowed, no telemetry. Tests and the start command start() it and stop() it.
 */
package com.belribex.stub;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BrokerStub {
    private static Server server;

    private BrokerStub() {
    }

    /** The broker's address as the app's settings give it, e.g. tcp://127.0.0.1:1883. */
    public static String url() throws Exception {
        String settings = new String(Files.readAllBytes(new File("src/main/res/values/settings.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"mq_server_url\"[^>]*>([^<]+)<").matcher(settings);
        if (!m.find()) {
            throw new IllegalStateException("no mq_server_url in settings.xml");
        }
        return m.group(1).trim();
    }

    /** Starts the broker; a running one is stopped first. */
    public static synchronized void start() throws Exception {
        stop();
        URI uri = new URI(url());
        Properties props = new Properties();
        props.setProperty("host", uri.getHost());
        props.setProperty("port", String.valueOf(uri.getPort()));
        props.setProperty("websocket_port", "disabled");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        server = new Server();
        server.startServer(new MemoryConfig(props));
    }

    /** A client's subscribe, as Paho makes it. */
    public interface Subscription {
        void run() throws Exception;
    }

    /**
     * Makes a freshly connected client's subscription hold. Moquette 0.17 counts a link connected
     * only once it sees its CONNACK written, which can be after the client has read it and sent its
     * SUBSCRIBE: the broker then drops the link (Connection lost). A client with automatic reconnect
     * is back within about a second, and the subscribe is made again then (for up to 30 s).
     */
    public static void subscribe(Subscription subscription) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(50)) {
            try {
                subscription.run();
                return;
            } catch (MqttException e) {
                int code = e.getReasonCode();
                if (code != MqttException.REASON_CODE_CONNECTION_LOST && code != MqttException.REASON_CODE_CLIENT_NOT_CONNECTED
                        || System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }
}
