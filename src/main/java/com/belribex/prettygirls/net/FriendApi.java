package com.belribex.prettygirls.net;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.UserPrefs;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The game server's friend requests.
 */
public final class FriendApi {
    private FriendApi() {
    }

    /** Has the server drop the friend list it keeps ready for the signed-in user (after a sign-in). */
    public static void clearCache(StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The map starts empty, so the request carries only the fields ApiClient.sign puts in.
        ApiClient.sign(params);
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/clearFriendCache.php",
                UserPrefs.getToken(PrettyGirlsApplication.instance), params, callback);
    }
}
