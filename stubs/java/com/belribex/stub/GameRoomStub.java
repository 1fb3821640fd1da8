/*
 * Stand-in for the game's realtime room server (not rebuilt): a Paho client on the broker
 * (BrokerStub) that runs the square's two games on the topics the app uses. Started by the start
 * command and the tests after the broker (start()), stopped before it (stop()). Its rules, plain
 * on purpose:
 * - Matching: dg/square/match/<uid> {gameType} puts the player in the game's waiting room (a new
 *   one once a game started there), tells the room (match_room) and answers
 *   dg/user/inbox/<uid>/room/info match_room {gameType, roomId, privateType, postype = the seat}; a player still in a running game gets
 *   room_recover with that room instead. dg/square/detail (retained) counts the players in each
 *   game's rooms.
 * - Ready room: detail/<uid> answers room_detail (START_PLAYERS to start, no auto start); ready/<uid>
 *   announces member_ready; exit/<uid> member_exit. When START_PLAYERS are ready the
 *   game starts half a second later (start_game).
 * - Memory (stubs/data/memorySubjects.json, "rounds" rounds): get_subject, then after thinkTs s
 *   skip_think_subject; each send/dressup is scored and answered with send_dressup_result; when all
 *   in the game handed in, or playTs s passed, skip_dressup; RESULT_MS later skip_game_result
 *   (nextAction "rank" after the last round). Score: 100 x (answer items worn) / (answer items),
 *   rounded down; scoreDetail "worn/answer"; isFirst for the first to hand in; isMvp for the best.
 * - Telepathy (stubs/data/telepathySubjects.json; one round per player, the players choose in
 *   turn): get_subject {changeNum 3, three subjects}; a subject request gives another batch
 *   (changeNum one less); select/subject (or thinkTs s) gives skip_think_subject and
 *   receive_options; the chooser's send/dressup is relayed as receive_dressup_id_json; an answer
 *   (the first of each guesser counts) gets receive_user_score; when all guessers answered or
 *   playTs s passed, skip_play_game and receive_publish_answer; RESULT_MS later skip_publish_result.
 *   Score: 10 to a right guesser, 5 to the chooser per right guess. Fewer than two players left
 *   in a running telepathy game end it with game_one_person.
 * - The game's rank orders the players by total score (rank 1 best); each entry lists the others.
 * - again/<uid> after a game answers again_game and makes the player ready for the next game (it
 *   starts as the first did); quit/<uid>
 *   during a game marks the player out (game_delete_member); dg/user/check/<uid>/to/<x> answers x's
 *   card on dg/user/inbox/<uid>/user/info; dg/friend/apply/<uid>/to/<x> is confirmed on
 *   dg/user/inbox/<uid>/friend/apply; dg/room/get/recover/<uid> answers the player's running game
 *   as a snapshot on dg/user/inbox/<uid>/room/recover (msgType = the last phase, residueTs = its
 *   seconds left).
 * Every progress message is {code:0, msg, msgType, data: "<json>"} with currentTs (seconds).
 */
