package com.belribex.prettygirls.api.service;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.UserPrefs;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

/**
 * Gifts at the game server: those on sale, sending one, and my cabinet (received gifts, senders,
 * the unread mark).
 */
public final class GiftApi {
    private GiftApi() {
    }

    /** My received gifts, one entry per kind with its count. */
    public static void getGiftGroups(Callback<?> callback) {
        post("getGiftGroups", ChallengeApi.commonParams(), callback);
    }

    /** Who sent me which gift, newest first. */
    public static void getGiftAccepts(Callback<?> callback) {
        post("getGiftAccepts", ChallengeApi.commonParams(), callback);
    }

    /** Marks my received gifts as seen (the answer carries nothing). */
    public static void getGiftsWithCallback(Callback<?> callback) {
        post("readGifts", ChallengeApi.commonParams(), callback);
    }

    /** data.hasNotRead is "1" while a received gift is unseen. */
    public static void fetchHasNotRead(Callback<?> callback) {
        post("getGiftHasNotRead", ChallengeApi.commonParams(), callback);
    }

    /** The gifts on sale. */
    public static void getGiftList(Callback<?> callback) {
        post("getGiftList", ChallengeApi.commonParams(), callback);
    }

    /** Buys giftId with diamonds for toUid; code 1003 when the diamonds don't cover it. */
    public static void sendGift(Callback<?> callback, String toUid, String giftId) {
        Map<String, String> params = ChallengeApi.commonParams();
        params.put("toUid", toUid);
        params.put("giftId", giftId);
        // The caller's diamonds are spent on the server, not checked here.
        post("sendGift", params, callback);
    }

    /**
     * Each name becomes …/dressupgirl/mp/name.php.
     */
    private static void post(String name, Map<String, String> params, Callback<?> callback) {
        // The header is always sent, as "Bearer " alone when no user is signed in.
        OkHttpUtils.post().url(ApiClient.baseUrl + "dressupgirl/mp/" + name + ".php")
                .addHeader("Authorization", "Bearer " + UserPrefs.getToken(PrettyGirlsApplication.instance))
                .params(params).build().execute(callback);
    }
}
