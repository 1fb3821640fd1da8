package com.belribex.prettygirls.net;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.UserPrefs;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

/**
 * The user's mailbox at the game server: the list, one mail, claiming rewards, deleting.
 */
public final class MailApi {
    private MailApi() {
    }

    /**
     * The list needs no field beyond the common ones.
     */
    public static void fetchMailList(Callback<?> callback) {
        post("getMailList", ChallengeApi.commonParams(), callback);
    }

    /** Opens a mail (it becomes read). */
    public static void fetchMailDetail(String emailId, Callback<?> callback) {
        Map<String, String> params = ChallengeApi.commonParams();
        params.put("emailId", emailId);
        post("getMailDetail", params, callback);
    }

    /** Claims the rewards of the comma-separated mails; the answer lists what was granted. */
    public static void receiveMail(String emailIds, Callback<?> callback) {
        Map<String, String> params = ChallengeApi.commonParams();
        // Ids are one comma-separated string, for example "12,15" claims two mails.
        params.put("emailIds", emailIds);
        post("receiveMail", params, callback);
    }

    /** type "1" deletes the comma-separated mails, "2" every read mail without rewards left. */
    public static void deleteMail(String emailIds, String type, Callback<?> callback) {
        Map<String, String> params = ChallengeApi.commonParams();
        params.put("emailIds", emailIds);
        // emailIds is sent with either type, even when type "2" does not pick mails by id.
        params.put("type", type);
        post("deleteMail", params, callback);
    }

    /**
     * Params are sent exactly as given, so each caller starts from ChallengeApi.commonParams
     * itself.
     */
    private static void post(String name, Map<String, String> params, Callback<?> callback) {
        OkHttpUtils.post().url(ApiClient.baseUrl + "dressupgirl/mp/" + name + ".php")
                .addHeader("Authorization", "Bearer " + UserPrefs.getToken(PrettyGirlsApplication.instance))
                .params(params).build().execute(callback);
    }
}
