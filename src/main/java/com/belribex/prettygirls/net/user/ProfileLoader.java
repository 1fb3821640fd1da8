package com.belribex.prettygirls.net.user;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.profile.bean.ProfileInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Loads the signed-in user's profile from the game server.
 */
public final class ProfileLoader {
    /**
     * onFailure may get "" for an unreadable reply, or null when the exception carries no message.
     */
    public interface ProfileCallback {
        void onSuccess(ProfileInfo profile);

        void onFailure(String message);
    }

    private ProfileLoader() {
    }

    public static void load(final ProfileCallback callback) {
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/getUserProfile.php",
                UserPrefs.getToken(PrettyGirlsApplication.instance), ChallengeApi.commonParams(), new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The TypeToken keeps the ProfileInfo type inside the generic reply so
                        // data is not read as a plain map.
                        ApiResponse<ProfileInfo> reply = new Gson().fromJson((String) response,
                                new TypeToken<ApiResponse<ProfileInfo>>() {
                                }.getType());
                        // Success needs code "0" and data; a "0" reply without data counts as a
                        // failure.
                        if (reply != null && "0".equals(reply.getCode()) && reply.getData() != null) {
                            callback.onSuccess(reply.getData());
                        } else {
                            // A body Gson could not read into a reply gives an empty message.
                            callback.onFailure(reply == null ? "" : reply.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // getMessage may be null for some exceptions.
                        callback.onFailure(e.getMessage());
                    }
                });
    }

    /**
     * Every request made through post carries this tag, so cancelAll stops them all; load goes
     * through ApiClient.post and is not tagged.
     */
    private static final Object TAG = ProfileLoader.class;

    /** A signed POST of the profile requests (cancelAll stops them), made as the user of token. */
    private static void post(String endpoint, String token, java.util.Map<String, String> params,
                             com.zhy.http.okhttp.callback.StringCallback callback) {
        // Signing comes before the form is built, so it covers the caller's fields, and it writes
        // into the caller's map.
        ApiClient.sign(params);
        com.zhy.http.okhttp.builder.PostFormBuilder request = com.zhy.http.okhttp.OkHttpUtils.post()
                .url(ApiClient.baseUrl + "dressupgirl/mp/" + endpoint + ".php").tag(TAG).params(params);
        // A null or empty token sends no Authorization header at all.
        if (token != null && !token.isEmpty()) {
            request.addHeader("Authorization", "Bearer " + token);
        }
        request.build().execute(callback);
    }

    /** The profile of the account token names (a sign-in not stored yet). */
    public static void loadWithToken(String token, ApiCallback<ApiResponse<ProfileInfo>> callback) {
        // A new map each call, since sign writes its fields into it.
        post("getUserProfile", token, new java.util.HashMap<String, String>(), callback);
    }

    /** Gives the nameless profile of token the platform's nickname; code "0" when taken. */
    public static void loadBinding(String token, String nickname, ApiCallback<ApiResponse> callback) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("nickname", nickname);
        post("bindNickname", token, params, callback);
    }

    /**
     * Changes one field of the signed-in user's profile: type 1 name, 2 avatar (a picture address),
     * 3 birthday (seconds since the epoch), 4 signature; code "0" when saved.
     */
    public static void update(int type, String value, ApiCallback<ApiResponse> callback) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        // The type goes out as a decimal string, for example 3 becomes "3".
        params.put("type", String.valueOf(type));
        params.put("value", value);
        post("updateUserProfile", UserPrefs.getToken(PrettyGirlsApplication.instance), params, callback);
    }

    /** Stops the profile requests in flight; their callbacks hear onError. */
    public static void cancelAll() {
        // This cancels every request tagged with TAG, whichever method started it.
        com.zhy.http.okhttp.OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
