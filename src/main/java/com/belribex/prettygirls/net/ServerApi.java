package com.belribex.prettygirls.net;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

/**
 * Whether a realtime server (type "1" the square, "2" friends) is open, from the game server.
 */
public final class ServerApi {
    private ServerApi() {
    }

    public static void fetchServerInfo(Callback<?> callback, String type) {
        Map<String, String> params = ChallengeApi.commonParams();
        params.put("type", type);
        // This request has no Authorization header: it goes out with the common fields and type
        // only.
        OkHttpUtils.post().url(ApiClient.baseUrl + "dressupgirl/mp/getServerInfo.php").params(params).build()
                .execute(callback);
    }
}
