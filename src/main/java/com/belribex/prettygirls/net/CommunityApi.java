package com.belribex.prettygirls.net;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Map;

/**
 * The community's server calls: posts (moments), likes, comments, rankings and messages, made as
 * the signed-in user; each answers its callback with the server's reply.
 */
public final class CommunityApi {
    private CommunityApi() {
    }

    /** A signed form POST to dressupgirl/mp/name.php, made with the user's token. */
    private static void post(String name, Map<String, String> params, ApiCallback<?> callback) {
        // Caller params are added over the common ones, so a caller key with the same name
        // replaces the common value.
        Map<String, String> all = ChallengeApi.commonParams();
        // With null params only the common fields go out, as for the rankings and the friend list.
        if (params != null) {
            all.putAll(params);
        }
        OkHttpUtils.post().url(ApiClient.baseUrl + "dressupgirl/mp/" + name + ".php")
                .addHeader("Authorization", "Bearer " + UserPrefs.getToken(PrettyGirlsApplication.instance))
                .params(all).build().execute(callback);
    }

    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new java.util.HashMap<>();
        // Pairs are read as key then value; an odd trailing key has no value and is dropped.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // A null value leaves its key out of the form, so an optional field is absent rather
            // than sent empty.
            if (pairs[i + 1] != null) {
                map.put(pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    /** Everyone's posts, newest first (page from 1). */
    public static void getCommunityList(int page, int size, ApiCallback<?> callback) {
        // Page and size go out as decimal strings, for example 2 and 20 become "2" and "20".
        post("getCommunityList", params("page", String.valueOf(page), "size", String.valueOf(size)), callback);
    }

    /** One user's posts, newest first (page from 1). */
    public static void getUserMoments(String userId, int page, int size, ApiCallback<?> callback) {
        post("getUserMoments", params("userId", userId, "page", String.valueOf(page), "size", String.valueOf(size)),
                callback);
    }

    /** A user as the community shows them, with their friendship to me. */
    public static void getUserInfo(String userId, ApiCallback<?> callback) {
        post("getCommunityUserInfo", params("userId", userId), callback);
    }

    /** My friends. */
    public static void getFriendList(ApiCallback<?> callback) {
        post("getFriendList", null, callback);
    }

    /**
     * Unlike its neighbours, this takes the callback first and communityId second.
     */
    public static void getLikeList(ApiCallback<?> callback, String communityId) {
        post("getLikeList", params("communityId", communityId), callback);
    }

    public static void like(String communityId, ApiCallback<?> callback) {
        post("likeCommunity", params("communityId", communityId), callback);
    }

    public static void unlike(String communityId, ApiCallback<?> callback) {
        post("unlikeCommunity", params("communityId", communityId), callback);
    }

    /** Publishes a post of text and a picture address (either may be empty); extra is sent when given. */
    public static void uploadPost(String image, String text, String extra, ApiCallback<?> callback) {
        // A null extra is left out of the form, but an empty image or text is sent as "".
        post("uploadPost", params("image", image, "content", text, "extra", extra), callback);
    }

    /** The pictures a post can carry (roles and apartments). */
    public static void requestCommunityList(ApiCallback<?> callback) {
        post("getCommunityMaterials", null, callback);
    }

    /** A post with its comments. */
    public static void getDetail(String communityId, ApiCallback<?> callback) {
        post("getCommunityDetail", params("communityId", communityId), callback);
    }

    public static void addComment(String communityId, String content, ApiCallback<?> callback) {
        post("addComment", params("communityId", communityId, "content", content), callback);
    }

    /** Deletes one of my posts. */
    public static void deletePost(String communityId, ApiCallback<?> callback) {
        post("deleteCommunity", params("communityId", communityId), callback);
    }

    public static void getPopularRank(ApiCallback<?> callback) {
        post("getPopularRank", null, callback);
    }

    public static void getLikeRank(ApiCallback<?> callback) {
        post("getLikeRank", null, callback);
    }

    /** Last week's popularity ranking. */
    public static void getPopularWeekRank(ApiCallback<?> callback) {
        post("getPopularWeekRank", null, callback);
    }

    /** Last week's likes ranking. */
    public static void getLikeWeekRank(ApiCallback<?> callback) {
        post("getLikeWeekRank", null, callback);
    }

    /** A page (from 1, 10 a page) of my messages: likes of and comments on my posts. */
    public static void getMessages(int page, ApiCallback<?> callback) {
        // Here the page size is fixed at 10, while getCommunityList lets the caller choose.
        post("getMessages", params("page", String.valueOf(page), "size", "10"), callback);
    }
}
