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
 *   getPackageList (categoryId) lists the packages of that store category (their categoryId),
 *   owned ones marked unlocked; getUserInfo (packageIds) answers those plus the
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
 * - getUserProfile: getUserProfile.json with the run's changes. updateUserProfile (type, value):
 *   1 name (refused with 1007 when nameNum is 0, else nameNum goes down by one), 2 avatar,
 *   3 birthday (refused with 1008 when birthdayNum is 0, else it goes down by one), 4 signature.
 *   bindNickname (nickname): the name of a nameless profile. uploadAvatar (image, base64): the
 *   picture is kept for the run and served as /images/upload_<n>.png, the address it answers.
 * - getSceneCards: the person and room cards of sceneCards.json, a card unlocked when its product
 *   is owned (bought with payWithDiamond).
 * - The community, as the signed-in user (every token is the user of getUserProfile.json): the
 *   posts start as communityPosts.json (newest first), the other users are communityUsers.json.
 *   getCommunityList (page, size) and getUserMoments (userId, page, size) page them, each marked
 *   isLiked when the user liked it; getCommunityUserInfo (userId) is that user and their
 *   friendStatus (from State, as getFriendInfo's); getLikeList (communityId) the likers, each with
 *   theirs; likeCommunity / unlikeCommunity (communityId) add or take the user's like (2003 when
 *   already liked, 2004 when not liked);
 *   uploadPost (image, content) publishes the user's post first in the list, refused with 2001
 *   when it has neither text nor picture and 2002 when its text weighs over 1000 (a Chinese
 *   character 4, another full-width one 2, the rest 1); uploadImage (image, base64) keeps the
 *   picture, served at /images/uploads/<name>; getCommunityDetail (communityId) is a post with its
 *   comments, addComment (communityId, content) adds the user's; deleteCommunity (communityId)
 *   deletes one of the user's posts (2005 for another's); getMessages (page, size) pages
 *   communityMessages.json. getFriendList, getCommunityMaterials and the four rankings are plain
 *   data files.
 * - Friends (the signed-in user is State.ME, getUserProfile.json's uid): getFriendInfo (uid) answers
 *   getFriendInfo.json's user with friendStatus 2 (friends), 1 (ME asked them) or 0, and the
 *   popularity gifts added; an unknown uid gives 1008. Requests and friendships are made and ended
 *   over the realtime link (FriendRouterStub keeps them in State.applies / State.friends).
 *   getServerInfo: serverStatus "2" (closed, a dialog) while State.friendServerClosed.
 * - Gifts: getGiftList.json is on sale; sendGift (toUid, giftId) is refused with 1003 when the
 *   diamonds don't cover its price, otherwise takes them, adds its popularValue to the receiver
 *   and, when FriendRouterStub runs, puts a gift line (msgType 3) in the two users' chat.
 *   getGiftAccepts: getGiftAccepts.json's and the sent gifts received by ME, newest first;
 *   getGiftGroups: the same counted per gift; getGiftHasNotRead: "1" until readGifts.
 * - Mail (getMailList.json): getMailList lists the mails not deleted with their read and claimed
 *   state; getMailDetail (emailId) opens one (it becomes read); receiveMail (emailIds) grants each
 *   listed mail's reward diamonds once (1007 when nothing is left to claim) and answers the granted
 *   thumbList; deleteMail (emailIds, type) deletes the listed mails (type "1"; 1009 while one still
 *   holds its reward) or every read mail with nothing to claim (type "2").
 * - Diamonds are bought with money only: owning "diamond_N" (confirmPay) adds N diamonds, and
 *   payWithDiamond refuses a "diamond_" product with 1007. getShopData: getShopData.json.
 * - The auction (auction.json): getAuctionInfo answers its info at State.auctionStage (the file's
 *   stage while that is -1); bid (diamond) takes diamond from the balance into the user's stake
 *   (1003 when short, 1008 outside stage 2); getMyDiamondInfo: the stake and the average of all
 *   stakes; getRankInfo: the file's bidders and the user ("me", by stake) by stake, the user's place,
 *   and rewardStatus (stages 3-4: 1 within rewardPlaces, 2 once claimed; else 0); claimReward:
 *   claims it (1009 when there is nothing to claim), adding the furniture auction.json's
 *   placeRewards name for the user's place (first place first) to State.roomRewards.
 * - The room centre (roomFurniture.json): getRoomDressupList lists the furniture packages that are
 *   free (unlockType "1") or owned (their productId); getRoomRewardList the State.roomRewards.
 * - getPayConfig: getPayConfig.json, or State.paySwitch's switches when a test sets them.
 * - Rooms (getRoomList.json): a room is the user's when the file marks it so or its productId is
 *   owned (bought with payWithDiamond). saveRoom (sceneId, dressupJson, image): the layout is kept for
 *   that room (1007 when the room is not the user's) and getRoomList answers it from then on;
 *   uploadRoomImage (fileName, file) answers the path the preview is kept at.
 * - Room furniture (getRoomDressup.json, getRoomPackage.json): an item or package is usable
 *   (isUnlock "1") when it is free (unlockType "1"), its productId is owned, it was shared
 *   (unlockRoomDressup (id) with its id or its package's), or, for an item, a usable package holds
 *   it, or it is a won reward (State.roomRewards); a reward item (unlockType "4") is listed only once
 *   won. getRoomPackage (categoryId) lists that category's entries; getRoomCategory the categories.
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
        /** The profile fields changed in the run (over getUserProfile.json). */
        public static final JsonObject profile = new JsonObject();
        /** Uploaded pictures, by the file name they are served under. */
        public static final Map<String, byte[]> uploads = new HashMap<>();
        /** The community's posts, newest first (null until first asked: communityPosts.json). */
        public static List<JsonObject> posts;
        /** Posts published in this run. */
        public static int published;
        /** The signed-in user the stand-in serves. */
        public static final String ME = "u1001";
        /** Friendships as "a|b" (a sorts first) and pending requests as "from>to". */
        public static final Set<String> friends = new HashSet<>();
        public static final Set<String> applies = new HashSet<>();
        /** Popularity gained from gifts, by uid, and the gifts sent (sendUid, toUid, the gift). */
        public static final Map<String, Integer> popularity = new HashMap<>();
        public static final List<JsonObject> gifts = new java.util.ArrayList<>();
        public static boolean giftsRead;
        public static boolean friendServerClosed;
        public static final Set<String> mailsRead = new HashSet<>();
        public static final Set<String> mailsClaimed = new HashSet<>();
        public static final Set<String> mailsDeleted = new HashSet<>();

        public static String pair(String a, String b) {
            return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
        }
        /** The auction: its stage (-1: auction.json's), the user's stake, whether the reward was claimed. */
        public static int auctionStage = -1;
        public static int stake;
        public static boolean rewardClaimed;
        /** Furniture won as rewards ({dressupId, thumb, name}), the room centre's second tab. */
        public static final List<JsonObject> roomRewards = new java.util.ArrayList<>();
        /** The pay switches getPayConfig answers ({alipay, qqPay, wechatPay}); null: getPayConfig.json's. */
        public static JsonObject paySwitch;
        /** Saved room layouts (the dressupJson saveRoom took) and previews, by room id; shared room items. */
        public static final Map<String, JsonElement> rooms = new HashMap<>();
        public static final Map<String, String> roomPreviews = new HashMap<>();
        public static final Set<String> shared = new HashSet<>();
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
            for (String key : new java.util.ArrayList<>(profile.keySet())) {
                profile.remove(key);
            }
            uploads.clear();
            posts = null;
            published = 0;
            friends.clear();
            applies.clear();
            popularity.clear();
            gifts.clear();
            giftsRead = false;
            friendServerClosed = false;
            mailsRead.clear();
            mailsClaimed.clear();
            mailsDeleted.clear();
            auctionStage = -1;
            stake = 0;
            rewardClaimed = false;
            roomRewards.clear();
            paySwitch = null;
            rooms.clear();
            roomPreviews.clear();
            shared.clear();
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
            if (path.startsWith("/images/uploads/")) {
                sendBytes(exchange, State.uploads.get(path.substring("/images/uploads/".length())));
                return;
            }
            if (path.startsWith("/images/") || path.startsWith("/files/")) {
                byte[] uploaded;
                synchronized (State.class) {
                    uploaded = State.uploads.get(path.substring(path.lastIndexOf('/') + 1));
                }
                if (uploaded != null) {
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                    exchange.sendResponseHeaders(200, uploaded.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(uploaded);
                    }
                    SERVED.incrementAndGet();
                    return;
                }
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
        if ("getPayConfig".equals(name) && State.paySwitch != null) {
            return ok("{\"paySwitch\":" + State.paySwitch + "}");
        }
        String data = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        return ok(data);
    }

    private static final Set<String> STATEFUL = new HashSet<>(java.util.Arrays.asList("payWithDiamond",
            "confirmPay", "getFishProps", "getChallengeTips", "unlockChallengeTips", "challenge", "getDressup",
            "getPackageList", "getUserInfo", "getUnlockDressupList", "getRewardDressupList", "getLotteryInfo",
            "lotteryDraw", "getDiamond", "getUserProfile", "updateUserProfile", "bindNickname", "uploadAvatar",
            "getSceneCards",
            "getCommunityList", "getUserMoments", "getCommunityUserInfo", "getLikeList",
            "likeCommunity", "unlikeCommunity", "uploadPost", "uploadImage", "getCommunityDetail", "addComment",
            "deleteCommunity", "getMessages",
            "getFriendInfo", "getServerInfo", "sendGift", "getGiftAccepts",
            "getGiftGroups", "getGiftHasNotRead", "readGifts", "getMailList", "getMailDetail", "receiveMail",
            "deleteMail"));

    static {
        STATEFUL.addAll(java.util.Arrays.asList("getAuctionInfo", "bid", "getMyDiamondInfo", "getRankInfo",
                "claimReward", "getRoomDressupList", "getRoomRewardList"));
    }

    static {
        STATEFUL.addAll(java.util.Arrays.asList("getRoomList", "saveRoom", "uploadRoomImage", "getRoomDressup",
                "getRoomPackage", "unlockRoomDressup"));
    }

    static {
        STATEFUL.addAll(java.util.Arrays.asList("getSquareInfo", "getSquareTask", "getSquareTaskReward"));
    }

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
        } else if (productId != null && productId.startsWith("diamond_")) {
            State.diamonds += Integer.parseInt(productId.substring("diamond_".length()));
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

    /** The entries of list whose categoryId is the given one. */
    private static JsonArray inCategory(JsonArray list, String categoryId) {
        JsonArray in = new JsonArray();
        for (JsonElement p : list) {
            if (p.getAsJsonObject().get("categoryId").getAsString().equals(categoryId)) {
                in.add(p);
            }
        }
        return in;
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
        if (COMMUNITY.contains(name)) {
            return community(name, params);
        }
        String productId = params.get("productId");
        JsonObject challenge = name.contains("hallenge") && params.get("challengeId") != null
                ? read("challenges.json").getAsJsonObject().getAsJsonObject(params.get("challengeId")) : null;
        if (name.contains("Room") && !"getRoomDressupList".equals(name) && !"getRoomRewardList".equals(name)) {
            return room(name, params);
        }
        switch (name) {
            case "payWithDiamond":
                if (productId != null && productId.startsWith("diamond_")) {
                    return refuse("1007", "diamonds are bought with money");
                }
                int price = Integer.parseInt(params.get("price"));
                if (State.diamonds < price) {
                    return refuse("1003", "not enough diamonds");
                }
                State.diamonds -= price;
                own(productId);
                return ok("{\"diamond\":\"" + State.diamonds + "\"}");
            case "getDiamond":
                return ok("{\"diamond\":\"" + State.diamonds + "\"}");
            case "getUserProfile":
                return ok(profile().toString());
            case "updateUserProfile": {
                JsonObject user = profile();
                String value = params.get("value");
                switch (params.get("type")) {
                    case "1":
                        if (user.get("nameNum").getAsInt() <= 0) {
                            return refuse("1007", "no renames left");
                        }
                        State.profile.addProperty("name", value);
                        State.profile.addProperty("nameNum", user.get("nameNum").getAsInt() - 1);
                        break;
                    case "2":
                        State.profile.addProperty("avatar", value);
                        break;
                    case "3":
                        if (user.get("birthdayNum").getAsInt() <= 0) {
                            return refuse("1008", "no birthday changes left");
                        }
                        State.profile.addProperty("birthday", value);
                        State.profile.addProperty("birthdayNum", user.get("birthdayNum").getAsInt() - 1);
                        break;
                    case "4":
                        State.profile.addProperty("signature", value);
                        break;
                    default:
                        return refuse("1009", "no such field");
                }
                return ok("{}");
            }
            case "bindNickname":
                if (profile().get("name").getAsString().isEmpty()) {
                    State.profile.addProperty("name", params.get("nickname"));
                }
                return ok("{}");
            case "uploadAvatar": {
                String file = "upload_" + (State.uploads.size() + 1) + ".png";
                State.uploads.put(file, java.util.Base64.getDecoder().decode(params.get("image")));
                return ok("{\"avatar\":\"https://localhost/images/" + file + "\"}");
            }
            case "getSceneCards": {
                JsonObject cards = read("sceneCards.json").getAsJsonObject();
                for (String list : new String[]{"personSceneList", "roomSceneList"}) {
                    for (JsonElement c : cards.getAsJsonArray(list)) {
                        JsonObject card = c.getAsJsonObject();
                        if (State.owned.contains(card.get("productId").getAsString())) {
                            card.addProperty("isUnlock", "1");
                        }
                    }
                }
                return ok(cards.toString());
            }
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
            case "getPackageList": {
                return ok(inCategory(packages(), params.get("categoryId")).toString());
            }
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
            case "getFriendInfo": {
                JsonElement user = read("getFriendInfo.json").getAsJsonObject().get(params.get("uid"));
                if (user == null) {
                    return refuse("1008", "no such user");
                }
                JsonObject home = user.getAsJsonObject();
                String uid = params.get("uid");
                home.addProperty("friendStatus", friendStatus(uid));
                JsonObject info = home.getAsJsonObject("userInfo");
                info.addProperty("popularValue", String.valueOf(info.get("popularValue").getAsInt()
                        + State.popularity.getOrDefault(uid, 0)));
                return ok(home.toString());
            }
            case "getServerInfo":
                return ok(State.friendServerClosed
                        ? "{\"serverInfo\":{\"serverStatus\":\"2\",\"toast\":\"1\",\"content\":\"\u670d\u52a1\u5668\u7ef4\u62a4\u4e2d\"}}"
                        : read("getServerInfo.json").toString());
            case "sendGift": {
                JsonObject gift = null;
                for (JsonElement g : read("getGiftList.json").getAsJsonObject().getAsJsonArray("giftList")) {
                    if (g.getAsJsonObject().get("giftId").getAsString().equals(params.get("giftId"))) {
                        gift = g.getAsJsonObject();
                    }
                }
                if (gift == null) {
                    return refuse("1005", "no such gift");
                }
                int cost = gift.get("price").getAsInt();
                if (State.diamonds < cost) {
                    return refuse("1003", "not enough diamonds");
                }
                State.diamonds -= cost;
                String to = params.get("toUid");
                State.popularity.merge(to, gift.get("popularValue").getAsInt(), Integer::sum);
                JsonObject me = read("getFriendInfo.json").getAsJsonObject().getAsJsonObject(State.ME)
                        .getAsJsonObject("userInfo");
                JsonObject sent = gift.deepCopy();
                sent.addProperty("sendUid", State.ME);
                sent.addProperty("toUid", to);
                sent.add("nickname", me.get("name"));
                sent.add("avatar", me.get("avatar"));
                State.gifts.add(sent);
                FriendRouterStub.giftLine(State.ME, to, me, gift);
                return ok("{\"diamond\":\"" + State.diamonds + "\"}");
            }
            case "getGiftAccepts":
                return ok("{\"giftAcceptList\":" + receivedGifts() + "}");
            case "getGiftGroups": {
                Map<String, JsonObject> groups = new java.util.LinkedHashMap<>();
                for (JsonElement g : receivedGifts()) {
                    JsonObject gift = g.getAsJsonObject();
                    JsonObject group = groups.computeIfAbsent(gift.get("giftId").getAsString(), k -> gift.deepCopy());
                    group.addProperty("num", String.valueOf(group.has("num") ? group.get("num").getAsInt() + 1 : 1));
                }
                JsonArray list = new JsonArray();
                groups.values().forEach(list::add);
                return ok("{\"giftGroupList\":" + list + "}");
            }
            case "getGiftHasNotRead":
                return ok("{\"hasNotRead\":\"" + (State.giftsRead ? "0" : "1") + "\"}");
            case "readGifts":
                State.giftsRead = true;
                return ok("{}");
            case "getMailList": {
                JsonObject box = read("getMailList.json").getAsJsonObject();
                JsonArray list = new JsonArray();
                for (JsonElement m : box.getAsJsonArray("userEmailList")) {
                    if (!State.mailsDeleted.contains(mailId(m))) {
                        list.add(mailState(m.getAsJsonObject()));
                    }
                }
                box.add("userEmailList", list);
                return ok(box.toString());
            }
            case "getMailDetail": {
                JsonObject mail = mail(params.get("emailId"));
                if (mail == null) {
                    return refuse("1009", "no such mail");
                }
                State.mailsRead.add(params.get("emailId"));
                return ok(mailState(mail).toString());
            }
            case "receiveMail": {
                JsonArray granted = new JsonArray();
                for (String id : params.get("emailIds").split(",")) {
                    JsonObject mail = mail(id);
                    if (mail != null && mail.get("isAttach").getAsInt() == 1 && State.mailsClaimed.add(id)) {
                        State.mailsRead.add(id);
                        State.diamonds += mail.get("reward").getAsInt();
                        granted.addAll(mail.getAsJsonArray("thumbList"));
                    }
                }
                return granted.size() == 0 ? refuse("1007", "nothing to claim") : ok("{\"thumbList\":" + granted + "}");
            }
            case "deleteMail": {
                boolean all = "2".equals(params.get("type"));
                JsonArray mails = read("getMailList.json").getAsJsonObject().getAsJsonArray("userEmailList");
                Set<String> ids = new HashSet<>(java.util.Arrays.asList(params.get("emailIds").split(",")));
                for (JsonElement m : mails) {
                    JsonObject mail = mailState(m.getAsJsonObject());
                    boolean holding = mail.get("isAttach").getAsInt() == 1 && mail.get("isReceive").getAsInt() == 0;
                    if (!all && ids.contains(mailId(m)) && holding) {
                        return refuse("1009", "claim the reward first");
                    }
                }
                for (JsonElement m : mails) {
                    JsonObject mail = mailState(m.getAsJsonObject());
                    boolean holding = mail.get("isAttach").getAsInt() == 1 && mail.get("isReceive").getAsInt() == 0;
                    if (all ? mail.get("isRead").getAsInt() == 1 && !holding : ids.contains(mailId(m))) {
                        State.mailsDeleted.add(mailId(m));
                    }
                }
                return ok("{}");
            }
            case "getAuctionInfo": {
                JsonObject info = read("auction.json").getAsJsonObject().getAsJsonObject("info");
                if (State.auctionStage >= 0) {
                    info.addProperty("curStage", State.auctionStage);
                }
                return ok(info.toString());
            }
            case "bid": {
                int diamond = Integer.parseInt(params.get("diamond"));
                if (auctionStage() != 2) {
                    return refuse("1008", "bidding is closed");
                }
                if (diamond <= 0 || State.diamonds < diamond) {
                    return refuse("1003", "not enough diamonds");
                }
                State.diamonds -= diamond;
                State.stake += diamond;
                return ok("{\"myDiamond\":\"" + State.stake + "\"}");
            }
            case "getMyDiamondInfo": {
                JsonArray bidders = bidders();
                int sum = 0;
                for (JsonElement b : bidders) {
                    sum += b.getAsJsonObject().get("diamond").getAsInt();
                }
                return ok("{\"myDiamond\":\"" + State.stake + "\",\"avgDiamond\":\""
                        + (bidders.size() == 0 ? 0 : sum / bidders.size()) + "\"}");
            }
            case "getRankInfo": {
                JsonArray top = bidders();
                int places = read("auction.json").getAsJsonObject().get("rewardPlaces").getAsInt();
                int mine = 0;
                for (int i = 0; i < top.size(); i++) {
                    JsonObject b = top.get(i).getAsJsonObject();
                    b.addProperty("ranking", String.valueOf(i + 1));
                    if (b.has("me")) {
                        mine = i + 1;
                    }
                }
                JsonObject rank = new JsonObject();
                rank.addProperty("avatar", "");
                rank.addProperty("ranking", String.valueOf(mine));
                rank.addProperty("rewardStatus", rewardStatus(mine, places));
                rank.add("topList", top);
                return ok(rank.toString());
            }
            case "claimReward": {
                int places = read("auction.json").getAsJsonObject().get("rewardPlaces").getAsInt();
                JsonArray top = bidders();
                int mine = 0;
                for (int i = 0; i < top.size(); i++) {
                    if (top.get(i).getAsJsonObject().has("me")) {
                        mine = i + 1;
                    }
                }
                if (rewardStatus(mine, places) != 1) {
                    return refuse("1009", "no reward to claim");
                }
                State.rewardClaimed = true;
                for (JsonElement r : read("auction.json").getAsJsonObject().getAsJsonArray("placeRewards").get(mine - 1).getAsJsonArray()) {
                    State.roomRewards.add(r.getAsJsonObject());
                }
                return ok("{}");
            }
            case "getRoomDressupList": {
                JsonArray list = new JsonArray();
                for (JsonElement p : read("roomFurniture.json").getAsJsonArray()) {
                    JsonObject pack = p.getAsJsonObject();
                    if ("1".equals(pack.get("unlockType").getAsString())
                            || State.owned.contains(pack.get("productId").getAsString())) {
                        list.add(pack);
                    }
                }
                return ok("{\"isNew\":\"0\",\"dressupList\":" + list + "}");
            }
            case "getRoomRewardList": {
                JsonArray list = new JsonArray();
                for (JsonObject reward : State.roomRewards) {
                    list.add(reward);
                }
                return ok("{\"isNew\":\"0\",\"dressupList\":" + list + "}");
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

    /** getUserProfile.json with the run's changes. */
    private JsonObject profile() throws IOException {
        JsonObject user = read("getUserProfile.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> change : State.profile.entrySet()) {
            user.add(change.getKey(), change.getValue());
        }
        return user;
    }

    private static final Set<String> COMMUNITY = new HashSet<>(java.util.Arrays.asList("getCommunityList",
            "getUserMoments", "getCommunityUserInfo", "getLikeList", "likeCommunity", "unlikeCommunity", "uploadPost",
            "uploadImage", "getCommunityDetail", "addComment", "deleteCommunity", "getMessages"));

    private List<JsonObject> posts() throws IOException {
        if (State.posts == null) {
            State.posts = new java.util.ArrayList<>();
            for (JsonElement p : read("communityPosts.json").getAsJsonArray()) {
                State.posts.add(p.getAsJsonObject());
            }
        }
        return State.posts;
    }

    private JsonObject post(String communityId) throws IOException {
        for (JsonObject p : posts()) {
            if (p.get("communityId").getAsString().equals(communityId)) {
                return p;
            }
        }
        return null;
    }

    /** The signed-in user: uid, name, avatar. */
    private JsonObject me() throws IOException {
        return read("getUserProfile.json").getAsJsonObject();
    }

    /** ME's friendship with uid, as FriendRouterStub keeps it: 2 friends, 1 ME asked them, else 0. */
    private static int friendStatus(String uid) {
        return State.friends.contains(State.pair(State.ME, uid)) ? 2 : State.applies.contains(State.ME + ">" + uid) ? 1 : 0;
    }

    /** A community user (communityUsers.json) with ME's friendStatus; 0 for the user themself. */
    private JsonObject user(String uid) throws IOException {
        JsonObject me = me();
        JsonObject user = new JsonObject();
        JsonObject known = read("communityUsers.json").getAsJsonObject().getAsJsonObject(uid);
        JsonObject from = uid.equals(me.get("uid").getAsString()) ? me : known;
        user.addProperty("uid", uid);
        user.add("name", from == null ? null : from.get("name"));
        user.add("avatar", from == null ? null : from.get("avatar"));
        user.addProperty("friendStatus", friendStatus(uid));
        return user;
    }

    /** A post as the client sees it: liked or not by the user, without its likers and comments. */
    private JsonObject view(JsonObject post) throws IOException {
        JsonObject v = post.deepCopy();
        v.remove("likers");
        v.remove("comments");
        v.addProperty("likeNum", post.getAsJsonArray("likers").size());
        v.addProperty("commentNum", post.getAsJsonArray("comments").size());
        v.addProperty("isLiked", post.getAsJsonArray("likers").contains(me().get("uid")) ? 1 : 0);
        return v;
    }

    private JsonObject page(List<JsonObject> all, Map<String, String> params) throws IOException {
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int size = Integer.parseInt(params.getOrDefault("size", "10"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(all.get(i).has("likers") ? view(all.get(i)) : all.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.add("communityList", list);
        data.add("msgList", list);
        return data;
    }

    /** The weight of a post's text: a Chinese character 4, another full-width one 2, the rest 1. */
    private static int weight(String text) {
        int weight = 0;
        for (char c : text.toCharArray()) {
            weight += Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN ? 4 : c > 0xFF ? 2 : 1;
        }
        return weight;
    }

    private String community(String name, Map<String, String> params) throws IOException {
        String id = params.get("communityId");
        JsonObject post = id == null ? null : post(id);
        JsonElement myUid = me().get("uid");
        if (id != null && post == null && !"uploadPost".equals(name)) {
            return refuse("2000", "no such post");
        }
        switch (name) {
            case "getCommunityList":
                return ok(page(posts(), params).toString());
            case "getUserMoments": {
                List<JsonObject> theirs = new java.util.ArrayList<>();
                for (JsonObject p : posts()) {
                    if (p.get("uid").getAsString().equals(params.get("userId"))) {
                        theirs.add(p);
                    }
                }
                return ok(page(theirs, params).toString());
            }
            case "getCommunityUserInfo":
                return ok(user(params.get("userId")).toString());
            case "getLikeList": {
                JsonArray likers = new JsonArray();
                for (JsonElement uid : post.getAsJsonArray("likers")) {
                    JsonObject u = user(uid.getAsString());
                    u.addProperty("type", u.get("friendStatus").getAsString());
                    likers.add(u);
                }
                return ok("{\"total\":" + likers.size() + ",\"likeUserList\":" + likers + "}");
            }
            case "likeCommunity":
            case "unlikeCommunity": {
                JsonArray likers = post.getAsJsonArray("likers");
                boolean like = "likeCommunity".equals(name);
                if (like == likers.contains(myUid)) {
                    return like ? refuse("2003", "already liked") : refuse("2004", "not liked");
                }
                if (like) {
                    likers.add(myUid);
                } else {
                    likers.remove(myUid);
                }
                return ok("{\"likeNum\":" + likers.size() + "}");
            }
            case "uploadPost": {
                String content = params.getOrDefault("content", "");
                String image = params.getOrDefault("image", "");
                if (content.trim().isEmpty() && image.isEmpty()) {
                    return refuse("2001", "empty post");
                }
                if (weight(content) > 1000) {
                    return refuse("2002", "text too long");
                }
                JsonObject created = new JsonObject();
                created.addProperty("communityId", "new" + (++State.published));
                created.add("uid", myUid);
                created.add("name", me().get("name"));
                created.add("avatar", me().get("avatar"));
                created.addProperty("communityContent", content);
                created.addProperty("communityImage", image);
                created.add("likers", new JsonArray());
                created.add("comments", new JsonArray());
                posts().add(0, created);
                return ok("{\"communityId\":\"" + created.get("communityId").getAsString() + "\"}");
            }
            case "uploadImage": {
                String file = "up" + (State.uploads.size() + 1) + ".png";
                State.uploads.put(file, java.util.Base64.getDecoder().decode(params.get("image")));
                return ok("{\"url\":\"https://localhost/images/uploads/" + file + "\"}");
            }
            case "getCommunityDetail": {
                JsonObject detail = new JsonObject();
                detail.add("community", view(post));
                detail.add("commentList", post.getAsJsonArray("comments"));
                return ok(detail.toString());
            }
            case "addComment": {
                JsonObject comment = new JsonObject();
                comment.addProperty("commentId", id + "-" + (post.getAsJsonArray("comments").size() + 1));
                comment.add("uid", myUid);
                comment.add("name", me().get("name"));
                comment.addProperty("content", params.get("content"));
                post.getAsJsonArray("comments").add(comment);
                return ok(comment.toString());
            }
            case "deleteCommunity":
                if (!post.get("uid").equals(myUid)) {
                    return refuse("2005", "not your post");
                }
                posts().remove(post);
                return ok("{}");
            default: { // getMessages
                List<JsonObject> messages = new java.util.ArrayList<>();
                for (JsonElement m : read("communityMessages.json").getAsJsonArray()) {
                    messages.add(m.getAsJsonObject());
                }
                return ok(page(messages, params).toString());
            }
        }
    }

    /** The room endpoints (the rules at the top). */
    private String room(String name, Map<String, String> params) throws IOException {
        switch (name) {
            case "getRoomList": {
                JsonArray list = read("getRoomList.json").getAsJsonArray();
                for (JsonElement r : list) {
                    JsonObject room = r.getAsJsonObject();
                    String id = room.get("sceneId").getAsString();
                    room.addProperty("isUnlock", roomOwned(room) ? "1" : "0");
                    if (State.rooms.containsKey(id)) {
                        room.add("dressupJson", State.rooms.get(id));
                    }
                }
                return ok(list.toString());
            }
            case "saveRoom": {
                String id = params.get("sceneId");
                for (JsonElement r : read("getRoomList.json").getAsJsonArray()) {
                    if (r.getAsJsonObject().get("sceneId").getAsString().equals(id) && roomOwned(r.getAsJsonObject())) {
                        State.rooms.put(id, JsonParser.parseString(params.get("dressupJson")));
                        State.roomPreviews.put(id, params.get("image"));
                        return ok("{}");
                    }
                }
                return refuse("1007", "not your room");
            }
            case "uploadRoomImage":
                return ok("{\"path\":\"https://localhost/images/rooms/" + System.nanoTime() + "_" + params.get("fileName") + "\"}");
            case "unlockRoomDressup":
                State.shared.add(params.get("id"));
                return ok("{}");
            case "getRoomPackage": {
                return ok(inCategory(roomPackages(), params.get("categoryId")).toString());
            }
            default: { // getRoomDressup
                Set<String> inUsablePackage = new HashSet<>();
                for (JsonElement p : roomPackages()) {
                    JsonObject pack = p.getAsJsonObject();
                    if ("1".equals(string(pack, "isUnlock")) && pack.has("dressupJson")) {
                        for (JsonElement item : pack.getAsJsonArray("dressupJson")) {
                            inUsablePackage.add(item.getAsJsonObject().get("dressupId").getAsString());
                        }
                    }
                }
                Set<String> won = new HashSet<>();
                for (JsonObject reward : State.roomRewards) {
                    won.add(reward.get("dressupId").getAsString());
                }
                JsonObject catalog = read("getRoomDressup.json").getAsJsonObject();
                JsonArray listed = new JsonArray();
                for (JsonElement d : catalog.getAsJsonArray("dressupList")) {
                    JsonObject item = d.getAsJsonObject();
                    String id = item.get("dressupId").getAsString();
                    if ("4".equals(string(item, "unlockType")) && !won.contains(id)) {
                        continue;
                    }
                    boolean usable = roomUsable(item, "dressupId") || inUsablePackage.contains(id) || won.contains(id);
                    item.addProperty("isUnlock", usable ? "1" : "0");
                    listed.add(item);
                }
                catalog.add("dressupList", listed);
                return ok(catalog.toString());
            }
        }
    }

    private static void sendBytes(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
        SERVED.incrementAndGet();
    }

    /** The gifts ME received: getGiftAccepts.json's and those sent to ME, newest first. */
    private JsonArray receivedGifts() throws IOException {
        JsonArray list = new JsonArray();
        for (int i = State.gifts.size() - 1; i >= 0; i--) {
            if (State.ME.equals(State.gifts.get(i).get("toUid").getAsString())) {
                list.add(State.gifts.get(i));
            }
        }
        list.addAll(read("getGiftAccepts.json").getAsJsonArray());
        return list;
    }

    private JsonObject mail(String emailId) throws IOException {
        for (JsonElement m : read("getMailList.json").getAsJsonObject().getAsJsonArray("userEmailList")) {
            if (mailId(m).equals(emailId) && !State.mailsDeleted.contains(emailId)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    private static String mailId(JsonElement mail) {
        return mail.getAsJsonObject().get("emailId").getAsString();
    }

    /** mail with its read (isRead) and claimed (isReceive) state. */
    private static JsonObject mailState(JsonObject mail) {
        JsonObject copy = mail.deepCopy();
        copy.addProperty("isRead", State.mailsRead.contains(mailId(mail)) ? 1 : 0);
        copy.addProperty("isReceive", State.mailsClaimed.contains(mailId(mail)) ? 1 : 0);
        return copy;
    }

    private int auctionStage() throws IOException {
        return State.auctionStage >= 0 ? State.auctionStage
                : read("auction.json").getAsJsonObject().getAsJsonObject("info").get("curStage").getAsInt();
    }

    /** The auction's bidders and, with a stake, the user ("me"), highest stake first. */
    private JsonArray bidders() throws IOException {
        List<JsonObject> all = new java.util.ArrayList<>();
        for (JsonElement b : read("auction.json").getAsJsonObject().getAsJsonArray("bidders")) {
            all.add(b.getAsJsonObject());
        }
        if (State.stake > 0) {
            JsonObject me = new JsonObject();
            me.addProperty("name", "me");
            me.addProperty("avatar", "");
            me.addProperty("diamond", State.stake);
            me.addProperty("me", true);
            all.add(me);
        }
        all.sort((a, b) -> b.get("diamond").getAsInt() - a.get("diamond").getAsInt());
        JsonArray list = new JsonArray();
        for (JsonObject b : all) {
            list.add(b);
        }
        return list;
    }

    private int rewardStatus(int place, int places) throws IOException {
        if (auctionStage() < 3 || place == 0 || place > places) {
            return 0;
        }
        return State.rewardClaimed ? 2 : 1;
    }

    private static boolean roomOwned(JsonObject room) {
        return "1".equals(string(room, "isUnlock")) || State.owned.contains(string(room, "productId"));
    }

    /** Free, bought, or shared (by its id or its package's). */
    private static boolean roomUsable(JsonObject entry, String idKey) {
        return "1".equals(string(entry, "unlockType")) || State.owned.contains(string(entry, "productId"))
                || State.shared.contains(string(entry, idKey)) || State.shared.contains(string(entry, "packageId"));
    }

    /** getRoomPackage.json's entries, each marked usable or not. */
    private JsonArray roomPackages() throws IOException {
        JsonArray list = read("getRoomPackage.json").getAsJsonArray();
        for (JsonElement p : list) {
            JsonObject pack = p.getAsJsonObject();
            if (pack.has("unlockType")) {
                pack.addProperty("isUnlock", roomUsable(pack, "packageId") ? "1" : "0");
            }
        }
        return list;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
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
