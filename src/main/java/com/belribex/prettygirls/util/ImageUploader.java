/*
 * Reads the whole file into memory, base64-encodes it, posts it with its file name through
 * RoomApi, and looks for a "path" entry in the JSON reply. An unreadable or empty file fails
 * before any request is sent. A network error, bad JSON, a code other than "0" or a missing path
 * is also reported as a failure.
 */
package com.belribex.prettygirls.util;

import android.util.Base64;

import com.belribex.prettygirls.api.RoomApi;
import com.belribex.prettygirls.entity.ApiResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Sends a picture file to the server (as base64 in a form field) and reports the path it was kept at.
 */
public final class ImageUploader {
    public interface Callback {
        void onUploaded(String path);

        void onUploadFailed();
    }

    private ImageUploader() {
    }

    /** Posts the file at path to the endpoint name; a missing file or a refused upload fails. */
    public static void upload(String name, String path, final Callback callback) {
        // read returns null for a null path, a missing file or an I/O error, so in these cases and
        // for an empty file onUploadFailed runs on the caller's thread before upload returns.
        byte[] bytes = read(path);
        if (bytes == null || bytes.length == 0) {
            callback.onUploadFailed();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("fileName", new File(path).getName());
        // NO_WRAP keeps the base64 text on one line, with no newline inserted every 76 characters.
        params.put("file", Base64.encodeToString(bytes, Base64.NO_WRAP));
        RoomApi.post(name, params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                ApiResponse<Map<String, String>> reply = null;
                try {
                    reply = new Gson().fromJson(response, new TypeToken<ApiResponse<Map<String, String>>>() {
                    }.getType());
                } catch (RuntimeException ignored) {
                }
                // Success needs the string code "0" and a non-null path, so code "0" with data {}
                // still fails.
                if (reply == null || !"0".equals(reply.getCode()) || reply.getData() == null
                        || reply.getData().get("path") == null) {
                    callback.onUploadFailed();
                } else {
                    callback.onUploaded(reply.getData().get("path"));
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onUploadFailed();
            }
        });
    }

    private static byte[] read(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from file.length() up front; the loop is needed because a single
            // read may return fewer bytes than asked for.
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                // If the stream ends early the loop stops, and the rest of the buffer stays zero.
                if (r < 0) break;
                n += r;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }
}
