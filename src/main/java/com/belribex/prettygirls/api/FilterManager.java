/*
 * Sends a picture on disk to the server's image upload endpoint and reports the outcome through
 * SensitiveFilter.Callback. filter reads the whole file into memory on the calling thread,
 * Base64-encodes it into the common signed params, and posts it with the user's bearer token; the
 * reply's data.url goes to onFiltered. A read failure, a transport error, an unparseable reply, or
 * a reply without code "0" and a url ends in onFilterError. init builds the upload address from
 * ApiClient.baseUrl, and filter runs it itself when it has not been called.
 */
package com.belribex.prettygirls.api;

import android.util.Base64;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.util.SensitiveFilter;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;

/**
 * Uploads a local picture for screening; one that passes comes back as the address it is kept at.
 */
public final class FilterManager {
    /**
     * Null until init runs; filter checks it before each upload.
     */
    private static String uploadUrl;

    private FilterManager() {
    }

    public static void init() {
        uploadUrl = ApiClient.baseUrl + "dressupgirl/mp/uploadImage.php";
    }

    private static byte[] read(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1: a 20 KB file takes three reads before
            // the final -1.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    public static void filter(String localPath, final SensitiveFilter.Callback callback) {
        byte[] bytes;
        try {
            bytes = read(new File(localPath));
        } catch (IOException | RuntimeException e) {
            // On this path the callback runs synchronously, before filter returns.
            callback.onFilterError();
            return;
        }
        if (uploadUrl == null) {
            init();
        }
        Map<String, String> params = ChallengeApi.commonParams();
        // NO_WRAP keeps the encoded picture on a single line with no inserted line breaks.
        params.put("image", Base64.encodeToString(bytes, Base64.NO_WRAP));
        OkHttpUtils.post().url(uploadUrl)
                .addHeader("Authorization", "Bearer " + UserPrefs.getToken(PrettyGirlsApplication.instance))
                .params(params).build().execute(new ApiCallback<ApiResponse<Map<String, String>>>() {
                    @Override
                    public void onSuccess(String raw, ApiResponse<Map<String, String>> reply) {
                        if ("0".equals(reply.getCode()) && reply.getData() != null && reply.getData().get("url") != null) {
                            callback.onFiltered(reply.getData().get("url"));
                        } else {
                            callback.onFilterError();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFilterError();
                    }

                    // ApiCallback calls onFinish when a reply parsed to nothing, so it is treated
                    // as a failed screening.
                    @Override
                    public void onFinish() {
                        callback.onFilterError();
                    }
                });
    }
}
