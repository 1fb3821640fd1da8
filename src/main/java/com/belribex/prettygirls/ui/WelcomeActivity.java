/*
 * Shows an animated splash screen, starts background requests that prime app data, and then opens
 * NavigationActivity. It sends three requests, each carrying an app id, a timestamp and a
 * signature that SignUtils makes over the app id, the timestamp and a key. The pay configuration
 * response feeds its switches to UserPrefs, and the dress-up and style-text list responses are
 * parsed into DressDataStore. Navigation waits for two events: the 2150 ms splash timer and the
 * activity being resumed. readyToNavigate, shared by the timer, onResume and onPause, records that
 * the first event has happened so that the second one performs the switch.
 */
package com.belribex.prettygirls.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.cameras.prettygirls.R;
import com.belribex.binding.entity.PayConfig;
import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.CommonParams;
import com.belribex.prettygirls.DressDataStore;
import com.belribex.prettygirls.DressUpSettings;
import com.belribex.prettygirls.HttpCore;
import com.belribex.prettygirls.HttpHelper;
import com.belribex.prettygirls.LoadingAnimator;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.SignUtils;
import com.belribex.prettygirls.TimeUtils;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.dress.text.entity.TextListBean;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.entity.DressUpInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * 标志位，两次调用navigateToMain()后才跳转
     */
    private boolean readyToNavigate = false;
    /**
     * Created with no looper argument, so it binds to the thread that constructs the activity, the
     * main thread, and the splash timer runs there.
     */
    private Handler handler = new Handler();
    private ImageView splashImage;
    /**
     * Points to the live activity from onCreate until onDestroy; a duplicate launch that finishes
     * early never sets it.
     */
    public static WelcomeActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // 已有任务在运行时，从启动器或被带到前台的重复启动直接关闭
        if (!isTaskRoot() && ((intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && intent.getAction().equals(Intent.ACTION_MAIN))
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent
                .FLAG_ACTIVITY_BROUGHT_TO_FRONT)) {
            // Finishing here skips the layout, the requests and the splash timer, so the task
            // already running is left as it was.
            finish();
        } else {
            setContentView(R.layout.aa);
            instance = this;
            PrettyGirlsApplication.init(this);
            HashMap<String, String> params;
            // The signature covers the concatenation appId + ts + key; for appId "A", ts "T" and
            // key "K", SignUtils.sign receives "ATK", so the ts sent must be the one used here.
            String appId = getResources().getString(R.string.a_);
            String ts = TimeUtils.currentTimestamp();
            String key = getResources().getString(R.string.ab);
            String sign = SignUtils.sign(appId + ts + key);
            params = new HashMap<>();
            // Common parameters go in first, so the appId, ts and sign put afterwards replace any
            // entries of the same name.
            CommonParams.fill(this, params);
            params.put("appId", appId);
            params.put("ts", ts);
            params.put("sign", sign);
            HttpHelper.get(
                    "https://api.photoapp.example/cameraSeries/getPayConfig.php",
                    params, new HttpCore.Callback() {
                        @Override
                        public void onSuccess(int code, Object response) {
                            String content = (String) response;
                            PayConfig payConfig = null;
                            // Any parse failure leaves payConfig null, so the stored payment
                            // switches keep their earlier values.
                            try {
                                payConfig = new Gson().fromJson(content, PayConfig.class);
                            } catch (Exception e) {
                            }
                            if (payConfig != null && payConfig.getData() != null) {
                                UserPrefs.setAlipayEnabled(PrettyGirlsApplication.instance, payConfig
                                        .getData().getPaySwitch().isAlipay());
                                UserPrefs.setQqPayEnabled(PrettyGirlsApplication.instance, payConfig
                                        .getData().getPaySwitch().isQqPay());
                                UserPrefs.setWechatPayEnabled(PrettyGirlsApplication.instance,
                                        payConfig.getData().getPaySwitch().isWechatPay());
                            }
                        }

                        // A network failure is ignored, and the previous switches remain in
                        // UserPrefs.
                        @Override
                        public void onFailure(IOException e) {
                        }
                    });

            // 初始化启动动画
            initViews();
            // initViews must run first because initSplash animates the image it looks up.
            initSplash();

            // 下载包
            DressUpSettings.load(this);
            // The guide flag is reset to false on every launch that gets past the duplicate check.
            DressUpSettings.setGuideShown(false);
            // Screen width and height are sent as decimal strings; for example, 1080 becomes
            // "1080".
            sendDressUpdataRequest("dressupgirl/mp/getDressup.php", String.valueOf(screenWidth),
                    String.valueOf(screenHeight));
            sendTextDataRequest("dressupgirl/mp/getStyleText.php", String.valueOf(screenWidth),
                    String.valueOf(screenHeight));

        }
    }

    /**
     * Posts a signed request for the dress-up list to ApiClient.baseUrl plus subUrl, with the
     * screen size and the package ids held by DressUpSettings, and stores the parsed data in
     * DressDataStore.
     */
    private void sendDressUpdataRequest(String subUrl, String screenWidth, String screenHeight) {
        String url = ApiClient.baseUrl + subUrl;
        String ts = TimeUtils.currentTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtils.sign(ApiClient.appId + ts + ApiClient.appSecret));
        params.put("ts", ts);
        params.put("screen-width", screenWidth);
        params.put("screen-height", screenHeight);
        // Reloads the settings so that packageIds reflect what is currently stored.
        DressUpSettings.load(this);
        params.put("packageIds", DressUpSettings.getPackageIds());

        Map<String, String> headers = new HashMap<>();
        // The bearer header is sent only when a non-empty token is stored; otherwise the call
        // carries no Authorization header.
        if (!"".equals(UserPrefs.getToken(this))) {
            headers.put("Authorization", "Bearer " + UserPrefs.getToken(this));
        }
        ApiClient.addCommonParams(params);
        ApiClient.post(url, headers, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                String result = (String) response;
                DressUpInfo dressup = null;
                try {
                    dressup = new Gson().fromJson(result, DressUpInfo.class);
                } catch (JsonParseException ex) {
                    throw new IllegalArgumentException("Illegal JSON: " + result);
                }
                if (dressup != null && dressup.getData() != null) {
                    DressDataStore.saveDressUpList(dressup.getData());
                }
            }

            // Failures are ignored, so DressDataStore keeps whatever it held.
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Sends the same signed request as the dress-up list but without packageIds; the result is a
     * list of style texts saved to DressDataStore.
     */
    private void sendTextDataRequest(String subUrl, String screenWidth, String screenHeight) {
        String url = ApiClient.baseUrl + subUrl;
        String ts = TimeUtils.currentTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtils.sign(ApiClient.appId + ts + ApiClient.appSecret));
        params.put("ts", ts);
        params.put("screen-width", screenWidth);
        params.put("screen-height", screenHeight);
        Map<String, String> headers = new HashMap<>();
        if (!"".equals(UserPrefs.getToken(this))) {
            headers.put("Authorization", "Bearer " + UserPrefs.getToken(this));
        }
        ApiClient.addCommonParams(params);
        ApiClient.post(url, headers, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                String result = (String) response;
                ApiResponse<List<TextListBean>> apiResult = null;
                try {
                    // The TypeToken keeps the full generic type, so Gson builds TextListBean
                    // elements instead of generic maps.
                    Type type = new TypeToken<ApiResponse<List<TextListBean>>>() {
                    }.getType();
                    apiResult = new Gson().fromJson(result, type);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + result);
                }
                // Only the wrapper is null-checked, so getData() is passed to saveTextList as it
                // is, null included.
                if (apiResult != null) {
                    DressDataStore.saveTextList(apiResult.getData());
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    @Override
    protected final void initViews() {
        splashImage = (ImageView) this.findViewById(R.id.mw);

    }

    /**
     * 初始化启动画面
     */
    @Override
    protected final void initSplash() {
        LoadingAnimator.setImage(splashImage, R.drawable.at);
        LoadingAnimator.startAnimation(splashImage);
        // First of the two navigation triggers: after 2150 ms, navigateToMain either opens the
        // main screen or, if the activity has not been resumed yet, only arms the flag.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateToMain();
            }
        }, 2150);
    }

    /**
     * 启动NavigationActivity
     */
    private void navigateToMain() {
        // Acts on the second call, and on the first call only sets the flag. In the usual trace,
        // onResume sets the flag and the timer call then finds it set and switches screens.
        if (readyToNavigate) {
            startActivity(new Intent(this, NavigationActivity.class));
            finish();
        } else {
            readyToNavigate = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here means a timer that fires while paused only re-arms it, and the
        // switch waits for the next onResume.
        readyToNavigate = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the timer fired while the activity was paused, the flag it set makes this resume
        // navigate at once; otherwise the flag is set so that the timer will navigate.
        if (readyToNavigate) {
            navigateToMain();
        }
        readyToNavigate = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back, and home if it is delivered, keeps the user on the splash screen until
        // navigation.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
