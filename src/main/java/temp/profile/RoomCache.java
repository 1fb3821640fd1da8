package com.belribex.prettygirls.room.cache;

import android.content.Context;

import com.belribex.prettygirls.PrettyGirlsApplication;

/**
 * TEMP (wt-profile): the smallest RoomCache the personal centre compiles against, kept with the
 * other TEMP classes in src/main/java/temp/profile; delete this file when room1's
 * room/cache/RoomCache is in the build.
 */
public final class RoomCache {
    private RoomCache() {
    }

    /** Forgets the canvas and every room draft (a new account signed in). */
    public static void clear() {
        PrettyGirlsApplication.instance.getSharedPreferences("room_cache", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
