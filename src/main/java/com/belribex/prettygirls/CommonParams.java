package com.belribex.prettygirls;

import android.content.Context;

import java.util.Map;

/**
 * The parameters every request carries: the app version and the OS id (2 = Android).
 */
public final class CommonParams {
    private CommonParams() {
    }

    /**
     * Overwrites any appversion or osid entry the caller already put in params.
     */
    public static void fill(Context context, Map<String, String> params) {
        params.put("appversion", PrettyGirlsApplication.getVersionName());
        params.put("osid", "2");
    }
}
