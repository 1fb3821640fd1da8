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
}
