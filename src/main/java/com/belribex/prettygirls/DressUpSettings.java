package com.belribex.prettygirls;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The dress-up game's stored settings. load(Context) comes before each use.
 */
public final class DressUpSettings {
    private static SharedPreferences prefs;

    private DressUpSettings() {
    }

    public static void load(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("dressup_settings", Context.MODE_PRIVATE);
    }

    /**
     * The ids of the outfit packages the user owns, sent with the catalog request.
     */
    public static String getPackageIds() {
        return prefs.getString("packageIds", "");
    }

    public static void setGuideShown(boolean shown) {
        prefs.edit().putBoolean("guideShown", shown).apply();
    }
}
