// Stand-in for the Umeng SDK, which no Maven registry serves: only what this app calls.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The share SDK's per-app entry point. Platform sign-in answers as a phone signed in to QQ and
 * WeChat with the account of stubs/data/umeng_account.json (read from the working directory):
 * onStart, then onComplete with its fields, posted to the main looper. A missing account file, or
 * a test's failSignInForTest, makes it answer onError instead.
 */
public class UMShareAPI {
    /** The action code of a sign-in's answers (Umeng's ACTION_GET_PROFILE). */
    public static final int ACTION_GET_PROFILE = 2;
    /** The action code of a sign-in removal's answers (Umeng's ACTION_DELETE). */
    public static final int ACTION_DELETE = 1;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static volatile String failure;

    private final Handler main = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Test use only: every later sign-in answers onError with message; null signs in again. */
    public static void failSignInForTest(String message) {
        failure = message;
    }

    /**
     * release, onActivityResult and onSaveInstanceState do nothing here, unlike the SDK, whose
     * onActivityResult hands a platform app's sign-in or share result back to its listener.
     */
    public void release() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** QQ and WeChat are installed on the phone this stands for; other platforms are not. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN;
    }

    /** Signs in to platform and answers with the account's uid, name, iconurl and gender. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                Map<String, String> account = null;
                Exception error = failure == null ? null : new Exception(failure);
                if (error == null) {
                    try {
                        account = new Gson().fromJson(new String(Files.readAllBytes(
                                new File("stubs/data/umeng_account.json").toPath()), StandardCharsets.UTF_8),
                                new TypeToken<Map<String, String>>() {
                                }.getType());
                    } catch (Exception e) {
                        error = e;
                    }
                }
                if (account == null || !isInstall(null, platform)) {
                    listener.onError(platform, ACTION_GET_PROFILE,
                            error != null ? error : new Exception(platform + " is not installed"));
                } else {
                    listener.onComplete(platform, ACTION_GET_PROFILE, account);
                }
            }
        });
    }

    /** Forgets the sign-in to platform; there is nothing kept, so it answers onComplete. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, new java.util.HashMap<String, String>());
            }
        });
    }
}
