package com.belribex.prettygirls.util;

import android.content.Context;

import com.belribex.prettygirls.PrettyGirlsApplication;
import com.google.gson.Gson;

import java.util.List;

/**
 * The signed-in user's friend list as last loaded, kept across starts.
 */
public final class FriendCache {
    private FriendCache() {
    }

    /** Replaces the kept list (an empty list forgets the previous account's friends). */
    public static void saveFriends(List<?> friends) {
        // Stored as Gson JSON under "friends"; apply writes in the background, but later reads
        // already see the new value.
        PrettyGirlsApplication.instance.getSharedPreferences("friend_cache", Context.MODE_PRIVATE).edit()
                .putString("friends", new Gson().toJson(friends)).apply();
    }
}
