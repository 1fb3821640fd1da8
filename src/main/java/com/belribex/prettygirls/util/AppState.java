package com.belribex.prettygirls.util;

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
        return context.getSharedPreferences("app_state", android.content.Context.MODE_PRIVATE);
    }

    /** Whether the personal centre shows its personal-page icon (off unless switched on). */
    public static boolean isPersonalEntryEnabled(android.content.Context context) {
        return statePrefs(context).getBoolean("personal_entry", false);
    }

    /** Whether the personal centre shows its library icon (off unless switched on). */
    public static boolean isLibraryEntryEnabled(android.content.Context context) {
        return statePrefs(context).getBoolean("library_entry", false);
    }

    /** A sign-in went through to its end on this phone. */
    public static void setLoginCompleted(android.content.Context context, boolean completed) {
        statePrefs(context).edit().putBoolean("login_completed", completed).apply();
    }

    /** The platform (QQ / WeChat) grant's token; "" forgets it. */
    public static void setSocialToken(android.content.Context context, String token) {
        statePrefs(context).edit().putString("social_token", token).apply();
    }

    /** The platform account's open id; "" forgets it. */
    public static void setSocialOpenId(android.content.Context context, String openId) {
        statePrefs(context).edit().putString("social_open_id", openId).apply();
    }

    /** Whether the room centre's lists are to be loaded again (a purchase changed them). */
    public static boolean needRefresh;

    public static void setNeedRefresh(android.content.Context context, boolean value) {
        needRefresh = value;
    }

    private static android.content.SharedPreferences auctionPrefs(android.content.Context context) {
        return context.getSharedPreferences("auction", android.content.Context.MODE_PRIVATE);
    }

    /** The key of the auction last seen (its start and end seconds, summed); "" before any. */
    public static String getHdKey(android.content.Context context) {
        return auctionPrefs(context).getString("hdKey", "");
    }

    public static void setHdKey(android.content.Context context, String key) {
        auctionPrefs(context).edit().putString("hdKey", key).apply();
    }

    /** Whether the auction's event info is still to open by itself (once per auction). */
    public static boolean isHdPending(android.content.Context context) {
        return auctionPrefs(context).getBoolean("hdPending", false);
    }

    public static void setHdPending(android.content.Context context, boolean pending) {
        auctionPrefs(context).edit().putBoolean("hdPending", pending).apply();
    }

    /** Whether the auction's rules are still to open by itself after bidding (once per auction). */
    public static boolean isBidPending(android.content.Context context) {
        return auctionPrefs(context).getBoolean("bidPending", false);
    }

    public static void setBidPending(android.content.Context context, boolean pending) {
        auctionPrefs(context).edit().putBoolean("bidPending", pending).apply();
    }
}
