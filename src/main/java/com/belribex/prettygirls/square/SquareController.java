package com.belribex.prettygirls.square;

import android.text.TextUtils;

import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.connection.ConnectionManager;
import com.belribex.prettygirls.square.gameroom.MemoryActivity;
import com.belribex.prettygirls.square.gameroom.TelepathyActivity;
import com.belribex.prettygirls.square.model.RoomBrief;
import com.belribex.prettygirls.square.recovery.entity.RoomSnapshot;
import com.belribex.wmq.Message;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live square's matching: asks the server for a room of a game, opens the room it names
 * (match_room while the panel is matching, or room_recover for a game the user is still in), and
 * hands the game rooms the server's recovery snapshots.
 */
public class SquareController {
    public static final String GAME_MEMORY = "memory";
    public static final String GAME_TELEPATHY = "telepathy";

    private final SquareActivity activity;
    private final String infoTopic;
    private final String recoverTopic;

    /** restoring: ask the server at once for a game the user is still in (the app came back). */
    public SquareController(SquareActivity activity, boolean restoring) {
        this.activity = activity;
        String uid = UserPrefs.getUserId();
        // Both topics share the prefix that isSquareTopic accepts for this user.
        infoTopic = "dg/user/inbox/" + uid + "/room/info";
        recoverTopic = "dg/user/inbox/" + uid + "/room/recover";
        ConnectionManager.getInstance().subscribe(infoTopic);
        ConnectionManager.getInstance().subscribe(recoverTopic);
        if (restoring) {
            // Sent with an empty JSON object; the answer comes back on one of the topics above.
            ConnectionManager.getInstance().send(new Message("dg/room/get/info/" + uid, "{}".getBytes(), Message.QOS_AT_LEAST_ONCE, false));
        }
    }

    /** The square's topics and the user's room inbox. */
    public static boolean isSquareTopic(String topic) {
        return topic.startsWith("dg/square/") || topic.startsWith("dg/user/inbox/" + UserPrefs.getUserId() + "/room/");
    }

    /** Asks for a room of the game (GAME_MEMORY or GAME_TELEPATHY); the answer comes to the room inbox. */
    public static void match(String gameType) {
        ConnectionManager.getInstance().send(new Message("dg/square/match/" + UserPrefs.getUserId(),
                ("{\"gameType\":\"" + gameType + "\"}").getBytes(), Message.QOS_AT_LEAST_ONCE, false));
    }

    /**
     * Other topics are ignored. Malformed JSON throws IllegalArgumentException, while a failed
     * code, empty data or a destroyed activity returns quietly.
     */
    public void handleMessage(String topic, String json) {
        if (!topic.equals(infoTopic) && !topic.equals(recoverTopic)) {
            return;
        }
        JSONObject message;
        String data;
        try {
            message = new JSONObject(json);
            data = message.optString("data");
        } catch (JSONException e) {
            throw new IllegalArgumentException("Illegal JSON: " + json);
        }
        // A missing code counts as -1, so it is treated as a failure.
        if (message.optInt("code", -1) != 0 || TextUtils.isEmpty(data) || activity.destroyed) {
            return;
        }
        if (topic.equals(recoverTopic)) {
            RoomSnapshot snapshot = new Gson().fromJson(data, RoomSnapshot.class);
            // Any gameType but telepathy, null included, goes to the memory room. With no room
            // open, the snapshot is dropped.
            if (GAME_TELEPATHY.equals(snapshot.getGameType())) {
                if (TelepathyActivity.instance != null) {
                    TelepathyActivity.instance.restoreFromSnapshot(snapshot);
                }
            } else if (MemoryActivity.instance != null) {
                MemoryActivity.instance.onRoomSnapshot(snapshot);
            }
            return;
        }
        String msgType = message.optString("msgType");
        String gameType;
        RoomBrief room;
        try {
            gameType = new JSONObject(data).optString("gameType");
            room = new Gson().fromJson(data, RoomBrief.class);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Illegal JSON: " + data);
        }
        // As with snapshots, every gameType other than telepathy opens a memory room.
        boolean telepathy = GAME_TELEPATHY.equals(gameType);
        SquareFragment panel = activity.findFragment(SquareFragment.class.getName());
        // A match_room opens only if the panel was matching when reloadSquare last ran; a match
        // the user gave up is not opened.
        if ("match_room".equals(msgType) && panel != null && panel.matched) {
            if (telepathy) {
                TelepathyActivity.startByRoomInfo(activity, room);
            } else {
                MemoryActivity.startWithRoomInfo(activity, room);
            }
        } else if ("room_recover".equals(msgType)) {
            if (telepathy) {
                TelepathyActivity.startByRoomId(activity, room.getRoomId());
            } else {
                MemoryActivity.startWithRoomId(activity, room.getRoomId());
            }
        }
    }

    /**
     * Undoes the constructor's two subscriptions; call once when the square goes away.
     */
    public void release() {
        ConnectionManager.getInstance().unsubscribe(infoTopic);
        ConnectionManager.getInstance().unsubscribe(recoverTopic);
    }
}
