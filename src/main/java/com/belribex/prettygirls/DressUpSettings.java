package com.belribex.prettygirls;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The dress-up game's stored settings. load(Context) comes before each use.
 */
public final class DressUpSettings {
    /**
     * Null until load(); every accessor here throws before that.
     */
    private static SharedPreferences prefs;

    private DressUpSettings() {
    }

    public static void load(Context context) {
        // The application context keeps the static from holding on to an Activity.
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

    /**
     * Set when something bought or won must reach the editor with the next catalog request.
     */
    public static boolean isPendingPay() {
        return prefs.getBoolean("pendingPay", false);
    }

    public static void setPendingPay(boolean pending) {
        prefs.edit().putBoolean("pendingPay", pending).apply();
    }

    /**
     * Adds the given ids to the owned ones; none is dropped, so a server reply that lacks a package
     * unlocked here keeps it. A new one makes the editor ask for its items again (setPendingPay).
     */
    public static void setPackageIds(String packageIds) {
        // TextUtils.split gives an empty array for "", so an empty store adds no blank id.
        // LinkedHashSet keeps the first-seen order and drops duplicates. Example: with "3,5"
        // stored, "5,8" stores "3,5,8" and sets pendingPay. A later "5" changes nothing and leaves
        // pendingPay as it was.
        Set<String> ids = new LinkedHashSet<>(Arrays.asList(TextUtils.split(getPackageIds(), ",")));
        if (ids.addAll(Arrays.asList(TextUtils.split(packageIds, ",")))) {
            // One apply writes both keys together.
            prefs.edit().putString("packageIds", TextUtils.join(",", ids)).putBoolean("pendingPay", true).apply();
        }
    }

    /**
     * How a saved picture is marked: 0 unmarked, otherwise the watermark in the corner.
     */
    public static int getWatermarkType() {
        // With nothing stored, pictures are marked (type 1).
        return prefs.getInt("watermarkType", 1);
    }

    /**
     * Whether the challenge feature is offered (the "find challenge" links); on unless switched off.
     */
    public static boolean isShown() {
        return prefs.getBoolean("challengeShown", true);
    }

    /**
     * Set after a shop purchase: the user's packages changed and the screens showing them refresh.
     */
    public static void setRefresh(boolean refresh) {
        prefs.edit().putBoolean("refresh", refresh).apply();
    }

    public static boolean isSoundOn() {
        return prefs.getBoolean("soundOn", true);
    }

    /**
     * The background music's switch (the settings screen); off mutes it.
     */
    public static void setSoundOn(boolean soundOn) {
        prefs.edit().putBoolean("soundOn", soundOn).apply();
    }

    /**
     * The language chosen on the settings screen: Chinese (the default) or English.
     */
    public static boolean isChinese() {
        return prefs.getBoolean("chinese", true);
    }

    public static void setChinese(boolean chinese) {
        prefs.edit().putBoolean("chinese", chinese).apply();
    }

    /**
     * Set after a purchase from a web page, with setSaved (maybe the same flags as setPendingPay;
     * nothing reads them yet).
     */
    public static void setPreviewed(boolean previewed) {
        prefs.edit().putBoolean("previewed", previewed).apply();
    }

    public static void setSaved(boolean saved) {
        prefs.edit().putBoolean("saved", saved).apply();
    }

    /**
     * Set after a sign-in, with setNeedsReload (maybe the same flags as setRefresh; nothing reads
     * them yet).
     */
    public static void setNeedsRefresh(boolean needsRefresh) {
        prefs.edit().putBoolean("needsRefresh", needsRefresh).apply();
    }

    public static void setNeedsReload(boolean needsReload) {
        prefs.edit().putBoolean("needsReload", needsReload).apply();
    }
}
