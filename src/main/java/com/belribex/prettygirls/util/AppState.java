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

    // ---- the room editor and the furniture shop ----

    /** A character's size on the room canvas (canvas pixels), from the canvas reply. */
    public static int personScaleWidth;
    public static int personScaleHeight;

    /**
     * Whether the furniture shop changed what the room editor may use (a purchase or a share sets its
     * "payStateNotify") since the editor last looked.
     */
    public static boolean needRoomRefresh(Context context) {
        return PrefsUtil.getBoolean(context, "payStateNotify");
    }

    public static void clearRoomRefresh(Context context) {
        PrefsUtil.putBoolean(context, "payStateNotify", false);
    }

    /** Whether furniture handed to the editor waits for a fresh catalog before it is selected. */
    public static boolean hasPendingDress(Context context) {
        return PrefsUtil.getBoolean(context, "roomPendingDress");
    }

    public static void setPendingDress(Context context, boolean pending) {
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
