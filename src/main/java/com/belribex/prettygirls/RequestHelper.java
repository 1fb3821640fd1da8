package com.belribex.prettygirls;

import android.content.Context;

import java.util.Map;

/** One material-shop list request: its signed parameters and the callback that takes the reply. */
public class RequestHelper {
    public final Context context;
    public ResponseCallback callback;

    public RequestHelper(Context context) {
        this.context = context;
    }

    /**
     * The signed common parameters, plus categoryId when one is given (the package list of that
     * category; null asks for the categories).
     */
    public Map<String, String> buildParams(String categoryId) {
        Map<String, String> params = ChallengeApi.commonParams();
        if (categoryId != null) {
            params.put("categoryId", categoryId);
        }
        return params;
    }
}
