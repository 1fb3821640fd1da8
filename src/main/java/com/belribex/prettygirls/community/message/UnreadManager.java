package com.belribex.prettygirls.community.message;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.entity.ApiResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Whether the user has unread community messages (replies, likes), as the game server last said;
 * a change to unread is broadcast locally as "actionUserMessageNew".
 */
public final class UnreadManager {
    public interface Callback {
        void onUpdated(boolean hasUnread);
    }

    private static UnreadManager instance;
    private volatile boolean unread;

    public static synchronized UnreadManager getInstance() {
        if (instance == null) {
            instance = new UnreadManager();
        }
        return instance;
    }

    public boolean hasUnread() {
        return unread;
    }

    /** Asks the server again; callback (may be null) hears the answer. */
    public void update(final Callback callback) {
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/getMessageUnread.php",
                UserPrefs.getToken(PrettyGirlsApplication.instance), ChallengeApi.commonParams(), new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        ApiResponse<Map<String, String>> reply = new Gson().fromJson((String) response,
                                new TypeToken<ApiResponse<Map<String, String>>>() {
                                }.getType());
                        boolean now = reply != null && reply.getData() != null && "1".equals(reply.getData().get("hasUnread"));
                        if (now && !unread) {
                            LocalBroadcastManager.getInstance(PrettyGirlsApplication.instance)
                                    .sendBroadcast(new Intent("actionUserMessageNew").addCategory(Intent.CATEGORY_DEFAULT));
                        }
                        unread = now;
                        if (callback != null) {
                            callback.onUpdated(now);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onUpdated(unread);
                        }
                    }
                });
    }
}
