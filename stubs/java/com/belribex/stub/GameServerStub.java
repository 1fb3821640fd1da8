/*
 * Stand-in for the game's server (not rebuilt): a small HTTPS server on this machine's loopback,
 * port 443, that answers every host in stubs/hosts. It checks each request's appId and signature
 * against stubs/keys.properties and answers {"code":"0","msg":"ok","data":...} with the data file
 * named like the endpoint (stubs/data/getDressup.json for .../getDressup.php), or an error code.
 * GET /images/<name>.png serves stubs/data/images, GET /files/<name> stubs/data/files.
 *
 * It keeps, for the run, what the game's server keeps per user (State): the diamond, fish and
 * lottery-draw balances, bought products, opened challenge tips and won prizes. Its rules, plain
 * on purpose:
 * - payWithDiamond (productId, price): refused with 1003 when the diamonds don't cover price;
 *   otherwise the price is taken and the product is owned. confirmPay (productId): the product is
 *   owned (the client calls it only after the payment app answered paid). Owning "fish10" adds 10
 *   fish, "lottery_1" / "lottery_5" one / five draws. getDiamond: the diamond balance.
 * - getDressup (packageIds): the catalog; an item of a package (getPackageList.json) is listed
 *   only when the package is owned or named in packageIds; won prizes join their categories.
 *   getPackageList marks owned packages unlocked; getUserInfo (packageIds) answers those plus the
 *   owned ones; getUnlockDressupList lists free and owned packages; getRewardDressupList the prizes.
 * - getFishProps: the fish products of fishProducts.json and the fish balance.
 * - getChallengeTips / unlockChallengeTips (challengeId, tipsId): the tips of challenges.json; a
 *   locked tip's text is withheld; opening one costs its price in fish (1004 when short).
 * - challenge (challengeId, dressupJson): passed when the outfit holds every item the challenge
 *   requires (challenges.json); a pass wins its prizes.
 * - getLotteryInfo / lotteryDraw (num): the draws left; a draw of num spends num draws (1006 when
 *   short) and wins the next num prizes of lotteryDraw.json's pool, in turn.
 * - feedback (content, deviceInfo): accepted and kept nowhere but RECEIVED, which holds the
 *   parameters each endpoint last accepted, for the tests to read.
 * - getSquareInfo (type): the square's gate of getSquareInfo.json; while State.squareClosed is set
 *   its serverStatus is "2" with State.squareToast and a notice. getSquareChatInfo: the file.
 * - getSquareTask: the tasks of getSquareTask.json, isGet "1" on those claimed this run.
 *   getSquareTaskReward (taskId): claims the task's rewards (getSquareTaskReward.json, by taskId):
 *   1008 for an unknown task, 1007 when claimed before, 1009 when it is neither complete
 *   (currentNum < totalNum) nor of rewardType "1"; a diamond reward (dressupResType "6") adds its
 *   rewardNum to the diamond balance.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
    /** The parameters each endpoint (by name, e.g. "feedback") last accepted since the last start. */
    public static final Map<String, Map<String, String>> RECEIVED = new java.util.concurrent.ConcurrentHashMap<>();

    /** What the server keeps per user, for the run; a test may set the balances before acting. */
    public static final class State {
        public static int diamonds = 100;
        public static int fish = 10;
        public static int draws = 1;
        public static int drawn;
        public static final Set<String> owned = new HashSet<>();
        public static final Set<String> openedTips = new HashSet<>();
        public static final List<JsonObject> prizes = new java.util.ArrayList<>();
        public static boolean squareClosed;
        public static String squareToast = "1";
        public static final Set<String> claimedTasks = new HashSet<>();

        public static synchronized void reset() {
            diamonds = 100;
            fish = 10;
            draws = 1;
            drawn = 0;
            owned.clear();
            openedTips.clear();
            prizes.clear();
            squareClosed = false;
            squareToast = "1";
            claimedTasks.clear();
        }
    }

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
        RECEIVED.clear();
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
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/") || path.startsWith("/files/")) {
                sendImage(exchange, new File(dataDir, path.substring(1)));
                return;
            }
            body = answer(path, parse(query));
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
        boolean kept = STATEFUL.contains(name);
        if (name.isEmpty() || !kept && !file.isFile()) {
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
        RECEIVED.put(name, params);
        if (kept) {
            synchronized (State.class) {
                return stateful(name, params);
            }
        }
        String data = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        return ok(data);
    }

    private static final Set<String> STATEFUL = new HashSet<>(java.util.Arrays.asList("payWithDiamond",
            "confirmPay", "getFishProps", "getChallengeTips", "unlockChallengeTips", "challenge", "getDressup",
            "getPackageList", "getUserInfo", "getUnlockDressupList", "getRewardDressupList", "getLotteryInfo",
            "lotteryDraw", "getDiamond", "getSquareInfo", "getSquareTask", "getSquareTaskReward"));

    private static String ok(String data) {
        return "{\"code\":\"0\",\"msg\":\"ok\",\"data\":" + data + "}";
    }

    private static String refuse(String code, String msg) {
        return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
    }

    private JsonElement read(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, file).toPath()),
                StandardCharsets.UTF_8));
    }

    private static void own(String productId) {
        State.owned.add(productId);
        if ("fish10".equals(productId)) {
            State.fish += 10;
        } else if (productId != null && productId.startsWith("lottery_")) {
            State.draws += Integer.parseInt(productId.substring("lottery_".length()));
        }
    }

    /** The packages of getPackageList.json, each marked unlocked when owned. */
    private JsonArray packages() throws IOException {
        JsonArray list = read("getPackageList.json").getAsJsonArray();
        for (JsonElement p : list) {
            JsonObject pack = p.getAsJsonObject();
            if (State.owned.contains(pack.get("productId").getAsString())) {
                pack.addProperty("isUnlock", "1");
            }
        }
        return list;
    }

    /** Owned packages' ids, and those of packageIds. */
    private Set<String> unlockedPackages(String packageIds) throws IOException {
        Set<String> ids = new HashSet<>(java.util.Arrays.asList((packageIds == null ? "" : packageIds).split(",")));
        for (JsonElement p : packages()) {
            if ("1".equals(p.getAsJsonObject().get("isUnlock").getAsString())) {
                ids.add(p.getAsJsonObject().get("packageId").getAsString());
            }
        }
        ids.remove("");
        return ids;
    }

    private String stateful(String name, Map<String, String> params) throws IOException {
        String productId = params.get("productId");
        JsonObject challenge = name.contains("hallenge") && params.get("challengeId") != null
                ? read("challenges.json").getAsJsonObject().getAsJsonObject(params.get("challengeId")) : null;
        switch (name) {
            case "payWithDiamond":
                int price = Integer.parseInt(params.get("price"));
                if (State.diamonds < price) {
                    return refuse("1003", "not enough diamonds");
                }
                State.diamonds -= price;
                own(productId);
                return ok("{\"diamond\":\"" + State.diamonds + "\"}");
            case "getDiamond":
                return ok("{\"diamond\":\"" + State.diamonds + "\"}");
            case "getSquareInfo": {
                JsonObject square = read("getSquareInfo.json").getAsJsonObject();
                if (State.squareClosed) {
                    JsonObject info = square.getAsJsonObject("serverInfo");
                    info.addProperty("serverStatus", "2");
                    info.addProperty("toast", State.squareToast);
                    info.addProperty("content", "\u5e7f\u573a\u7ef4\u62a4\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u6765");
                }
                return ok(square.toString());
            }
            case "getSquareTask": {
                JsonArray tasks = read("getSquareTask.json").getAsJsonArray();
                for (JsonElement t : tasks) {
                    JsonObject task = t.getAsJsonObject();
                    if (State.claimedTasks.contains(task.get("taskId").getAsString())) {
                        task.addProperty("isGet", "1");
                    }
                }
                return ok(tasks.toString());
            }
            case "getSquareTaskReward": {
                String taskId = params.get("taskId");
                for (JsonElement t : read("getSquareTask.json").getAsJsonArray()) {
                    JsonObject task = t.getAsJsonObject();
                    if (!task.get("taskId").getAsString().equals(taskId)) {
                        continue;
                    }
                    if (State.claimedTasks.contains(taskId)) {
                        return refuse("1007", "\u5956\u52b1\u5df2\u9886\u53d6");
                    }
                    if (task.get("currentNum").getAsInt() < task.get("totalNum").getAsInt()
                            && !"1".equals(task.get("rewardType").getAsString())) {
                        return refuse("1009", "\u4efb\u52a1\u672a\u5b8c\u6210");
                    }
                    State.claimedTasks.add(taskId);
                    JsonArray rewards = read("getSquareTaskReward.json").getAsJsonObject().getAsJsonArray(taskId);
                    for (JsonElement r : rewards) {
                        if ("6".equals(r.getAsJsonObject().get("dressupResType").getAsString())) {
                            State.diamonds += r.getAsJsonObject().get("rewardNum").getAsInt();
                        }
                    }
                    return ok("{\"thumbList\":" + rewards + "}");
                }
                return refuse("1008", "no such task");
            }
            case "confirmPay":
                own(productId);
                return ok("{}");
            case "getFishProps":
                return ok("{\"productList\":" + read("fishProducts.json") + ",\"propsDetail\":{\"propsNum\":\""
                        + State.fish + "\"}}");
            case "getChallengeTips": {
                JsonArray tips = new JsonArray();
                for (JsonElement tip : challenge.getAsJsonArray("tips")) {
                    tips.add(tipState(params.get("challengeId"), tip.getAsJsonObject()));
                }
                return ok(tips.toString());
            }
            case "unlockChallengeTips":
                for (JsonElement tip : challenge.getAsJsonArray("tips")) {
                    JsonObject t = tip.getAsJsonObject();
                    if (t.get("tipsId").getAsString().equals(params.get("tipsId"))) {
                        int cost = t.get("price").getAsInt();
                        String key = params.get("challengeId") + "/" + params.get("tipsId");
                        if (!State.openedTips.contains(key)) {
                            if (State.fish < cost) {
                                return refuse("1004", "not enough fish");
                            }
                            State.fish -= cost;
                            State.openedTips.add(key);
                        }
                        return ok(tipState(params.get("challengeId"), t).toString());
                    }
                }
                return refuse("1005", "no such tip");
            case "challenge": {
                Set<String> worn = new HashSet<>();
                for (Map<String, String> item : new Gson().<List<Map<String, String>>>fromJson(params.get("dressupJson"),
                        new com.google.gson.reflect.TypeToken<List<Map<String, String>>>() {
                        }.getType())) {
                    worn.add(item.get("categoryId") + "/" + item.get("dressupId"));
                }
                boolean pass = true;
                for (JsonElement need : challenge.getAsJsonArray("required")) {
                    JsonObject n = need.getAsJsonObject();
                    pass &= worn.contains(n.get("categoryId").getAsString() + "/" + n.get("dressupId").getAsString());
                }
                JsonArray prizes = new JsonArray();
                if (pass) {
                    prizes = challenge.getAsJsonArray("prizes");
                    for (JsonElement prize : prizes) {
                        State.prizes.add(prize.getAsJsonObject());
                    }
                }
                return "{\"code\":\"0\",\"msg\":\"ok\",\"data\":{\"isSuccess\":\"" + (pass ? "1" : "0")
                        + "\",\"prizeList\":" + prizes + "}}";
            }
            case "getPackageList":
                return ok(packages().toString());
            case "getUserInfo": {
                JsonObject user = new JsonObject();
                user.addProperty("packageIds", String.join(",", unlockedPackages(params.get("packageIds"))));
                return ok(user.toString());
            }
            case "getUnlockDressupList": {
                JsonArray list = new JsonArray();
                for (JsonElement p : packages()) {
                    JsonObject pack = p.getAsJsonObject();
                    if ("1".equals(pack.get("unlockType").getAsString()) || "1".equals(pack.get("isUnlock").getAsString())) {
                        list.add(pack);
                    }
                }
                return ok("{\"isNew\":\"0\",\"dressupList\":" + list + "}");
            }
            case "getRewardDressupList": {
                JsonArray list = new JsonArray();
                for (JsonObject prize : State.prizes) {
                    JsonObject entry = new JsonObject();
                    entry.add("categoryId", prize.get("categoryId"));
                    entry.add("dressupId", prize.getAsJsonObject("item").get("dressupId"));
                    entry.add("thumb", prize.get("thumb"));
                    list.add(entry);
                }
                return ok("{\"isNew\":\"0\",\"dressupList\":" + list + "}");
            }
            case "getLotteryInfo": {
                JsonObject info = read("getLotteryInfo.json").getAsJsonObject();
                info.add("lotteryDetail", drawState());
                return ok(info.toString());
            }
            case "lotteryDraw": {
                int num = Integer.parseInt(params.get("num"));
                if (State.draws < num) {
                    return refuse("1006", "no draws left");
                }
                State.draws -= num;
                JsonArray pool = read("lotteryDraw.json").getAsJsonArray();
                JsonArray won = new JsonArray();
                for (int i = 0; i < num; i++) {
                    JsonObject prize = pool.get(State.drawn++ % pool.size()).getAsJsonObject();
                    State.prizes.add(prize);
                    won.add(prize);
                }
                JsonObject result = new JsonObject();
                result.add("lotteryDetail", drawState());
                result.add("prizeList", won);
                return ok(result.toString());
            }
            default: { // getDressup
                Set<String> unlocked = unlockedPackages(params.get("packageIds"));
                Set<String> withheld = new HashSet<>();
                for (JsonElement p : packages()) {
                    JsonObject pack = p.getAsJsonObject();
                    if (!unlocked.contains(pack.get("packageId").getAsString())) {
                        for (JsonElement item : pack.getAsJsonArray("dressupJson")) {
                            withheld.add(item.getAsJsonObject().get("dressupId").getAsString());
                        }
                    }
                }
                JsonArray catalog = read("getDressup.json").getAsJsonArray();
                for (JsonElement category : catalog) {
                    JsonObject c = category.getAsJsonObject();
                    JsonArray items = new JsonArray();
                    for (JsonElement item : c.getAsJsonArray("dressupList")) {
                        if (!withheld.contains(item.getAsJsonObject().get("dressupId").getAsString())) {
                            items.add(item);
                        }
                    }
                    for (JsonObject prize : State.prizes) {
                        if (c.get("categoryId").getAsString().equals(prize.get("categoryId").getAsString())) {
                            items.add(prize.get("item"));
                        }
                    }
                    c.add("dressupList", items);
                }
                return ok(catalog.toString());
            }
        }
    }

    private static JsonObject drawState() {
        JsonObject detail = new JsonObject();
        detail.addProperty("lotteryNum", State.draws);
        detail.addProperty("tip", State.draws > 0 ? "\u514d\u8d39" : "");
        return detail;
    }

    private static JsonObject tipState(String challengeId, JsonObject tip) {
        JsonObject copy = tip.deepCopy();
        boolean open = State.openedTips.contains(challengeId + "/" + tip.get("tipsId").getAsString());
        copy.addProperty("isUnlock", open ? "1" : "0");
        if (!open) {
            copy.addProperty("content", "");
        }
        return copy;
    }

    private static void sendImage(HttpExchange exchange, File file) throws IOException {
        byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        SERVED.incrementAndGet();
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
