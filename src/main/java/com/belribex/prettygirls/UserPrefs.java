package com.belribex.prettygirls;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's session and the server's pay switches, kept in SharedPreferences.
 */
public final class UserPrefs {
    static final String FILE = "user_prefs";

    private UserPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The login token, or "" when no user is signed in.
     */
    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }

    public static void setAlipayEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("alipay_enabled", enabled).apply();
    }

    public static void setQqPayEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("qq_pay_enabled", enabled).apply();
    }

    public static void setWechatPayEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("wechat_pay_enabled", enabled).apply();
    }
}
