package com.belribex.prettygirls.net;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Map;

/**
 * The auction's requests to the game server, made as the signed-in user.
 */
public final class Api {
    private Api() {
    }

    public static void getAuctionInfo(ApiCallback<?> callback) {
        post("getAuctionInfo", ChallengeApi.commonParams(), callback);
    }

    /** The user's stake in the auction and the average one. */
    public static void getMyDiamondInfo(ApiCallback<?> callback) {
        post("getMyDiamondInfo", ChallengeApi.commonParams(), callback);
    }

    /** The user's place and reward state, and the top list. */
    public static void getRankInfo(ApiCallback<?> callback) {
        post("getRankInfo", ChallengeApi.commonParams(), callback);
    }

    public static void claimReward(ApiCallback<?> callback) {
        post("claimReward", ChallengeApi.commonParams(), callback);
    }

    /** Bids diamond more diamonds (taken from the balance; refused when it does not cover them). */
    public static void bid(ApiCallback<?> callback, String diamond) {
        // The params map is changed in place, so commonParams must hand out a new writable map on
        // each call.
        Map<String, String> params = ChallengeApi.commonParams();
        params.put("diamond", diamond);
        post("bid", params, callback);
    }

    static void post(String endpoint, Map<String, String> params, ApiCallback<?> callback) {
        // The token is read on every request, so a new sign-in applies to the next call.
        String token = UserPrefs.getToken(PrettyGirlsApplication.instance);
        // E.g. bid posts to the base URL + "dressupgirl/mp/bid.php", with the token as a bearer
        // header.
        OkHttpUtils.post().url(ApiClient.baseUrl + "dressupgirl/mp/" + endpoint + ".php")
                .addHeader("Authorization", "Bearer " + token).params(params).build().execute(callback);
    }
}
