/*
 * Each outcome of the request (a parsed reply, malformed JSON, a reply without data, or a network
 * failure) ends in an onLoaded call with a non-null config. The request carries the shared
 * parameters from ChallengeApi.commonParams(), posted to a path under ApiClient.baseUrl.
 */
package com.belribex.prettygirls.util;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.friend.bean.SensitiveWordsConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Loads the server's sensitive-word list; a failed load answers with a config without words.
 */
public final class ConfigLoader {
    public interface ConfigCallback {
        void onLoaded(SensitiveWordsConfig config);
    }

    private ConfigLoader() {
    }

    public static void load(final ConfigCallback callback) {
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/getSensitiveWords.php", ChallengeApi.commonParams(),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        ApiResponse<SensitiveWordsConfig> reply;
                        try {
                            // The response is cast to String and parsed into the generic envelope;
                            // the TypeToken subclass keeps the SensitiveWordsConfig type argument,
                            // which erasure would drop from a plain class literal.
                            reply = new Gson().fromJson((String) response,
                                    new TypeToken<ApiResponse<SensitiveWordsConfig>>() {
                                    }.getType());
                        } catch (JsonParseException e) {
                            // Malformed JSON is treated the same as a reply that carries no data.
                            reply = null;
                        }
                        // Gson returns null for an empty body, so a null reply or null data both
                        // fall back to an empty config.
                        callback.onLoaded(reply != null && reply.getData() != null ? reply.getData()
                                : new SensitiveWordsConfig());
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A network failure gets the same empty-config fallback.
                        callback.onLoaded(new SensitiveWordsConfig());
                    }
                });
    }
}
