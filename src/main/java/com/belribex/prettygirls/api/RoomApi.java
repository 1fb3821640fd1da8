package com.belribex.prettygirls.api;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.util.ImageUploader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

/**
 * The room endpoints of the game server: the user's rooms, the editor's furniture, a room's save.
 */
public final class RoomApi {
    private static final RoomApi INSTANCE = new RoomApi();

    private RoomApi() {
    }

    public static RoomApi getInstance() {
        return INSTANCE;
    }

    /** A signed POST to the endpoint name (…/name.php) as the signed-in user, with the extra params. */
    public static void post(String name, Map<String, String> extra, Callback<?> callback) {
        Map<String, String> params = ChallengeApi.commonParams();
        // The extra params go in after the common ones, so on a shared key the extra value wins.
        if (extra != null) {
            params.putAll(extra);
        }
        String token = UserPrefs.getToken(PrettyGirlsApplication.instance);
        com.zhy.http.okhttp.builder.PostFormBuilder builder = OkHttpUtils.post()
                .url(ApiClient.baseUrl + "dressupgirl/mp/" + name + ".php").params(params);
        // Unlike DiamondApi and GiftApi, the header is left out when no user is signed in.
        if (token != null && !token.isEmpty()) {
            builder.addHeader("Authorization", "Bearer " + token);
        }
        builder.build().execute(callback);
    }

    /** The user's rooms (owned or for sale), each with its saved layout. */
    public static void fetchScenes(ApiCallback<?> callback) {
        post("getRoomList", null, callback);
    }

    /** The furniture and characters the editor offers, each marked usable or locked. */
    public static void fetchDressups(String sceneId, ApiCallback<?> callback) {
        Map<String, String> params = new java.util.HashMap<>();
        // A null sceneId is sent as an empty value.
        params.put("sceneId", sceneId == null ? "" : sceneId);
        post("getRoomDressup", params, callback);
    }

    /** Uploads the room's preview picture; the callback hears its path on the server. */
    public static void uploadImage(String path, ImageUploader.Callback callback) {
        ImageUploader.upload("uploadRoomImage", path, callback);
    }

    /**
     * Saves a room's layout (the JSON of RoomProduct.DressupJson) with its uploaded preview; title and
     * text go with a post of the room, type "2" marks a room.
     */
    public static void saveRoom(String sceneId, String layoutJson, String imagePath, String title, String text,
                                String type, StringCallback callback) {
        Map<String, String> params = new java.util.HashMap<>();
        params.put("sceneId", sceneId);
        params.put("dressupJson", layoutJson);
        // A null preview path is sent as "", so the room saves without a picture.
        params.put("image", imagePath == null ? "" : imagePath);
        params.put("title", title);
        params.put("content", text);
        // Title and content are put as given and may be null.
        params.put("type", type);
        post("saveRoom", params, callback);
    }
}
