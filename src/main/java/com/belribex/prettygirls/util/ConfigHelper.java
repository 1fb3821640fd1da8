package com.belribex.prettygirls.util;

import android.content.Context;

import com.belribex.prettygirls.DressUpSettings;

/** The server-config and sound flags the screens read; init loads them first. */
public final class ConfigHelper {
    private static Context context;

    private ConfigHelper() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        DressUpSettings.load(context);
    }

    /** Whether the background music plays (the settings' sound switch). */
    public static boolean isMusicOn() {
        return DressUpSettings.isSoundOn();
    }

    /** Asks for the server config to be fetched again on the next start (a config reward came). */
    public static void setNeedUpdate(boolean needUpdate) {
        PrefsUtil.putBoolean(context, "config_need_update", needUpdate);
    }
}
