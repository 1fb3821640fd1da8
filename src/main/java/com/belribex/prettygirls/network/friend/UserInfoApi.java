/*
 * Adds the uid being asked about to the common parameters and posts them to getFriendInfo. The
 * signed-in user's token goes in a Bearer header. The raw reply is handed to the caller's callback
 * without parsing.
 */
package com.belribex.prettygirls.network.friend;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.UserPrefs;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

/**
 * Another user's home page (profile, friend state with me, scenes) from the game server.
 */
public final class UserInfoApi {
    private UserInfoApi() {
    }

    public static void fetchUserInfo(Callback<?> callback, String uid) {
        Map<String, String> params = ChallengeApi.commonParams();
        params.put("uid", uid);
        // The token is read when each call is made, so a sign-in that happens later applies to the
        // next request.
        OkHttpUtils.post().url(ApiClient.baseUrl + "dressupgirl/mp/getFriendInfo.php")
                .addHeader("Authorization", "Bearer " + UserPrefs.getToken(PrettyGirlsApplication.instance))
                .params(params).build().execute(callback);
    }
}
