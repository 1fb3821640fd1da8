package com.belribex.prettygirls;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The lottery's server calls: its offers and stored draws, and a draw.
 */
public class LotteryRequest {
    /**
     * Headers are built per call, so a token saved after construction is still used.
     */
    public final Context context;

    public LotteryRequest(Context context) {
        this.context = context;
    }

    /**
     * The draw offers and the user's stored draws (a LotteryResult).
     */
    public void request(ResponseCallback callback) {
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/getLotteryInfo.php", headers(), ChallengeApi.commonParams(),
                callback);
    }

    /**
     * Spends num stored draws; the reply (a LotteryResult) holds the prizes and the draws left.
     */
    public void draw(int num, ResponseCallback callback) {
        Map<String, String> params = ChallengeApi.commonParams();
        params.put("num", String.valueOf(num));
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/lotteryDraw.php", headers(), params, callback);
    }

    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        String token = UserPrefs.getToken(context);
        // An empty token sends no Authorization header; any other is sent as "Bearer " followed by
        // the token.
        if (!"".equals(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }
}
