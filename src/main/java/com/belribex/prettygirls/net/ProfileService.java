package com.belribex.prettygirls.net;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.bean.ProfileData;
import com.belribex.prettygirls.entity.ApiResponse;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The personal centre's scene cards (person and room), each with its lock and diamond price.
 */
public final class ProfileService {
    /** Bumped by reset: an answer to an earlier fetch is dropped. */
    private static int generation;

    private ProfileService() {
    }

    /** Forgets the fetches under way: their answers reach nobody. */
    public static void reset() {
        generation++;
    }

    public static void fetchProfile(final ApiCallback<ApiResponse<ProfileData>> callback) {
        // The generation is taken when the request starts; a reset before the answer makes the two
        // differ.
        final int mine = generation;
        Map<String, String> params = new HashMap<>();
        ApiClient.sign(params);
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/getSceneCards.php",
                UserPrefs.getToken(PrettyGirlsApplication.instance), params, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors are dropped after a reset too, so a forgotten fetch reaches its
                        // caller by neither path.
                        if (mine == generation) {
                            callback.onError(call, e, id);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The answer is handed on only if no reset has happened since this fetch
                        // began.
                        if (mine == generation) {
                            callback.onResponse(response, id);
                        }
                    }
                });
    }
}
