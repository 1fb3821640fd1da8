package com.belribex.prettygirls.room.loader;

import android.content.Context;

import com.belribex.prettygirls.api.RoomApi;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The room editor's canvas description and its share-unlock request.
 */
public class RoomDataLoader {
    /**
     * The context is not kept; every request goes through the static RoomApi.
     */
    public RoomDataLoader(Context context) {
    }

    /** The canvas: its size, the wall and floor shares, a character's size (ApiResponse of CanvasData). */
    public static void load(StringCallback callback) {
        RoomApi.post("getRoomCanvas", null, callback);
    }

    /** Tells the server the item (furniture, package or room id) was shared, which unlocks it. */
    public void unlock(String id, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        // A null id is sent as an empty value instead of leaving the "id" parameter out.
        params.put("id", id == null ? "" : id);
        RoomApi.post("unlockRoomDressup", params, callback);
    }
}
