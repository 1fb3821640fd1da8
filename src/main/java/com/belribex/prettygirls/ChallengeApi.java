package com.belribex.prettygirls;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the challenge and reward features, signed like the catalog requests.
 */
public class ChallengeApi {
    public final Context context;
    public ResponseCallback callback;
    /**
     * Paging of the list requests (sent as headers by the user-centre lists).
     */
    public int pageSize = 100;
    /**
     * Pages are counted from 1.
     */
    public int pageIndex = 1;
    private Callback stateCallback;

    /**
     * Told when the user's state that the challenge screens show has changed.
     */
    public interface Callback {
        void onStateChanged();
    }

    public ChallengeApi(Context context) {
        this.context = context;
    }

    /**
     * appId, ts, sign and the app's common parameters.
     */
    public static Map<String, String> commonParams() {
        // A single timestamp feeds both sign and "ts", so they always agree.
        String timestamp = TimeUtils.currentTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtils.sign(ApiClient.appId + timestamp + ApiClient.appSecret));
        params.put("ts", timestamp);
        // Added after signing, so the common params are not part of the signature.
        ApiClient.addCommonParams(params);
        return params;
    }

    public void register(Callback callback) {
        // Only one callback is kept; registering replaces the previous one.
        stateCallback = callback;
    }

    /**
     * Reports that the user's state changed (a purchase made elsewhere) to the registered
     * callback, if any; data is not used by the callers, who pass null.
     */
    public void submit(Object data) {
        if (stateCallback != null) {
            stateCallback.onStateChanged();
        }
    }

    /**
     * The user's fish props and the fish products on sale.
     */
    public void getFishProps(ResponseCallback callback) {
        Map<String, String> headers = new HashMap<>();
        String token = UserPrefs.getToken(context);
        // With an empty token, the request goes without an Authorization header.
        if (!"".equals(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
        // commonParams is built per call, so each request carries a fresh ts and sign.
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/getFishProps.php", headers, commonParams(), callback);
    }
}