package com.belribex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class GameRoomStub implements MqttCallbackExtended {
    public static final int START_PLAYERS = 2;
    public static final long RESULT_MS = 1500;
    /** Display names of known uids; others are called "玩家<uid>". */
    public static final Map<String, String> NAMES = new java.util.concurrent.ConcurrentHashMap<>();
    /** Every message the stand-in received, "topic payload", for tests to read. */
    public static final List<String> RECEIVED = new java.util.concurrent.CopyOnWriteArrayList<>();

    private static GameRoomStub instance;

    private final MqttClient client;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, Room> waiting = new LinkedHashMap<>();
    private final List<Room> rooms = new ArrayList<>();
    private int nextRoom = 1;

    private static final class Member {
        String uid;
        String postype;
        boolean ready;
        boolean out;
        int total;
        List<String> dressup = new ArrayList<>();
    }

    private final class Room {
        final String game;
        final String id;
        final Map<String, Member> members = new LinkedHashMap<>();
        boolean started;
        int gameNo;
        int round;
        int rounds;
        String phase;
        long phaseEnd;
        ScheduledFuture<?> pending;
        // memory round
        JsonObject subject;
        final Map<String, JsonObject> scores = new LinkedHashMap<>();
        // telepathy round
        String chooser;
        int changeNum;
        JsonObject chosen;
        final Map<String, Boolean> answers = new LinkedHashMap<>();
        JsonObject publish;

        Room(String game) {
            this.game = game;
            this.id = (game.equals("memory") ? "m" : "t") + nextRoom++;
        }

        String gameId() {
            return id + "g" + gameNo;
        }

        List<Member> playing() {
            List<Member> list = new ArrayList<>();
            for (Member m : members.values()) {
                if (!m.out) {
                    list.add(m);
                }
            }
            return list;
        }
    }

    private GameRoomStub(String url) throws Exception {
        client = new MqttClient(url, "game-room-stub", new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        client.connect(options);
        BrokerStub.subscribe(this::subscribe);
    }

    public static synchronized void start() throws Exception {
        stop();
        RECEIVED.clear();
        instance = new GameRoomStub(BrokerStub.url());
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.timer.shutdownNow();
            try {
                instance.client.disconnectForcibly(100, 100);
                instance.client.close(true);
            } catch (Exception ignored) {
            }
            instance = null;
        }
    }

    private void subscribe() throws Exception {
        client.subscribe(new String[]{"dg/square/match/+", "dg/memory/#", "dg/telepathy/#", "dg/user/check/#",
                "dg/friend/apply/#", "dg/room/get/recover/+"}, new int[]{1, 1, 1, 1, 1, 1});
        counts();
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        if (reconnect) {
            try {
                subscribe();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void messageArrived(final String topic, MqttMessage message) {
        final String body = new String(message.getPayload(), StandardCharsets.UTF_8);
        RECEIVED.add(topic + " " + body);
        timer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handle(topic, body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // ---- dispatch (on the timer thread) ----

    private void handle(String topic, String body) throws Exception {
        String[] p = topic.split("/");
        String uid = p[p.length - 1];
        if (topic.startsWith("dg/square/match/")) {
            match(uid, JsonParser.parseString(body).getAsJsonObject().get("gameType").getAsString());
        } else if (topic.startsWith("dg/user/check/")) {
            JsonObject card = new JsonObject();
            card.addProperty("uid", p[5]);
            card.addProperty("userName", name(p[5]));
            card.addProperty("avatar", "");
            inbox(p[3], "user/info", "check_user_info", card);
        } else if (topic.startsWith("dg/friend/apply/")) {
            JsonObject data = new JsonObject();
            data.addProperty("fromUid", p[3]);
            data.addProperty("toUid", p[5]);
            JsonObject msg = envelope("apply_friend");
            msg.add("data", data);
            publish("dg/user/inbox/" + p[3] + "/friend/apply", msg, false);
        } else if (topic.startsWith("dg/room/get/recover/")) {
            recover(uid);
        } else if ((p[1].equals("memory") || p[1].equals("telepathy")) && p.length > 3) {
            Room room = find(p[2]);
            if (room == null || p[3].equals("progress") || p[3].equals("session")) {
                return;
            }
            // room/<action>/uid, room/game/again/uid, room/game/round/<action...>/uid
            String action = p.length == 5 ? p[3] : p.length == 6 ? p[4]
                    : String.join("/", java.util.Arrays.copyOfRange(p, 5, p.length - 1));
            roomAction(room, action, uid, body);
        }
    }

    private void roomAction(Room room, String action, String uid, String body) throws Exception {
        Member member = room.members.get(uid);
        switch (action) {
            case "detail":
                publish(room, "room_detail", detail(room));
                break;
            case "ready":
                if (member == null) {
                    return;
                }
                member.ready = true;
                JsonObject ready = new JsonObject();
                ready.addProperty("uid", uid);
                ready.addProperty("readyType", "1");
                publish(room, "member_ready", ready);
                startWhenReady(room);
                break;
            case "exit":
                if (member != null && !room.started) {
                    room.members.remove(uid);
                    JsonObject exit = new JsonObject();
                    exit.addProperty("exitUid", uid);
                    publish(room, "member_exit", exit);
                    counts();
                }
                break;
            case "quit":
                if (member != null) {
                    member.out = true;
                    JsonObject exit = new JsonObject();
                    exit.addProperty("exitUid", uid);
                    publish(room, "game_delete_member", exit);
                    if (room.started && room.game.equals("telepathy") && room.playing().size() < 2) {
                        endGame(room, "game_one_person");
                    }
                    counts();
                }
                break;
            case "again":
                if (member != null && !room.started) {
                    JsonObject again = new JsonObject();
                    again.addProperty("uid", uid);
                    publish(room, "again_game", again);
                    member.ready = true;
                    startWhenReady(room);
                }
                break;
            case "send/dressup":
                if (member == null || !room.started) {
                    return;
                }
                List<String> ids = ids(JsonParser.parseString(body).getAsJsonObject().get("dressupIdList"));
                if (room.game.equals("memory")) {
                    memoryDressup(room, member, ids);
                } else if (uid.equals(room.chooser)) {
                    member.dressup = ids;
                    JsonObject relay = new JsonObject();
                    relay.add("dressupIdList", new Gson().toJsonTree(ids));
                    publish(room, "receive_dressup_id_json", relay);
                }
                break;
            case "subject":
                if (uid.equals(room.chooser) && room.changeNum > 0 && "get_subject".equals(room.phase)) {
                    room.changeNum--;
                    publish(room, "get_subject", subjectBatch(room));
                }
                break;
            case "select/subject":
                if (uid.equals(room.chooser) && "get_subject".equals(room.phase)) {
                    String id = JsonParser.parseString(body).getAsJsonObject().get("telepathyId").getAsString();
                    room.chosen = telepathySubject(id);
                    options(room);
                }
                break;
            case "answer":
                if (member != null && "skip_think_subject".equals(room.phase) && !uid.equals(room.chooser)
                        && !room.answers.containsKey(uid)) {
                    String option = JsonParser.parseString(body).getAsJsonObject().get("optionId").getAsString();
                    answer(room, member, option);
                }
                break;
            default:
                break;
        }
    }

    // ---- matching ----

    private void match(String uid, String game) throws Exception {
        for (Room r : rooms) {
            Member m = r.members.get(uid);
            if (m != null && r.started && !m.out) {
                inbox(uid, "room/info", "room_recover", brief(r, m));
                return;
            }
        }
        Room room = waiting.get(game);
        if (room == null || room.started) {
            room = new Room(game);
            waiting.put(game, room);
            rooms.add(room);
        }
        Member member = room.members.get(uid);
        if (member == null) {
            member = new Member();
            member.uid = uid;
            member.postype = String.valueOf(room.members.size() + 1);
            room.members.put(uid, member);
            JsonObject joined = new JsonObject();
            joined.addProperty("uid", uid);
            joined.addProperty("name", name(uid));
            joined.addProperty("avatar", "");
            joined.addProperty("userType", "1");
            joined.addProperty("postype", member.postype);
            joined.addProperty("preview", "");
            joined.addProperty("readyType", "0");
            publish(room, "match_room", joined);
        }
        inbox(uid, "room/info", "match_room", brief(room, member));
        counts();
    }

    private JsonObject brief(Room room, Member member) {
        JsonObject brief = new JsonObject();
        brief.addProperty("gameType", room.game);
        brief.addProperty("roomId", room.id);
        brief.addProperty("privateType", "0");
        brief.addProperty("postype", member.postype);
        return brief;
    }

    private JsonObject detail(Room room) {
        JsonObject detail = new JsonObject();
        detail.addProperty("roomId", room.id);
        detail.addProperty("privateType", "0");
        detail.addProperty("startGameNum", String.valueOf(START_PLAYERS));
        detail.addProperty("autoStartNum", "6");
        detail.addProperty("autoStartWaitTime", "5");
        detail.addProperty("isAuto", "0");
        detail.add("peopleList", people(room));
        return detail;
    }

    private JsonArray people(Room room) {
        JsonArray people = new JsonArray();
        for (Member m : room.members.values()) {
            JsonObject p = new JsonObject();
            p.addProperty("uid", m.uid);
            p.addProperty("userName", name(m.uid));
            p.addProperty("avatar", "");
            p.addProperty("userType", "1");
            p.addProperty("postype", m.postype);
            p.addProperty("isOut", m.out ? "1" : "0");
            p.addProperty("readyType", m.ready ? "1" : "0");
            people.add(p);
        }
        return people;
    }

    private void counts() throws Exception {
        int memory = 0;
        int telepathy = 0;
        for (Room r : rooms) {
            for (Member m : r.members.values()) {
                if (!m.out) {
                    memory += r.game.equals("memory") ? 1 : 0;
                    telepathy += r.game.equals("telepathy") ? 1 : 0;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("telepathyOnlineUser", String.valueOf(telepathy));
        data.addProperty("memoryChestOnlineUser", String.valueOf(memory));
        JsonObject msg = new JsonObject();
        msg.addProperty("code", "0");
        msg.addProperty("msg", "");
        msg.add("data", data);
        publish("dg/square/detail", msg, true);
    }

    // ---- the games ----

    private void startWhenReady(Room room) {
        int readyCount = 0;
        for (Member m : room.members.values()) {
            readyCount += m.ready ? 1 : 0;
        }
        if (!room.started && readyCount >= START_PLAYERS) {
            startGame(room);
        }
    }

    private void startGame(final Room room) {
        room.started = true;
        room.gameNo++;
        room.round = 0;
        waiting.remove(room.game);
        for (Member m : room.members.values()) {
            m.total = 0;
            m.out = !m.ready;
        }
        later(room, 500, new Step() {
            @Override
            public void run() throws Exception {
                JsonObject start = new JsonObject();
                start.addProperty("roomId", room.id);
                start.addProperty("gameId", room.gameId());
                publish(room, "start_game", start);
                if (room.game.equals("memory")) {
                    room.rounds = data("memorySubjects.json").get("rounds").getAsInt();
                    memoryRound(room);
                } else {
                    room.rounds = room.playing().size();
                    telepathyRound(room);
                }
            }
        });
    }

    private void memoryRound(final Room room) throws Exception {
        JsonObject file = data("memorySubjects.json");
        room.round++;
        room.scores.clear();
        room.subject = file.getAsJsonArray("subjects").get((room.round - 1) % file.getAsJsonArray("subjects").size()).getAsJsonObject();
        final long thinkTs = file.get("thinkTs").getAsLong();
        final long playTs = file.get("playTs").getAsLong();
        JsonObject info = room.subject.deepCopy();
        info.addProperty("thinkTs", String.valueOf(thinkTs));
        info.addProperty("playTs", String.valueOf(playTs));
        info.addProperty("totalRound", room.rounds);
        JsonObject event = ids(room);
        event.add("subjectInfo", info);
        phase(room, "get_subject", thinkTs);
        publish(room, "get_subject", event);
        later(room, thinkTs * 1000, new Step() {
            @Override
            public void run() throws Exception {
                JsonObject skip = ids(room);
                skip.addProperty("playTs", String.valueOf(playTs));
                phase(room, "skip_think_subject", playTs);
                publish(room, "skip_think_subject", skip);
                later(room, playTs * 1000, new Step() {
                    @Override
                    public void run() throws Exception {
                        memoryRoundEnd(room);
                    }
                });
            }
        });
    }

    private void memoryDressup(Room room, Member member, List<String> worn) throws Exception {
        if (room.scores.containsKey(member.uid) || !("skip_think_subject".equals(room.phase)
                || "send_dressup_result".equals(room.phase))) {
            return;
        }
        List<String> answer = ids(room.subject.get("dressupAnswer"));
        int hits = 0;
        for (String id : answer) {
            hits += worn.contains(id) ? 1 : 0;
        }
        int score = answer.isEmpty() ? 0 : 100 * hits / answer.size();
        member.total += score;
        member.dressup = worn;
        JsonObject result = ids(room);
        result.addProperty("uid", member.uid);
        result.addProperty("totalScore", String.valueOf(score));
        result.addProperty("scoreDetail", hits + "/" + answer.size());
        result.add("dressupIdList", new Gson().toJsonTree(worn));
        result.addProperty("isFirst", room.scores.isEmpty() ? "1" : "0");
        room.scores.put(member.uid, result);
        room.phase = "send_dressup_result";
        publish(room, "send_dressup_result", result);
        if (room.scores.size() >= room.playing().size()) {
            memoryRoundEnd(room);
        }
    }

    private void memoryRoundEnd(final Room room) throws Exception {
        if (room.pending != null) {
            room.pending.cancel(false);
        }
        int best = -1;
        for (JsonObject s : room.scores.values()) {
            best = Math.max(best, s.get("totalScore").getAsInt());
        }
        JsonArray list = new JsonArray();
        for (Member m : room.playing()) {
            JsonObject s = room.scores.get(m.uid);
            JsonObject entry = new JsonObject();
            entry.addProperty("uid", m.uid);
            entry.addProperty("score", s == null ? "0" : s.get("totalScore").getAsString());
            entry.add("dressupIdList", s == null ? new JsonArray() : s.get("dressupIdList"));
            entry.addProperty("scoreDetail", s == null ? "0/0" : s.get("scoreDetail").getAsString());
            entry.addProperty("isMvp", s != null && s.get("totalScore").getAsInt() == best ? "1" : "0");
            list.add(entry);
        }
        JsonObject skip = ids(room);
        skip.add("userScoreList", list);
        phase(room, "skip_dressup", RESULT_MS / 1000);
        publish(room, "skip_dressup", skip);
        later(room, RESULT_MS, new Step() {
            @Override
            public void run() throws Exception {
                boolean last = room.round >= room.rounds;
                JsonObject result = ids(room);
                result.addProperty("nextAction", last ? "rank" : "next");
                result.addProperty("nextRoundId", String.valueOf(room.round + 1));
                result.add("rankList", rank(room));
                room.phase = "skip_game_result";
                publish(room, "skip_game_result", result);
                if (last) {
                    finish(room);
                } else {
                    later(room, RESULT_MS, new Step() {
                        @Override
                        public void run() throws Exception {
                            memoryRound(room);
                        }
                    });
                }
            }
        });
    }

    private void telepathyRound(final Room room) throws Exception {
        JsonObject file = data("telepathySubjects.json");
        room.round++;
        room.answers.clear();
        room.chosen = null;
        room.publish = null;
        List<Member> playing = room.playing();
        room.chooser = playing.get((room.round - 1) % playing.size()).uid;
        room.changeNum = 3;
        long thinkTs = file.get("thinkTs").getAsLong();
        phase(room, "get_subject", thinkTs);
        publish(room, "get_subject", subjectBatch(room));
        later(room, thinkTs * 1000, new Step() {
            @Override
            public void run() throws Exception {
                if (room.chosen == null) {
                    room.chosen = subjects().get(0).getAsJsonObject();
                }
                options(room);
            }
        });
    }

    private JsonObject subjectBatch(Room room) throws Exception {
        JsonObject event = ids(room);
        event.addProperty("selectUid", room.chooser);
        event.addProperty("thinkTs", data("telepathySubjects.json").get("thinkTs").getAsString());
        event.addProperty("changeNum", room.changeNum);
        JsonArray all = subjects();
        JsonArray batch = new JsonArray();
        for (int i = 0; i < Math.min(3, all.size()); i++) {
            JsonObject s = all.get((i + 3 - room.changeNum) % all.size()).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("telepathyId", s.get("telepathyId"));
            item.add("title", s.get("title"));
            batch.add(item);
        }
        event.add("subjectList", batch);
        return event;
    }

    private void options(final Room room) throws Exception {
        if (room.pending != null) {
            room.pending.cancel(false);
        }
        JsonObject file = data("telepathySubjects.json");
        long playTs = file.get("playTs").getAsLong();
        JsonObject skip = ids(room);
        skip.addProperty("playTs", String.valueOf(playTs));
        phase(room, "skip_think_subject", playTs);
        publish(room, "skip_think_subject", skip);
        JsonObject event = ids(room);
        event.addProperty("selectUid", room.chooser);
        event.add("telepathyId", room.chosen.get("telepathyId"));
        event.addProperty("playTs", String.valueOf(playTs));
        event.addProperty("hiddenOptionTs", file.get("hiddenOptionTs").getAsString());
        event.add("optionList", room.chosen.get("options"));
        event.add("tipsList", room.chosen.get("tips"));
        event.add("dressupTips", room.chosen.get("dressupTips"));
        publish(room, "receive_options", event);
        later(room, playTs * 1000, new Step() {
            @Override
            public void run() throws Exception {
                reveal(room);
            }
        });
    }

    private void answer(Room room, Member member, String optionId) throws Exception {
        boolean right = room.chosen.get("right").getAsString().equals(optionId);
        room.answers.put(member.uid, right);
        if (right) {
            member.total += 10;
            room.members.get(room.chooser).total += 5;
        }
        JsonObject score = new JsonObject();
        score.addProperty("uid", member.uid);
        score.addProperty("isRight", String.valueOf(right));
        score.addProperty("score", right ? "10" : "0");
        publish(room, "receive_user_score", score);
        if (room.answers.size() >= room.playing().size() - 1) {
            reveal(room);
        }
    }

    private void reveal(final Room room) throws Exception {
        if (room.pending != null) {
            room.pending.cancel(false);
        }
        int right = 0;
        for (boolean r : room.answers.values()) {
            right += r ? 1 : 0;
        }
        String rightTitle = "";
        for (JsonElement o : room.chosen.getAsJsonArray("options")) {
            if (o.getAsJsonObject().get("optionId").getAsString().equals(room.chosen.get("right").getAsString())) {
                rightTitle = o.getAsJsonObject().get("title").getAsString();
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("rightAnswerNum", String.valueOf(right));
        info.addProperty("rightOption", rightTitle);
        info.addProperty("publishTs", String.valueOf(RESULT_MS / 1000));
        info.addProperty("selectSubjectUid", room.chooser);
        info.addProperty("selectSubjectUserName", name(room.chooser));
        info.addProperty("selectSubjectUserScore", String.valueOf(5 * right));
        info.add("dressupIdList", new Gson().toJsonTree(room.members.get(room.chooser).dressup));
        room.publish = info;
        phase(room, "skip_play_game", RESULT_MS / 1000);
        publish(room, "skip_play_game", ids(room));
        publish(room, "receive_publish_answer", info);
        later(room, RESULT_MS, new Step() {
            @Override
            public void run() throws Exception {
                boolean last = room.round >= room.rounds;
                JsonObject result = new JsonObject();
                result.addProperty("nextAction", last ? "rank" : "next");
                result.addProperty("currentGameId", room.gameId());
                result.addProperty("currentRoundId", String.valueOf(room.round));
                result.add("rankList", rank(room));
                publish(room, "skip_publish_result", result);
                if (last) {
                    finish(room);
                } else {
                    telepathyRound(room);
                }
            }
        });
    }

    private void endGame(Room room, String msgType) throws Exception {
        if (room.pending != null) {
            room.pending.cancel(false);
        }
        JsonObject msg = envelope(msgType);
        msg.addProperty("data", rank(room).toString());
        publish("dg/" + room.game + "/" + room.id + "/progress", msg, false);
        finish(room);
    }

    /** The game is over: the room waits again, its players not ready. */
    private void finish(Room room) {
        room.started = false;
        room.phase = null;
        for (Member m : new ArrayList<>(room.members.values())) {
            m.ready = false;
            if (m.out) {
                room.members.remove(m.uid);
            }
        }
    }

    private JsonArray rank(Room room) {
        List<Member> order = room.playing();
        order.sort((a, b) -> b.total - a.total);
        JsonArray list = new JsonArray();
        for (int i = 0; i < order.size(); i++) {
            Member m = order.get(i);
            JsonObject entry = new JsonObject();
            entry.addProperty("uid", m.uid);
            entry.addProperty("userName", name(m.uid));
            entry.addProperty("avatar", "");
            entry.addProperty("rank", String.valueOf(i + 1));
            entry.addProperty("totalScore", String.valueOf(m.total));
            JsonArray friends = new JsonArray();
            for (Member other : order) {
                if (other != m) {
                    JsonObject f = new JsonObject();
                    f.addProperty("uid", other.uid);
                    f.addProperty("userName", name(other.uid));
                    f.addProperty("avatar", "");
                    friends.add(f);
                }
            }
            entry.add("friendList", friends);
            list.add(entry);
        }
        return list;
    }

    private void recover(String uid) throws Exception {
        for (Room room : rooms) {
            Member member = room.members.get(uid);
            if (member == null || !room.started || room.phase == null) {
                continue;
            }
            JsonObject snap = ids(room);
            snap.addProperty("gameType", room.game);
            snap.addProperty("privateType", "0");
            snap.addProperty("msgType", room.phase);
            snap.addProperty("totalRound", room.rounds);
            snap.addProperty("startGameNum", String.valueOf(START_PLAYERS));
            snap.addProperty("residueTs", String.valueOf(Math.max(0, (room.phaseEnd - System.currentTimeMillis()) / 1000)));
            snap.add("peopleList", people(room));
            JsonArray outfits = new JsonArray();
            for (Member m : room.members.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("uid", m.uid);
                o.add("dressupId", new Gson().toJsonTree(m.dressup));
                outfits.add(o);
            }
            snap.add("dressupIdList", outfits);
            if (room.game.equals("memory")) {
                JsonObject file = data("memorySubjects.json");
                for (String key : new String[]{"memoryChestId", "title", "preview", "level", "dressupTips", "dressupAnswer"}) {
                    snap.add(key, room.subject.get(key));
                }
                snap.addProperty("showDressupNum", room.subject.get("showDressupNum").getAsString());
                snap.addProperty("thinkTs", file.get("thinkTs").getAsString());
                snap.addProperty("playTs", file.get("playTs").getAsString());
                JsonArray posts = new JsonArray();
                for (JsonObject s : room.scores.values()) {
                    posts.add(s);
                }
                snap.add("userScoreListPost", posts);
            } else {
                JsonObject file = data("telepathySubjects.json");
                JsonObject batch = subjectBatch(room);
                snap.addProperty("selectUid", room.chooser);
                snap.addProperty("selectNum", room.changeNum);
                snap.add("subjectList", batch.get("subjectList"));
                snap.addProperty("thinkTs", file.get("thinkTs").getAsString());
                snap.addProperty("playTs", file.get("playTs").getAsString());
                snap.addProperty("hiddenOptionTs", file.get("hiddenOptionTs").getAsString());
                if (room.chosen != null) {
                    snap.add("telepathyId", room.chosen.get("telepathyId"));
                    snap.add("telepathyTitle", room.chosen.get("title"));
                    snap.add("optionList", room.chosen.get("options"));
                    snap.add("tipsList", room.chosen.get("tips"));
                    snap.add("dressupTips", room.chosen.get("dressupTips"));
                }
                if (room.publish != null) {
                    snap.add("rightAnswerNum", room.publish.get("rightAnswerNum"));
                    snap.add("rightOption", room.publish.get("rightOption"));
                    snap.add("publishTs", room.publish.get("publishTs"));
                    snap.add("selectUserName", room.publish.get("selectSubjectUserName"));
                    snap.add("selectUserScore", room.publish.get("selectSubjectUserScore"));
                }
            }
            inbox(uid, "room/recover", "recover", snap);
            return;
        }
    }

    // ---- helpers ----

    private interface Step {
        void run() throws Exception;
    }

    private void later(final Room room, long millis, final Step step) {
        room.pending = timer.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    step.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, millis, TimeUnit.MILLISECONDS);
    }

    private static void phase(Room room, String phase, long seconds) {
        room.phase = phase;
        room.phaseEnd = System.currentTimeMillis() + seconds * 1000;
    }

    private JsonObject ids(Room room) {
        JsonObject o = new JsonObject();
        o.addProperty("roomId", room.id);
        o.addProperty("gameId", room.gameId());
        o.addProperty("roundId", String.valueOf(room.round));
        o.addProperty("currentTs", String.valueOf(System.currentTimeMillis() / 1000));
        return o;
    }

    private Room find(String id) {
        for (Room r : rooms) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    private static String name(String uid) {
        String name = NAMES.get(uid);
        return name != null ? name : "\u73a9\u5bb6" + uid;
    }

    private static List<String> ids(JsonElement list) {
        List<String> ids = new ArrayList<>();
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                ids.add(e.getAsString());
            }
        }
        return ids;
    }

    private static JsonObject data(String file) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(GameServerStub.DATA, file).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonArray subjects() throws Exception {
        return data("telepathySubjects.json").getAsJsonArray("subjects");
    }

    private static JsonObject telepathySubject(String id) throws Exception {
        for (JsonElement s : subjects()) {
            if (s.getAsJsonObject().get("telepathyId").getAsString().equals(id)) {
                return s.getAsJsonObject();
            }
        }
        return subjects().get(0).getAsJsonObject();
    }

    private static JsonObject envelope(String msgType) {
        JsonObject msg = new JsonObject();
        msg.addProperty("code", 0);
        msg.addProperty("msg", "");
        msg.addProperty("msgType", msgType);
        return msg;
    }

    private void publish(Room room, String msgType, JsonElement data) throws Exception {
        JsonObject msg = envelope(msgType);
        msg.addProperty("data", data.toString());
        publish("dg/" + room.game + "/" + room.id + "/progress", msg, false);
    }

    private void inbox(String uid, String box, String msgType, JsonElement data) throws Exception {
        JsonObject msg = envelope(msgType);
        msg.addProperty("data", data.toString());
        publish("dg/user/inbox/" + uid + "/" + box, msg, false);
    }

    private void publish(String topic, JsonObject message, boolean retained) throws Exception {
        if (client.isConnected()) {
            client.publish(topic, message.toString().getBytes(StandardCharsets.UTF_8), 1, retained);
        }
    }
}
