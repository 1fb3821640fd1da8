package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.NativeBridge;

import java.util.Set;

public class RouterActivity extends BaseActivity {

    /**
     * Set by launch, read once in onCreate and cleared in onDestroy; when launch runs twice, the
     * later caller wins. onCreate casts it to NativeBridge, so a non-null caller must implement
     * it; when it is null, the bridge calls for share, pay and shop are skipped.
     */
    private static Activity callerActivity;

//    -----------------------------------------------------------------------------------------------------------------

    private NativeBridge bridge;
    /**
     * Only read by the shop case: empty or "webNavigation" opens the shop screen, "webShop" hands
     * the category back to the bridge, and any other value does nothing.
     */
    private String openType;

//    -----------------------------------------------------------------------------------------------------------------

    public static void launch(Activity caller, String url, String type) {
        // Must be assigned before startActivity because onCreate reads it.
        RouterActivity.callerActivity = caller;

        Intent intent = new Intent(caller, RouterActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("type", type);
        caller.startActivity(intent);
    }

//    -----------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TODO:这种方式并不安全，有风险
        bridge = (NativeBridge) callerActivity;

        // Launches without data skip routing and go straight to the finish in the else branch.
        Uri uri = getIntent().getData();// 携带的所有数据
        openType = getIntent().getStringExtra("type");
        if (uri != null) {
            // Logged at error level for every link, whatever its scheme.
            Log.e("log" ,"uri.getScheme() : " + uri.getScheme() + " , " + uri.getHost() + " , " + uri.getPath());

            // Links with any other scheme are not routed and fall to the finish below.
            if ("prettygirls".equals(uri.getScheme())) {
                // prettygirls://lottery

                String path = uri.getPath();
                String host = uri.getHost();

                // A link without a host (prettygirls:///x) is ignored instead of failing the switch on null.
                switch (host != null ? host : "") {
                    // clothes, hotCakes, challenge and activityPage all follow this shape:
                    // finish() only marks the activity as finishing, so it can still launch
                    // NavigationActivity with its own key, and return skips the trailing finish.
                    case "clothes": {// 跳转服饰
                        // prettygirls://clothes

                        finish();

                        NavigationActivity.launch(this, "h5BackClothes");
                        return;

                    }

                    case "hotCakes": {// 跳转服饰-热门
                        // prettygirls://hotCakes
                        finish();

                        NavigationActivity.launch(this, "h5BackHot");
                        return;
                    }

                    case "challenge": {// 跳转-寻找美女
                        // prettygirls://challenge
                        finish();

                        NavigationActivity.launch(this, "userBackFindChallenge");
                        return;
                    }

                    case "activityPage": {// 跳转-H5活动页面
                        // prettygirls://activityPage
                        finish();

                        NavigationActivity.launch(this, "h5BackActivity");
                        return;
                    }

                    // getQueryParameter returns null for a missing key, so the bridge may receive
                    // null title, desc or url.
                    case "share": {// 设置分享信息
                        // prettygirls://share?title=，，，&desc=，，，&url=
                        if (bridge != null) {
                            bridge.setShareInfo(uri.getQueryParameter("title"), uri.getQueryParameter("desc"), uri.getQueryParameter("url"));
                        }

                        finish();
                        return;
                    }

                    case "lottery": {// 抽奖
                        // prettygirls://lottery
                        finish();

                        LotteryActivity.launch(this);
                        return;
                    }

                    case "userCenter": {// 个人中心
                        // prettygirls://userCenter
                        finish();

                        UserDressCenterActivity.start(this);
                        return;
                    }

                    // The path must be exactly /external or /internal and the query must contain
                    // url; anything else breaks out to the finish below without opening a page.
                    case "web": {
                        // prettygirls://web/internal?url=
                        // prettygirls://web/external?url=

                        if ("/external".equals(path)) {// 跳转外链

                            if (hasRequiredParams(uri, "url")) {
                                finish();
                                // url必须编码，否则uri获取的元数据中&符号会被分割
                                String weburl = uri.getQuery().replace("url=", "");
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weburl)));
                                } catch (ActivityNotFoundException e) {// no app opens this url
                                }
                                return;
                            }
                        } else if ("/internal".equals(path)) {// 跳转内链

                            if (hasRequiredParams(uri, "url")) {
                                finish();
                                // Same extraction as the external case, but the page opens in the
                                // in-app WebActivity.
                                WebActivity.open(this, uri.getQuery().replace("url=", ""));
                                return;
                            }
                        }

                        break;
                    }

                    case "shop": {
                        // prettygirls://shop-->服饰小页面
                        // prettygirls://shop?categoryId=1--二级页面
                        if (hasRequiredParams(uri, "categoryId")) {
                            finish();

                            if (TextUtils.isEmpty(openType) || openType.equals("webNavigation")) {
                                Log.e("log" ,"url  prettygirls: " + uri.getQueryParameter("categoryId"));
                                // The last argument is passed as an empty string.
                                MatterShopActivity.startWithIds(this, "navigation", uri.getQueryParameter("categoryId"), "");
                            } else if (openType.equals("webShop")) {
                                if (bridge != null) {
                                    bridge.returnCategory(uri.getQueryParameter("categoryId"));
                                }
                            }
                            return;
                        }

                        break;
                    }

                    // Forwarded only when a bridge exists and payProductId is non-empty; name and
                    // price can still be null. The activity finishes either way.
                    case "pay": {
                        // 直接支付
                        // prettygirls://pay?payName=,,,&payPrice=,,,&payProductId=,,,
                        String name = uri.getQueryParameter("payName");
                        String price = uri.getQueryParameter("payPrice");
                        String id = uri.getQueryParameter("payProductId");

                        if (bridge != null && !TextUtils.isEmpty(id)) {
                            bridge.onPayRequest(name, price, id);
                        }
                        finish();
                        return;
                    }

                    default:
                        break;
                }

            }
            finish();
        } else {
            finish();
        }
    }

//    -----------------------------------------------------------------------------------------------------------------

    private static boolean hasRequiredParams(Uri uri, String... requiredParamNames) {
        // Example: ?url= gives the name set {url}, so the result is true even though the value is
        // empty; the check is on the key, not the value.
        Set<String> paramNames = uri.getQueryParameterNames();
        if (paramNames == null || paramNames.size() == 0) {
            return false;
        }

        boolean hasValue = false;
        if (paramNames.size() > 0) {
            // Runs exactly once and consults only requiredParamNames[0]; every caller here passes
            // a single name.
            for (int paramIndex = 0; paramIndex <= 0; ++paramIndex) {
                boolean contains = paramNames.contains(requiredParamNames[0]);
                if (!contains) {
                    // 不包含此 key
                    hasValue = false;
                    break;
                }

                hasValue = true;
            }
        }

        return hasValue;
    }

//    -----------------------------------------------------------------------------------------------------------------

    @Override
    public final void initViews() {
    }

    /**
     * Like initViews, this is empty because the activity has no layout and finishes inside
     * onCreate.
     */
    public final void initListeners() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the static caller so it is not held after routing ends; this also clears it if
        // another launch has replaced it in the meantime.
        callerActivity = null;
    }
}
