package com.belribex.prettygirls.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belribex.prettygirls.DressUpSettings;

/**
 * The app's feature switches, kept across starts; init(context) comes before the others.
 */
public final class ConfigHelper {
    private static Context context;

    private ConfigHelper() {
    }

    public static void init(Context ctx) {
        // The application context is kept so that no Activity is held by this static field.
        context = ctx.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        // Before init, context is null and every accessor throws NullPointerException.
        return context.getSharedPreferences("config_helper", Context.MODE_PRIVATE);
    }

    /** Paying is open to the user (set once an account is signed in). */
    public static void setPayEnabled(boolean enabled) {
        prefs().edit().putBoolean("pay_enabled", enabled).apply();
    }

    /** The user has signed in on this phone once. */
    public static void setLoginEnabled(boolean enabled) {
        prefs().edit().putBoolean("login_enabled", enabled).apply();
    }

    /** Whether exported pictures carry the app's watermark (on unless switched off). */
    public static boolean isWatermarkEnabled() {
        // Reads true until something stores false.
        return prefs().getBoolean("watermark", true);
    }

    /** Whether the "find a challenge" link shows (on unless switched off). */
    public static boolean isFindChallengeEnabled() {
        // Reads true until something stores false.
        return prefs().getBoolean("find_challenge", true);
    }

    /** The background-music switch of the settings screen. */
    public static boolean isMusicOn() {
        // Settings are loaded again on each call, so the answer reflects the latest saved switch.
        DressUpSettings.load(context);
        return DressUpSettings.isSoundOn();
    }

    /** The dress-up catalog is to be asked again (a reward added items). */
    public static void setNeedUpdate(boolean needUpdate) {
        prefs().edit().putBoolean("need_update", needUpdate).apply();
    }
}
