/*
 * Shows the user's profile and switches between a third-party login view (QQ and WeChat buttons
 * plus a hint) and a bound-account view (nickname and avatar), based on the stored login state. A
 * login click shows a loading indicator and asks UMShareAPI for the platform's user info.
 * authListener then hands the uid, name and icon URL to bindAccount, which posts a signed bind
 * request. On a token response it saves the token, login flag, nickname, avatar and VIP flag, then
 * redraws through refreshLoginState; any other outcome clears the login flag and the OAuth grants
 * for both platforms. onActivityResult and onSaveInstanceState forward to UMShareAPI so the
 * authorization flow can report back to this screen.
 */
package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.prettygirls.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.PreferenceHelper;
import com.belribex.prettygirls.JsonParser;
import com.belribex.prettygirls.DressUpSettings;
import com.belribex.prettygirls.ActivityHelper;
import com.belribex.binding.entity.TokenResult;
import com.belribex.prettygirls.ClickTracker;
import com.belribex.prettygirls.CoinBalance;
import com.belribex.prettygirls.ImageLoader;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.SharePlatform;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.SignUtils;
import com.belribex.prettygirls.BaseActivity;
import com.belribex.prettygirls.TimeUtils;
import com.belribex.prettygirls.UserPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息页面
 *
 * 已登录：隐藏 QQ / 微信登录按钮和提示语，显示昵称和头像
 * 未登录：显示 QQ / 微信登录按钮和提示语，隐藏昵称和头像
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only styled in initViews (rounded white card with a pink stroke); its visibility is never
     * changed in this class.
     */
    private ConstraintLayout loginCard;     // 已登录和未登录的变化整体页面
    private ImageView backButton;
    private ImageView vipIcon;              // vip角标
    private TextView loginHint;             // 绑定提示信息
    private ImageView qqLoginButton;        // qq登录
    private ImageView weixinLoginButton;    // 微信登录
    private View divider;                   // 喵喵分割符
    /**
     * Made VISIBLE by refreshLoginState when logged in and GONE otherwise.
     */
    private ConstraintLayout boundCard;
    private ImageView avatarImage;          // 头像
    private TextView nicknameText;          // 昵称
    private TextView personalCenterButton;  // 个人中心按钮

    /**
     * Package-private so the static bindAccount can read it through its activity argument; set in
     * onDestroy so a bind response that arrives late leaves a finished screen alone.
     */
    boolean isDestroyed = false;

