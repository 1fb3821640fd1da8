/*
 * Stand-in for the game's server (not rebuilt): a small HTTPS server on this machine's loopback,
 * port 443, that answers every host in stubs/hosts. It checks each request's appId and signature
 * against stubs/keys.properties and answers {"code":"0","msg":"ok","data":...} with the data file
 * named like the endpoint (stubs/data/getDressup.json for .../getDressup.php), or an error code.
 */
package com.belribex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServerStub implements HttpHandler {
    public static final File DATA = new File("stubs/data");
    private static final char[] PASSWORD = "stubstub".toCharArray();
    private static HttpsServer server;
    /** The requests answered since the last start. */
    public static final AtomicInteger SERVED = new AtomicInteger();

    private final File dataDir;
    private final Properties keys = new Properties();

    private GameServerStub(File dataDir) throws IOException {
        this.dataDir = dataDir;
        try (InputStream in = new FileInputStream("stubs/keys.properties")) {
            keys.load(in);
        }
    }

    /** Starts the stand-in, serving the files of dataDir; a running one is stopped first. */
    public static synchronized void start(File dataDir) throws Exception {
        stop();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub/keystore.p12")) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new GameServerStub(dataDir));
        SERVED.set(0);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body;
        try {
            String query = exchange.getRequestURI().getRawQuery();
            if ("POST".equals(exchange.getRequestMethod())) {
                query = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            }
            body = answer(exchange.getRequestURI().getPath(), parse(query));
        } catch (Exception e) {
            body = "{\"code\":\"500\",\"msg\":\"" + e + "\"}";
        }
        int status = body == null ? 404 : 200;
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        SERVED.incrementAndGet();
    }

    /** The reply to an endpoint, or null where no data file serves it. */
    private String answer(String path, Map<String, String> params) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        File file = new File(dataDir, name + ".json");
        if (name.isEmpty() || !file.isFile()) {
            return null;
        }
        String appId = params.get("appId");
        String secret = appId == null ? null : keys.getProperty(appId);
        if (secret == null) {
            return "{\"code\":\"1001\",\"msg\":\"unknown appId\"}";
        }
        String ts = params.get("ts");
        if (ts == null || !md5(appId + ts + secret).equals(params.get("sign"))) {
            return "{\"code\":\"1002\",\"msg\":\"bad sign\"}";
        }
        String data = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        return "{\"code\":\"0\",\"msg\":\"ok\",\"data\":" + data + "}";
    }

    private static Map<String, String> parse(String query) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
