package com.belribex.prettygirls;

import java.io.IOException;
import java.util.Map;

/**
 * The game server's API: form POSTs under baseUrl, signed with appId and appSecret.
 * PrettyGirlsApplication.init sets the three from the settings.
 */
public final class ApiClient {
    /**
     * All three stay null until PrettyGirlsApplication.init runs, and every request here reads
     * them.
     */
    public static String baseUrl;
    public static String appId;
    public static String appSecret;

    private ApiClient() {
    }

    public static void addCommonParams(Map<String, String> params) {
        CommonParams.fill(PrettyGirlsApplication.instance, params);
    }

    /**
     * Signs a request stamped with ts: sign = MD5 hex of appId + ts + appSecret.
     */
    public static void signParams(Map<String, String> params, String ts) {
        // Only appId, ts and the secret go into the hash; the other params are unsigned. Example:
        // appId "7" and ts "1700000000" with secret "s" give the MD5 hex of "71700000000s".
        params.put("sign", SignUtils.sign(appId + ts + appSecret));
    }

    /**
     * A reply that the callback cannot take (onSuccess throws, e.g. on malformed JSON) is
     * handed to onFailure instead.
     */
    public static void post(String url, Map<String, String> headers, Map<String, String> params,
                            final ResponseCallback callback) {
        HttpCore.execute("POST", url, headers, HttpCore.encode(params), new HttpCore.Callback() {
            @Override
            public void onSuccess(int code, Object response) {
                // A reply outside 200..299 reaches the caller as a failure even though HttpCore
                // delivered it.
                if (code < 200 || code >= 300) {
                    callback.onFailure(new IOException("HTTP " + code));
                    return;
                }
                try {
                    callback.onSuccess(response);
                } catch (RuntimeException e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(IOException e) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * A POST made as the user of token (a Bearer header), or anonymously when token is empty.
     */
    public static void post(String url, String token, Map<String, String> params, ResponseCallback callback) {
        // A fresh map for each call, so headers never carry over between requests.
        Map<String, String> headers = new java.util.HashMap<>();
        if (token != null && !token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }
        post(url, headers, params, callback);
    }

    /**
     * A POST whose answer nobody waits for when callback is null.
     */
    public static void post(String url, Map<String, String> params, ResponseCallback callback) {
        // The cast picks the headers overload; a bare null would match both four-argument
        // overloads and not compile. The empty callback lets every call path assume a non-null
        // callback.
        post(url, (Map<String, String>) null, params, callback != null ? callback : new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Downloads url into the callback's folder and file name (DownloadManager).
     */
    public static void download(String url, DownloadCallback callback) {
        DownloadManager.getInstance().download(url).prepare().enqueue(callback);
    }

    /**
     * Stamps and signs okhttputils params in place: appId, ts, sign (as signParams) and the common
     * params. Fields put afterwards still go along; only appId and ts are signed.
     */
    public static void sign(Map<String, String> params) {
        // The timestamp is taken once, so the sent ts and the signed ts are the same value.
        String ts = TimeUtils.currentTimestamp();
        params.put("appId", appId);
        params.put("ts", ts);
        // appId and ts are put before signing, and the common params are added after.
        signParams(params, ts);
        addCommonParams(params);
    }

    /**
     * An okhttputils POST made as the user of token, or anonymously when token is empty;
     * the callback hears on the main thread.
     */
    public static void post(String url, String token, Map<String, String> params,
                            com.zhy.http.okhttp.callback.StringCallback callback) {
        com.zhy.http.okhttp.builder.PostFormBuilder request = com.zhy.http.okhttp.OkHttpUtils.post().url(url).params(params);
        if (token != null && !token.isEmpty()) {
            request.addHeader("Authorization", "Bearer " + token);
        }
        request.build().execute(callback);
    }

    /** The signed-in user's unlocked furniture packages (DressupResponse), as text. */
    public static void getDressupPackages(com.zhy.http.okhttp.callback.StringCallback callback) {
        postAsUser("dressupgirl/mp/getRoomDressupList.php", callback);
    }

    /** The furniture the signed-in user won as rewards (FurnitureResponse), as text. */
    public static void getFurniturePackages(com.zhy.http.okhttp.callback.StringCallback callback) {
        postAsUser("dressupgirl/mp/getRoomRewardList.php", callback);
    }

    private static void postAsUser(String path, com.zhy.http.okhttp.callback.StringCallback callback) {
        // Unlike post(..., token, ...), this always sends the Authorization header, whatever the
        // stored token is.
        com.zhy.http.okhttp.OkHttpUtils.post().url(baseUrl + path)
                .addHeader("Authorization", "Bearer " + UserPrefs.getToken(PrettyGirlsApplication.instance))
                .params(ChallengeApi.commonParams()).build().execute(callback);
    }

    /** What requestUserInfo tells its caller. */
    public interface Callback {
        void onComplete();
    }

    /**
     * Reloads the signed-in user's data after a purchase: the owned packages and the diamond balance;
     * the callback hears when both requests are on their way.
     */
    public static void requestUserInfo(Callback callback) {
        UserPrefs.refreshUser(PrettyGirlsApplication.instance);
        com.belribex.prettygirls.diamond.DiamondManager.getInstance().refresh();
        if (callback != null) {
            callback.onComplete();
        }
    }
}
