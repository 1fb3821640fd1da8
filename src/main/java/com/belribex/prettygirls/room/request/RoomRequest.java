package com.belribex.prettygirls.room.request;

import android.content.Context;

import com.belribex.prettygirls.api.RoomApi;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The furniture shop's requests: its categories, and a category's packages or items.
 */
public class RoomRequest {
    /**
     * The context is not kept; every request goes through the static RoomApi.
     */
    public RoomRequest(Context context) {
    }

    /** ApiResponse of a RoomCategory list. */
    public void requestCategories(StringCallback callback) {
        // No parameters are sent with this request.
        RoomApi.post("getRoomCategory", null, callback);
    }

    /** ApiResponse of a RoomPackageItem list, each marked usable or locked. */
    public void requestPackages(String categoryId, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        // A null category id is sent as an empty value instead of leaving the parameter out.
        params.put("categoryId", categoryId == null ? "" : categoryId);
        RoomApi.post("getRoomPackage", params, callback);
    }
}
