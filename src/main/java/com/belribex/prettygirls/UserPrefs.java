package com.belribex.prettygirls;

import com.belribex.prettygirls.entity.ApiResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's session and the server's pay switches, kept in SharedPreferences.
 */
public final class UserPrefs {
    static final String FILE = "user_prefs";

    private UserPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The login token, or "" when no user is signed in.
     */
    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }

    /**
     * Told whether a signed-in user is there to make the request with.
     */
    public interface UserListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * onSuccess when a login token is stored, otherwise onFailure.
     */
    public static void ensureLogin(Context context, UserListener listener) {
        if (!"".equals(getToken(context))) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    public static void setAlipayEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("alipay_enabled", enabled).apply();
    }

    public static void setQqPayEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("qq_pay_enabled", enabled).apply();
    }

    public static void setWechatPayEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("wechat_pay_enabled", enabled).apply();
    }

    /**
     * Asks the server which packages the signed-in user owns, besides those unlocked here, and
     * stores them for the catalog request.
     */
    public static void refreshUser(final Context context) {
        String token = getToken(context);
        if ("".equals(token)) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        Map<String, String> params = ChallengeApi.commonParams();
        DressUpSettings.load(context);
        params.put("packageIds", DressUpSettings.getPackageIds());
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/getUserInfo.php", headers, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        ApiResponse<Map<String, String>> user = new Gson().fromJson((String) response,
                                new TypeToken<ApiResponse<Map<String, String>>>() {
                                }.getType());
                        if (user != null && user.getData() != null && user.getData().get("packageIds") != null) {
                            DressUpSettings.load(context);
                            DressUpSettings.setPackageIds(user.getData().get("packageIds"));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }
}
