package com.belribex.prettygirls.net;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Map;

/** The square's requests to the game server: the gate, the chat counts, the tasks and a task's reward. */
public final class ApiService {
    private ApiService() {
    }

    /** The square's gate (server status, online counts, chat counts); type names the asking screen. */
    public static void fetchSquare(ApiCallback<?> callback, String type) {
        Map<String, String> params = ChallengeApi.commonParams();
        // type is added to the map commonParams returns, so that map must be new and writable on
        // each call.
        params.put("type", type);
        post("getSquareInfo", params, callback);
    }

    public static void fetchChatInfo(ApiCallback<?> callback) {
        post("getSquareChatInfo", ChallengeApi.commonParams(), callback);
    }

    public static void fetchTasks(ApiCallback<?> callback) {
        post("getSquareTask", ChallengeApi.commonParams(), callback);
    }

    /** Claims the reward of the task; the reply lists what was granted. */
    public static void fetchDetail(String taskId, ApiCallback<?> callback) {
        Map<String, String> params = ChallengeApi.commonParams();
        params.put("taskId", taskId);
        post("getSquareTaskReward", params, callback);
    }

    private static void post(String endpoint, Map<String, String> params, ApiCallback<?> callback) {
        // Read on each request, so the token sent is that of the user signed in at call time.
        String token = UserPrefs.getToken(PrettyGirlsApplication.instance);
        // E.g. fetchTasks posts to the base URL + "dressupgirl/mp/getSquareTask.php", the same
        // scheme as Api.post.
        OkHttpUtils.post().url(ApiClient.baseUrl + "dressupgirl/mp/" + endpoint + ".php")
                .addHeader("Authorization", "Bearer " + token).params(params).build().execute(callback);
    }
}
