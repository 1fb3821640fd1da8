/*
 * Adds form-encoded parameters to a URL and sends a bodiless GET through HttpCore.
 */
package com.belribex.prettygirls;

import java.util.Map;

/**
 * GET requests with the parameters in the query string.
 */
public final class HttpHelper {
    private HttpHelper() {
    }

    public static void get(String url, Map<String, String> params, HttpCore.Callback callback) {
        String query = HttpCore.encode(params);
        if (!query.isEmpty()) {
            // "…/list?x=1" with {a:"1"} becomes "…/list?x=1&a=1"; params must not be null.
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpCore.execute("GET", url, null, null, callback);
    }
}