//    -----------------------------------------------------------------------------------------------------------------

    /** 第三方授权回调
     */
    private UMAuthListener authListener = new UMAuthListener() {

        // Nothing to do here: onClick has already shown the loading indicator before the request.
        @Override
        public final void onStart(SharePlatform platform) {
        }

        @Override
        public final void onComplete(SharePlatform platform, int action, Map<String, String> data) {
            // 微信 3；qq 2
            String pid = "";
            if (platform.equals(SharePlatform.WEIXIN)) {
                pid = "3";
            } else if (platform.equals(SharePlatform.QQ)) {
                pid = "2";
            }

            // The platform uid is sent as puid, while name and iconurl are only passed along and
            // are saved after the server accepts the bind.
            String openId = data.get("uid");
            bindAccount(ProfileActivity.this, pid, openId, data.get("name"), data.get("iconurl"));
        }

        @Override
        public final void onError(SharePlatform platform, int action, Throwable t) {
            // Removes the grants for both platforms, not just the one that failed, so the next tap
            // on either button starts a new authorization.
            UMShareAPI.get(ProfileActivity.this).deleteOauth(ProfileActivity.this, SharePlatform.WEIXIN, null);
            UMShareAPI.get(ProfileActivity.this).deleteOauth(ProfileActivity.this, SharePlatform.QQ, null);
            hideLoading();
        }

        @Override
        public final void onCancel(SharePlatform platform, int action) {
            // Unlike onError, a cancel keeps any existing grants and only drops the loading
            // indicator.
            hideLoading();
        }
    };

    /**
     * 将第三方账号绑定到服务端，成功后保存昵称和头像
     */
    static void bindAccount(final ProfileActivity activity, String pid, String openId, final String nickname, final String avatarUrl) {
        // Read once because the same value goes into both ts and the signed string; two reads
        // could produce mismatched values.
        String timestamp = TimeUtils.getTimestamp();
        String appId = activity.getResources().getString(R.string.a_);
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        // The signature covers appId, then the timestamp, then the ab string resource,
        // concatenated in that order; changing the order or any part yields a different sign.
        params.put("sign", SignUtils.sign(appId + timestamp + activity.getResources().getString(R.string.ab)));
        params.put("ts", timestamp);
        params.put("appversion", PrettyGirlsApplication.getVersionName());
        params.put("osid", "2");
        params.put("pid", pid);
        params.put("puid", openId);
        params.put("device", PrettyGirlsApplication.getInstance().getUuid());
        // Sent with the currently stored token; the callback keeps the activity reference, which
        // is why it checks isDestroyed before touching UI.
        ApiClient.post("https://api.prettyapp.example/cameraSeries/bindAccount.php", UserPrefs.getToken(activity), params,
                new ResponseCallback() {
                    @Override
                    public final void onSuccess(Object obj) {
                        String s = (String) obj;
                        // When the activity is already destroyed, the whole response is ignored,
                        // including hiding the loading indicator and saving the token.
                        if (!activity.isDestroyed) {
                            activity.hideLoading();
                            TokenResult tokenresult = null;
                            // A parse error is swallowed and leaves tokenresult null, so malformed
                            // JSON takes the failure branch below.
                            try {
                                tokenresult = (new JsonParser()).fromJson(s, TokenResult.class);
                            } catch (Exception exception) {
                            }
                            // Counts as failure when any link is missing: no parsed result, a code
                            // other than 0, no data, or no token. The server message is toasted
                            // only when parsing worked.
                            if (tokenresult == null || tokenresult.getCode() != 0 || tokenresult.getData() == null
                                    || tokenresult.getData().getToken() == null) {
                                if (tokenresult != null) {
                                    Toast.makeText(activity, tokenresult.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                                // An empty login state makes refreshLoginState, which accepts only
                                // "true", keep showing the login buttons.
                                UserPrefs.setLoginState(activity, "");
                                UMShareAPI.get(activity).deleteOauth(activity, SharePlatform.WEIXIN, null);
                                UMShareAPI.get(activity).deleteOauth(activity, SharePlatform.QQ, null);
                            } else {
                                // The token and the "true" flag are written before
                                // refreshLoginState at the end so the redraw reads the new state;
                                // nickname and avatar come from the third-party profile, not from
                                // the server.
                                String s1 = tokenresult.getData().getToken();
                                UserPrefs.setToken(activity, s1);
                                UserPrefs.setLoginState(activity, "true");
                                UserPrefs.setNickname(PrettyGirlsApplication.context, nickname);
                                UserPrefs.setAvatar(PrettyGirlsApplication.context, avatarUrl);
                                UserPrefs.notifyLoggedIn(activity);
                                PreferenceHelper.putBoolean(activity, "payStateNotify", true);
                                // vipIcon is not updated here; onResume reads this flag the next
                                // time the screen resumes.
                                CoinBalance.setVip(activity, true);
                                // The popup callback does nothing, so no follow-up work waits on
                                // it.
                                ActivityHelper.showPopup(activity, new ActivityHelper.PopupCallback() {
                                    @Override
                                    public final void onFinished() {
                                    }
                                });
                                // load is called before each setter, following the same pattern as
                                // SettingActivity.
                                DressUpSettings.load(activity);
                                DressUpSettings.setTipShown(true);
                                DressUpSettings.load(activity);
                                DressUpSettings.setGuideShown(true);
                                // Swaps the login buttons for the nickname and avatar card using
                                // the values just saved.
                                activity.refreshLoginState();
                            }
                        }
                    }

                    @Override
                    public final void onFailure(Exception exception) {
                        // Network failure gets the same reset as a bad response, plus a toast with
                        // the exception message.
                        activity.hideLoading();
                        Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_SHORT).show();
                        UserPrefs.setLoginState(activity, "");
                        UMShareAPI.get(activity).deleteOauth(activity, SharePlatform.WEIXIN, null);
                        UMShareAPI.get(activity).deleteOauth(activity, SharePlatform.QQ, null);
                    }
                });
    }

//    -----------------------------------------------------------------------------------------------------------------

    /**
     * 启动入口
     */
    public static void launch(Activity callerActivity) {
        Intent intent = new Intent(callerActivity, ProfileActivity.class);
        callerActivity.startActivity(intent);
    }
//    -----------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout a7 must contain every id looked up in initViews.
        setContentView(R.layout.a7);

        // 初始化控件 && 初始化监听
        initViews();
        // Must run after initViews: it attaches listeners and calls refreshLoginState, both of
        // which use the views found there.
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The VIP badge is checked on every resume rather than in refreshLoginState, so a VIP
        // change made elsewhere shows up when the user returns.
        vipIcon.setVisibility(CoinBalance.isVip(this) ? View.VISIBLE : View.GONE);
    }

    /**
     * 初始化UI控件
     */
    @Override
    protected final void initViews() {
        loginCard = findViewById(R.id.g_);
        ShapeBuilder.builder().radius(this, 20f).stroke(this, 6f, 0xffffc2da).solid(0xffffffff).applyTo(loginCard);

        loginHint = findViewById(R.id.ll);

        qqLoginButton = findViewById(R.id.fq);
        weixinLoginButton = findViewById(R.id.g4);
        personalCenterButton = findViewById(R.id.m0);
        ShapeBuilder.builder().solid(0xffffabcf).radius(this, 30f).stroke(this, 2f, 0xffffa3cb).applyTo(personalCenterButton);
        vipIcon = findViewById(R.id.fn);

        boundCard = findViewById(R.id.g8);

        divider = findViewById(R.id.mx);
        ShapeBuilder.Builder dividerBuilder = ShapeBuilder.builder();
        dividerBuilder.shape = 1;
        dividerBuilder.solid(0xffffa3cf).applyTo(divider);

        avatarImage = findViewById(R.id.f1);
        nicknameText = findViewById(R.id.ln);

        backButton = findViewById(R.id.f_);
    }

    @Override
    protected final void initListeners() {
        backButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        weixinLoginButton.setOnClickListener(this);
        personalCenterButton.setOnClickListener(this);

        // 根据登录态更改布局展示
        refreshLoginState();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View clickedView) {
        // Each case id matches a view bound in initViews; clicks from any other view fall to
        // default and do nothing.
        switch (clickedView.getId()) {
            case R.id.f_: {// 回退按钮
                navigateBack(true, 1);
                onBackPressed();
                break;
            }

            case R.id.fq: {// 点击 QQ
                // Hidden again by authListener's onError or onCancel, or by bindAccount's response
                // handlers.
                showLoading(true);

                UMShareAPI.get(this).getPlatformInfo(this, SharePlatform.QQ, authListener);
                break;
            }

            case R.id.g4: {// 点击 微信
                showLoading(true);
                UMShareAPI.get(this).getPlatformInfo(this, SharePlatform.WEIXIN, authListener);
                break;
            }

            case R.id.m0: {// 点击 个人中心
                // The analytics event is recorded before the personal center opens.
                ClickTracker.track(this, "person_library_from", "从首页-个人中心");
                UserDressCenterActivity.start(this);
                break;
            }

            default:
                break;
        }
    }

    /**
     * 刷新登录态的展示
     */
    final void refreshLoginState() {
        // Only the exact string "true" means logged in; null, empty or any other value shows the
        // login UI.
        if ("true".equals(UserPrefs.getLoginState(this))) {
            // 隐藏第三方登录UI
            qqLoginButton.setVisibility(View.GONE);
            weixinLoginButton.setVisibility(View.GONE);
            loginHint.setVisibility(View.GONE);

            // 展示用户信息UI
            boundCard.setVisibility(View.VISIBLE);

            // The avatar URL saved by bindAccount is loaded and cropped to a circle.
            nicknameText.setText(UserPrefs.getNickname(this));
            ImageLoader.with(this)
                    .load(UserPrefs.getAvatar(this))
                    .circle()
                    .options()
                    .into(avatarImage);

        } else {
            // 显示第三方登录UI
            qqLoginButton.setVisibility(View.VISIBLE);
            weixinLoginButton.setVisibility(View.VISIBLE);
            loginHint.setVisibility(View.VISIBLE);

            // 隐藏用户信息UI
            boundCard.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Set after super.onDestroy so any bind response delivered after this point is ignored;
        // UMShareAPI is released for this activity.
        isDestroyed = true;
        UMShareAPI.get(this).release();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the p/q transition replaces the default finish
        // animation.
        overridePendingTransition(R.anim.p, R.anim.q);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets UMShareAPI keep its own state across activity recreation in the middle of
        // authorization.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from the screens UMShareAPI started, so it can deliver the
        // authorization outcome to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
