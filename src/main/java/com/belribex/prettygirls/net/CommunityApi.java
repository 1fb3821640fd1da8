package com.belribex.prettygirls.net;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

/**
 * TEMP (friend group, comm owns it): a user's moments, as FriendProfileActivity asks for them.
 */
public final class CommunityApi {
    private CommunityApi() {
    }

    public static void getUserMoments(String uid, int page, int size, Callback<?> callback) {
        Map<String, String> params = ChallengeApi.commonParams();
        params.put("uid", uid);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        OkHttpUtils.post().url(ApiClient.baseUrl + "dressupgirl/mp/getUserMoments.php").params(params).build()
                .execute(callback);
    }
}
