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

    public static void setToken(Context context, String token) {
        // Null is stored as "", so getToken and ensureLogin see a null token as signed out.
        prefs(context).edit().putString("token", token == null ? "" : token).apply();
    }

    /**
     * The signed-in user's server id, or "" before the server has named one (fetchUserInfo).
     */
    public static String getUserId() {
        // Reads through the application instance because no context is passed; gives "" while the
        // application has not been created.
        return PrettyGirlsApplication.instance == null ? "" : prefs(PrettyGirlsApplication.instance).getString("uid", "");
    }

    /**
     * The name the user signed in with (the platform's), or "".
     */
    public static String getNickname(Context context) {
        return prefs(context).getString("nickname", "");
    }

    public static void setNickname(Context context, String nickname) {
        prefs(context).edit().putString("nickname", nickname).apply();
    }

    /**
     * The signed-in user's picture address, or "".
     */
    public static String getAvatar(Context context) {
        return prefs(context).getString("avatar", "");
    }

    public static void setAvatar(Context context, String avatar) {
        prefs(context).edit().putString("avatar", avatar).apply();
    }

    /**
     * "true" once an account is bound, "" after a sign-out or a failed bind.
     */
    public static String getLoginState(Context context) {
        return prefs(context).getString("login_state", "");
    }

    public static void setLoginState(Context context, String state) {
        prefs(context).edit().putString("login_state", state).apply();
    }

    /**
     * A sign-in or sign-out happened: the owned packages and the user's id are asked again and the
     * hub lays its sections out for the new state.
     */
    public static void notifyLoginChanged(Context context) {
        refreshUser(context);
        // The callbacks are empty because only the side effect matters: a uid that arrives is
        // stored for getUserId.
        fetchUserInfo(null, new LoadCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onLoaded(String userId) {
            }
        });
        // The hub is told only while it exists; otherwise it reads the state the next time it is
        // made.
        if (com.belribex.prettygirls.ui.NavigationActivity.instance != null) {
            com.belribex.prettygirls.ui.NavigationActivity.instance.updateLoginState("true".equals(getLoginState(context)));
        }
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

    /** The payment apps, named as the server's pay switches name them. */
    public static final String ALIPAY = "alipay", QQ_PAY = "qqPay", WECHAT_PAY = "wechatPay";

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
     * Whether the pay switch of the app (ALIPAY, QQ_PAY or WECHAT_PAY) stored at the start turns it
     * on; an app the server has not switched yet is on.
     */
    public static boolean isPayEnabled(Context context, String app) {
        // Any name other than ALIPAY or QQ_PAY, including null, reads the WeChat switch.
        String key = ALIPAY.equals(app) ? "alipay_enabled" : QQ_PAY.equals(app) ? "qq_pay_enabled" : "wechat_pay_enabled";
        // The default is true, so an app stays on until the server turns it off.
        return prefs(context).getBoolean(key, true);
    }

    /**
     * Asks the server which packages the signed-in user owns, besides those unlocked here, and
     * stores them for the catalog request.
     */
    public static void refreshUser(final Context context) {
        String token = getToken(context);
        // With no token nothing is asked, and the stored package ids stay as they are.
        if ("".equals(token)) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        Map<String, String> params = ChallengeApi.commonParams();
        // The settings are loaded before the ids are read, so the request carries the ids stored
        // now.
        DressUpSettings.load(context);
        params.put("packageIds", DressUpSettings.getPackageIds());
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/getUserInfo.php", headers, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        ApiResponse<Map<String, String>> user = new Gson().fromJson((String) response,
                                new TypeToken<ApiResponse<Map<String, String>>>() {
                                }.getType());
                        // A reply without packageIds leaves the stored ids unchanged.
                        if (user != null && user.getData() != null && user.getData().get("packageIds") != null) {
                            // The settings are loaded again before they are written, the same way
                            // they are for the request.
                            DressUpSettings.load(context);
                            DressUpSettings.setPackageIds(user.getData().get("packageIds"));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    /**
     * Told the signed-in user's server id, or that it could not be had.
     */
    public interface LoadCallback {
        void onError();

        void onLoaded(String userId);
    }

    /**
     * Asks the server whose account token (the stored one when null) is, keeps the user id it
     * names (getUserId) and answers with it.
     */
    public static void fetchUserInfo(String token, final LoadCallback callback) {
        final Context context = PrettyGirlsApplication.instance;
        // The token goes here as a plain argument, not as an Authorization header map as in
        // refreshUser.
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/getUserProfile.php", token != null ? token : getToken(context),
                ChallengeApi.commonParams(), new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        ApiResponse<Map<String, Object>> user = new Gson().fromJson((String) response,
                                new TypeToken<ApiResponse<Map<String, Object>>>() {
                                }.getType());
                        Object uid = user == null || user.getData() == null ? null : user.getData().get("uid");
                        // A missing or empty uid answers onError and keeps any uid stored before.
                        if (uid == null || "".equals(uid)) {
                            callback.onError();
                            return;
                        }
                        prefs(context).edit().putString("uid", uid.toString()).apply();
                        callback.onLoaded(uid.toString());
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onError();
                    }
                });
    }

    /**
     * Writes the session fields set so far to storage at once (the setters write in the background).
     */
    public static void commitSession(Context context) {
        prefs(context).edit().commit();
    }
}
