/*
 * Posts the shop request to the game server's shop endpoint with the common signed parameters and
 * the signed-in user's bearer token; the caller's callback decides the type the reply is parsed
 * into.
 */
package com.belribex.prettygirls.api;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.zhy.http.okhttp.OkHttpUtils;

/**
 * The diamond shop's request to the game server.
 */
public final class DiamondApi {
    /**
     * Holds only a static request, so it is never instantiated.
     */
    private DiamondApi() {
    }

    /** The shop's banners and diamond products. */
    public static void getShopData(ApiCallback<?> callback) {
        OkHttpUtils.post().url(ApiClient.baseUrl + "dressupgirl/mp/getShopData.php")
                .addHeader("Authorization", "Bearer " + UserPrefs.getToken(PrettyGirlsApplication.instance))
                .params(ChallengeApi.commonParams()).build().execute(callback);
    }
}
