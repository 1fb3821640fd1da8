package com.belribex.prettygirls.net.user;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.profile.bean.ProfileInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Loads the signed-in user's profile from the game server.
 */
public final class ProfileLoader {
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
                        ApiResponse<ProfileInfo> reply = new Gson().fromJson((String) response,
                                new TypeToken<ApiResponse<ProfileInfo>>() {
                                }.getType());
                        if (reply != null && "0".equals(reply.getCode()) && reply.getData() != null) {
                            callback.onSuccess(reply.getData());
                        } else {
                            callback.onFailure(reply == null ? "" : reply.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e.getMessage());
                    }
                });
    }
}
