package com.belribex.prettygirls.friend.manager;

import android.content.Context;

import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.friend.bean.ChatRoom;
import com.belribex.prettygirls.friend.bean.Friend;
import com.belribex.prettygirls.friend.bean.SensitiveWordConfig;
import com.belribex.prettygirls.friend.bean.SensitiveWordsConfig;
import com.belribex.prettygirls.friend.bean.WarningTip;
import com.belribex.prettygirls.friend.util.SensitiveWordFilter;
import com.belribex.prettygirls.util.ConfigLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The friend feature's shared state: unread counts, the chat ban, the friend limit, the cached
 * chat rooms and friends, and the chat's word filter (the server's sensitive words).
 */
public final class FriendConfig {
    private static final String PREFS = "friend_config";
    private static FriendConfig instance;

    /** Unread chat lines over all rooms, and per peer uid. */
    public static int unreadTotal;
    public static final Map<String, Integer> unreadMap = new HashMap<>();
    /** The peer of the chat on screen, "" when none. */
    public static String currentPeerUid = "";
    /** Per peer uid, the time of the last line read. */
    public static final Map<String, Long> lastTsMap = new HashMap<>();
    /** A chat ban: until this server time (ms), for this reason. */
    public static long banEndTime;
    public static String banReason;
    public static int friendCount;
    public static int maxFriendCount = 100;
    /** A friend request of mine is on its way; its answer shows a notice. */
    public static boolean applySent;
    /** The notify time is saved once per connection. */
    public static boolean notified;
    public static long lastNotifyTime;

    /**
     * Copy-on-write lists: a loop over them never throws ConcurrentModificationException when
     * another thread changes them, but every write copies the whole list.
     */
    public final List<ChatRoom> chatRooms = new CopyOnWriteArrayList<>();
    public final List<Friend> friends = new CopyOnWriteArrayList<>();
    /** Masks sensitive words in sent lines; null until the word list has loaded. */
    public SensitiveWordFilter wordFilter;
    /** Watched word lists and, by the same id, the warning a matching line gets. */
    public final List<SensitiveWordConfig> filters = new ArrayList<>();
    public final Map<String, WarningTip> tipMap = new HashMap<>();

    private FriendConfig() {
        // When the application instance is not yet set, neither the notify time nor the word list
        // is loaded, and since the singleton is built once, this instance stays without them.
        Context context = PrettyGirlsApplication.instance;
        if (context != null) {
            lastNotifyTime = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("lastNotifyTime", 0L);
            ConfigLoader.load(new ConfigLoader.ConfigCallback() {
                @Override
                public void onLoaded(SensitiveWordsConfig config) {
                    // A config without words leaves wordFilter null, so callers must check it
                    // before masking.
                    if (config.getSensitivWords() != null) {
                        wordFilter = new SensitiveWordFilter(config.getSensitivWords());
                    }
                }
            });
        }
    }

    /**
     * Synchronized so that two threads asking at once cannot each build an instance and load the
     * word list twice.
     */
    public static synchronized FriendConfig getInstance() {
        if (instance == null) {
            instance = new FriendConfig();
        }
        return instance;
    }

    /** Keeps the notify time for the next start. */
    public void save() {
        Context context = PrettyGirlsApplication.instance;
        if (context != null) {
            // apply() updates the in-memory prefs at once and writes to disk in the background.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("lastNotifyTime", lastNotifyTime).apply();
        }
    }
}
