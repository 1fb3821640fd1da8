package com.belribex.prettygirls.util;

import android.content.Context;

/**
 * Process-wide flags the screens leave for each other.
 */
public final class AppState {
    /** What a started payment or sign-in is for, so the screen it returns to can go on (0 none). */
    public static int pendingAction;
    /** Whether the sign-in screen is up. */
    public static boolean bindingShown;

    private AppState() {
    }

    private static android.content.SharedPreferences statePrefs(android.content.Context context) {
        // The flags below that are saved in preferences live in the "app_state" file, which is
        // private to the app.
        return context.getSharedPreferences("app_state", android.content.Context.MODE_PRIVATE);
    }

    /** Whether the personal centre shows its personal-page icon (off unless switched on). */
    public static boolean isPersonalEntryEnabled(android.content.Context context) {
        // Reads false until something stores true.
        return statePrefs(context).getBoolean("personal_entry", false);
    }

    /** Whether the personal centre shows its library icon (off unless switched on). */
    public static boolean isLibraryEntryEnabled(android.content.Context context) {
        return statePrefs(context).getBoolean("library_entry", false);
    }

    /** A sign-in went through to its end on this phone. */
    public static void setLoginCompleted(android.content.Context context, boolean completed) {
        // apply makes the value visible in this process at once and writes it to disk in the
        // background.
        statePrefs(context).edit().putBoolean("login_completed", completed).apply();
    }

    /** The platform (QQ / WeChat) grant's token; "" forgets it. */
    public static void setSocialToken(android.content.Context context, String token) {
        // Saved in plain preferences, and passing "" overwrites the token.
        statePrefs(context).edit().putString("social_token", token).apply();
    }

    /** The platform account's open id; "" forgets it. */
    public static void setSocialOpenId(android.content.Context context, String openId) {
        statePrefs(context).edit().putString("social_open_id", openId).apply();
    }

    /** Whether the room centre's lists are to be loaded again (a purchase changed them). */
    public static boolean needRefresh;

    /**
     * The flag is held only in the static field, not in preferences, so it resets when the process
     * ends.
     */
    public static void setNeedRefresh(android.content.Context context, boolean value) {
        needRefresh = value;
    }

    private static android.content.SharedPreferences auctionPrefs(android.content.Context context) {
        // The auction keys use their own "auction" file, separate from "app_state".
        return context.getSharedPreferences("auction", android.content.Context.MODE_PRIVATE);
    }

    /** The key of the auction last seen (its start and end seconds, summed); "" before any. */
    public static String getHdKey(android.content.Context context) {
        // Returns "" until setHdKey has stored a key.
        return auctionPrefs(context).getString("hdKey", "");
    }

    public static void setHdKey(android.content.Context context, String key) {
        auctionPrefs(context).edit().putString("hdKey", key).apply();
    }

    /** Whether the auction's event info is still to open by itself (once per auction). */
    public static boolean isHdPending(android.content.Context context) {
        // Reads false until setHdPending(true) has been called.
        return auctionPrefs(context).getBoolean("hdPending", false);
    }

    public static void setHdPending(android.content.Context context, boolean pending) {
        auctionPrefs(context).edit().putBoolean("hdPending", pending).apply();
    }

    /** Whether the auction's rules are still to open by itself after bidding (once per auction). */
    public static boolean isBidPending(android.content.Context context) {
        // Reads false until setBidPending(true) has been called.
        return auctionPrefs(context).getBoolean("bidPending", false);
    }

    public static void setBidPending(android.content.Context context, boolean pending) {
        auctionPrefs(context).edit().putBoolean("bidPending", pending).apply();
    }

    // ---- the room editor and the furniture shop ----

    /** A character's size on the room canvas (canvas pixels), from the canvas reply. */
    public static int personScaleWidth;
    /**
     * Static fields are 0 until the canvas reply sets them, and they reset when the process ends.
     */
    public static int personScaleHeight;

    /**
     * Whether the furniture shop changed what the room editor may use (a purchase or a share sets its
     * "payStateNotify") since the editor last looked.
     */
    public static boolean needRoomRefresh(Context context) {
        // Read through PrefsUtil, not the app_state file, under the same key the shop writes.
        return PrefsUtil.getBoolean(context, "payStateNotify");
    }

    public static void clearRoomRefresh(Context context) {
        // Clearing after a refresh makes each shop change trigger only one reload.
        PrefsUtil.putBoolean(context, "payStateNotify", false);
    }

    /** Whether furniture handed to the editor waits for a fresh catalog before it is selected. */
    public static boolean hasPendingDress(Context context) {
        return PrefsUtil.getBoolean(context, "roomPendingDress");
    }

    public static void setPendingDress(Context context, boolean pending) {
        // Also kept through PrefsUtil, so it outlives the process, unlike needRefresh.
        PrefsUtil.putBoolean(context, "roomPendingDress", pending);
    }

    /** Records that a room picture was saved (the personal centre's room card shows it). */
    public static void markRoomSaved(Context context) {
        PrefsUtil.putBoolean(context, "roomSaved", true);
    }

    /** The furniture shop's "new" mark. */
    public static void setShopRoomNotify(Context context, boolean notify) {
        PrefsUtil.putBoolean(context, "shopRoomNotify", notify);
    }

    /** The user's data (owned items) changed; screens showing it reload. */
    public static void setUserInfoChanged(Context context, boolean changed) {
        PrefsUtil.putBoolean(context, "userInfoChanged", changed);
    }

    /** The diamond balance changed; screens showing it reload. */
    public static void setDiamondChanged(Context context, boolean changed) {
        PrefsUtil.putBoolean(context, "diamondChanged", changed);
    }
}
