/*
 * Hosts a web page in an embedded browser fragment and bridges it to native features. A JavaScript
 * object gives pages the app version and OS id, and gives the user token only to pages on the
 * launch host. Callbacks from the fragment drive the progress bar and title, send shop-app links,
 * app deep links and APK downloads to native handlers, and forward pay, category and share
 * requests. Payment goes through a PayDialog fragment, and its result is reported back to the page
 * by calling runApp_DressupGirl.getPayResult. The launch url and pageUrl are shared state: pageUrl
 * is updated on navigation and page finish and is read from the JavaScript bridge. onCreate must
 * attach the fragment first, then run initViews and initData, and only then load the first page.
 */
package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.prettygirls.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.belribex.binding.PayDialog;
import com.belribex.prettygirls.ActivityHelper;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.ApkDownloader;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.BrowserFragment;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.DownloadHelper;
import com.belribex.prettygirls.DressUpSettings;
import com.belribex.prettygirls.util.EventLogger;
import com.belribex.prettygirls.util.PrefsUtil;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.WebPageCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebActivity extends BaseActivity implements View.OnClickListener, BrowserFragment.WebEventListener, WebPageCallback {

    /**
     * Starts the activity with the page address in the "url" extra and plays the custom enter and
     * exit animations. This helper sets no "webActionType" extra, so actionType stays null and
     * returnCategory does nothing for pages opened this way.
     */
    public static void open(Activity activity, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.ac, R.anim.ad);
    }

    /**
     * Same instance as browserFragment.webView, cached after the fragment is attached.
     */
    WebView webView;
    private BrowserFragment browserFragment;

    private String url;
    private ProgressBar progressBar;
    /**
     * Last progress value below 100 seen by onProgressChanged, used to choose how the bar
     * finishes.
     */
    private int progress;

    /**
     * Found by tag or created in initViews; its listener reports pay results back to the page.
     */
    private PayDialog payFragment;
    /**
     * From the "webActionType" extra; only the value "webShop" makes returnCategory return a
     * result.
     */
    private String actionType;
    /**
     * volatile because it is written on the UI thread but read by getUserInfo, which the WebView
     * calls on its own JavaScript bridge thread.
     */
    private volatile String pageUrl;

    final class JsInterface {//Java to h5 web transfer info
        @JavascriptInterface
        public String getUserInfo() {
            // Returns a flat JSON object string. The token entry is added only when the current
            // page shares the host of the launch url, so pages on other hosts get the version and
            // OS id only.
            HashMap<String, String> map = new HashMap<>();
            map.put("appversion", PrettyGirlsApplication.getVersionName());
            map.put("osid", "2");
            if (isTrustedPage()) {
                map.put("token", UserPrefs.getToken(WebActivity.this));
            }
            return toJson(map);
        }

        /**
         * Builds the object by hand: each entry becomes "key":"value", with quotes added around
         * both, and a comma follows every entry but the last, tracked by counting. An empty map
         * gives "{}". Entry order follows the HashMap, not insertion order.
         */
        private String toJson(Map<String, String> map) {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            Set<Map.Entry<String, String>> set = map.entrySet();
            int count = set.size();
            int i = 0;
            for (Map.Entry<String, String> entry : set) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append("\"").append(key).append("\":");
                sb.append("\"").append(value).append("\"");
                i++;
                if (i < count) sb.append(",");
            }
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * Compares the host of the current page with the host of the launch url, ignoring case, so
     * hosts that differ only in letter case match while a subdomain does not. Returns false while
     * either url is null or when the launch url has no host.
     */
    private boolean isTrustedPage() {
        // Read once into a local so the null check and the parse below see the same value even if
        // another thread replaces the field.
        String current = pageUrl;
        if (current == null || url == null) return false;
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_);

        url = getIntent().getStringExtra("url");
        actionType = getIntent().getStringExtra("webActionType");

        browserFragment = BrowserFragment.newInstance(WebView.class.getName());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.df, browserFragment, "BrowserFragment");
        transaction.commit();
        // Runs the add now instead of later, so the fragment is attached before its webView field
        // is read on the next lines.
        manager.executePendingTransactions();

        JsInterface jsInterface = new JsInterface();//Java to h5 web transfer info
        WebSettings settings = browserFragment.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes JsInterface to every page this WebView loads; the token itself is gated by
        // isTrustedPage.
        browserFragment.webView.addJavascriptInterface(jsInterface, "wecutapp");
        // Routes the fragment's page events (progress, title, URL overrides, pay and share
        // requests) to this activity.
        browserFragment.listener = this;

        new StringBuilder("getWebView: ").append(browserFragment.webView);
        webView = browserFragment.webView;
        initViews();
        initData();

        // Set before loading so that getUserInfo calls made while the first page loads compare
        // against the launch url.
        pageUrl = url;
        webView.loadUrl(url);
    }

    private RelativeLayout webContainer;
    private TextView titleView;

    //share
    private ImageView qqButton;
    private ImageView qzoneButton;
    private ImageView weixinButton;
    private ImageView weixinCircleButton;
    private ImageView sinaButton;
    private String shareUrl;
    private String shareTitle;
    private String shareText;

    private ConstraintLayout sharePanel;
    private ConstraintLayout shareButtonsLayout;
    private ImageView shareCloseButton;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * URL prefixes that shouldOverrideUrl hands to an installed app instead of the WebView; filled
     * in initData.
     */
    private List<String> appSchemes;

    @Override
    protected void initViews() {
        setStatusBar(true, 2);
        webContainer = (RelativeLayout) findViewById(R.id.kw);
        progressBar = (ProgressBar) findViewById(R.id.nc);

        findViewById(R.id.dz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView = (TextView) findViewById(R.id.kn);

        //share views
        qqButton = (ImageView) findViewById(R.id.h6);
        qzoneButton = (ImageView) findViewById(R.id.h9);
        weixinButton = (ImageView) findViewById(R.id.h7);
        weixinCircleButton = (ImageView) findViewById(R.id.h5);
        sinaButton = (ImageView) findViewById(R.id.h8);
        sharePanel = (ConstraintLayout) findViewById(R.id.bo);
        shareButtonsLayout = (ConstraintLayout) findViewById(R.id.bp);
        shareCloseButton = (ImageView) findViewById(R.id.c0);
        // Gives the share button area a white fill, a corner radius of 20 and a pink stroke 8dp
        // wide.
        ShapeBuilder builder = ShapeBuilder.builder().solid("#ffffff");
        builder.radius = 20.0F;
        builder.stroke(DensityUtil.dp2px(this, 8.0F), "#ffb0cf").applyTo(shareButtonsLayout);
        shareCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is set to GONE right after the hide animation starts.
                sharePanel.startAnimation(hideAnimation);
                sharePanel.setVisibility(View.GONE);
            }
        });

        //支付 fragment
        final String tag = PayDialog.class.getName();
        // Reuses a PayDialog already registered under this tag, so a recreated activity does not
        // add a second one.
        payFragment = (PayDialog) getSupportFragmentManager().findFragmentByTag(tag);
        if (payFragment == null) {
            payFragment = new PayDialog();
            addFragment(payFragment, R.id.gd, 0, 0, tag, true);
        }
        payFragment.listener = new PayDialog.PayDialogListener() {
            @Override
            public void onReload() {
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onPayResult(int result, String message) {
                // Result 0 is success and is reported to the page as 1; any other value is treated
                // as failure and reported as 2.
                switch (result) {
                    case 0:
                        // evaluateJavascript exists from API 19; older releases run the script by
                        // loading a javascript: URL. Posting runs the call on the WebView's UI
                        // thread.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript("javascript:runApp_DressupGirl.getPayResult(1)", null);
                                }
                            });
                        } else {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:runApp_DressupGirl.getPayResult(1)");
                                }
                            });
                        }
                        // After success the user data is refreshed, the dress-up previewed and
                        // saved flags are set, the challenge is submitted, a popup appears after
                        // 500 ms and the "payStateNotify" preference is set.
                        UserPrefs.refreshUser(WebActivity.this);
                        DressUpSettings.load(WebActivity.this);
                        DressUpSettings.setPreviewed(true);
                        DressUpSettings.load(WebActivity.this);
                        DressUpSettings.setSaved(true);
                        new ChallengeApi(WebActivity.this).submit(null);
                        // new Handler() binds to the looper of the thread running this callback,
                        // so the popup is posted there.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityHelper.showPopup(WebActivity.this, new ActivityHelper.PopupCallback() {
                                    @Override
                                    public void onDone() {
                                    }
                                });
                            }
                        }, 500);
                        PrefsUtil.putBoolean(WebActivity.this, "payStateNotify", true);
                        break;
                    default:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript("javascript:runApp_DressupGirl.getPayResult(2)", null);
                                }
                            });
                        } else {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:runApp_DressupGirl.getPayResult(2)");
                                }
                            });
                        }
                        break;
                }
            }

            @Override
            public void onVisibilityChanged(boolean status) {
                // Only hiding matters: closing the dialog reports failure (2) to the page, and
                // showing it does nothing.
                if (status) {

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript("javascript:runApp_DressupGirl.getPayResult(2)", null);
                            }
                        });
                    } else {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:runApp_DressupGirl.getPayResult(2)");
                            }
                        });
                    }
                }
            }
        };
    }

    @Override
    protected void initData() {
        appSchemes = new ArrayList<>();
        // Prefixes are matched with startsWith in list order; the last entry matches intent URLs
        // only when they begin with that exact path.
        appSchemes.add("taobao://");
        appSchemes.add("tmall://");
        appSchemes.add("openapp.jdmobile://");
        appSchemes.add("intent://go/ju");

        qqButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        weixinCircleButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);

        // Loaded once and reused for every show and hide of the share panel.
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.x);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.y);
    }

    @Override
    public void onProgressChanged(int newProgress) {
        if (newProgress >= 100) {
            if (progress > 65) {
                progressBar.setProgress(100);
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }, 50);
            } else {
                progressBar.setProgress(65);
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(90);
                        progressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(100);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }, 50);
                    }
                }, 50);
            }
        } else {
            progressBar.setProgress(newProgress);
            progressBar.setVisibility(View.VISIBLE);
            progress = newProgress;
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        updateTitle(title);
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        BrowserFragment fragment = browserFragment;
        boolean openedInApp = false;
        // Only the first matching shop scheme is tried
        for (String scheme : appSchemes) {
            if (!url.startsWith(scheme)) {
                continue;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            PackageManager packageManager = fragment.getActivity().getPackageManager();
            boolean canHandle;
            // resolveActivity is tried first; when it returns null, a query for all matching
            // activities serves as a second check.
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                canHandle = true;
            } else {
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                canHandle = list != null && !list.isEmpty();
            }
            if (canHandle) {
                fragment.startActivity(intent);
                openedInApp = true;
                break;
            }
            new StringBuilder("Can not find activity to handle \"").append(scheme).append("\" schema.");
            // A matching scheme with no installed handler also ends the loop, so the URL falls
            // through to the checks below and, unless it matches them, loads in the WebView.
            break;
        }
        if (openedInApp) {
            return true;
        } else {
            if (url.toLowerCase().startsWith("prettygirls://")) {
                Log.e("log", "url  prettygirls: " + url);
                RouterActivity.launch(this, url, actionType);
                return true;
            } else if (url.endsWith(".apk")) {
                PrettyGirlsApplication application = PrettyGirlsApplication.instance;
                // The downloader is shared through the application object and created on first
                // use.
                if (application.apkDownloader == null) {
                    application.apkDownloader = new ApkDownloader(application);
                }
                ApkDownloader downloader = application.apkDownloader;
                // Enqueues the download, then queries it at once. The toast is shown unless the
                // query already reports success, including when the query returns null.
                long id = downloader.downloadHelper.enqueue(url, null, null);
                DownloadHelper.DownloadInfo info = downloader.downloadHelper.query(id);
                if (!(info != null && info.status == DownloadManager.STATUS_SUCCESSFUL)) {
                    Toast.makeText(this, "正在下载中...", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            // Recorded before the WebView navigates, so bridge calls made during the load see the
            // new host.
            pageUrl = url;
            return false;
        }
    }

    @Override
    public void onPageFinished(WebView view) {
        // Takes the WebView's final URL, which after redirects can differ from the one seen in
        // shouldOverrideUrl.
        pageUrl = view.getUrl();
        updateTitle(view.getTitle());
    }

    private void updateTitle(String title) {
        // Decides from the launch url, not the current page: a launch on one of the three shop
        // domains always shows the fixed product-details title, whatever title the page reports.
        if (url != null && (url.contains(".taobao.com") || url.contains(".jd.com") || url.contains(".tmall.com"))) {
            titleView.setText("商品详情");
        } else {
            titleView.setText(title);
        }
    }

    @Override
    public void onPayRequest(String productName, String productPrice, String productId) {
        // Logs the purchase to both trackers with the same source label, which is also passed to
        // the pay dialog.
        EventTracker.track(this, "pro_info_buy", "从H5活动");
        EventLogger.log(this, "pro_info_buy", "从H5活动", productId);
        // The argument order differs from this method's: pay takes the name, then the id, then the
        // price.
        payFragment.pay(productName, productId, productPrice, "从H5活动");
    }

    @Override
    public void returnCategory(String category) {
        // Acts only for activities launched with webActionType "webShop": it returns the category
        // in the "catId" extra with result code 999, and the call is ignored otherwise.
        if (!TextUtils.isEmpty(actionType) && actionType.equals("webShop")) {
            Intent intent = new Intent();
            intent.putExtra("catId", category);
            setResult(999, intent);
            onBackPressed();
            finish();
        }
    }


    @Override
    public void setShareInfo(final String title, final String text, final String url) {
        // Stores the values that onClick reads later, then shows the panel; they stay until the
        // next call.
        this.shareTitle = title;
        this.shareText = text;
        this.shareUrl = url;
        sharePanel.clearAnimation();//先清楚掉之前的动画效果
        sharePanel.setVisibility(View.VISIBLE);
        sharePanel.startAnimation(showAnimation);
    }

    @Override
    public void onClick(View view) {
        // Each button shares the stored title, text and url as a web link; the Sina button also
        // sets the text separately. Views whose ids are not listed are ignored.
        switch (view.getId()) {
            case R.id.h6:
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(buildShareMedia(shareTitle, shareText, shareUrl)).setCallback(shareListener).share();
                break;
            case R.id.h9:
                new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE)
                        .withMedia(buildShareMedia(shareTitle, shareText, shareUrl)).setCallback(shareListener).share();
                break;
            case R.id.h7:
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(buildShareMedia(shareTitle, shareText, shareUrl)).setCallback(shareListener).share();
                break;
            case R.id.h5:
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(buildShareMedia(shareTitle, shareText, shareUrl)).setCallback(shareListener).share();
                break;
            case R.id.h8:
                new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
                        .withMedia(buildShareMedia(shareTitle, shareText, shareUrl)).withText(shareText).setCallback(shareListener).share();
                break;
        }
    }


    /**
     * A completed share refreshes user data and hides the panel, while errors and cancels show a
     * toast prefixed by the platform name. Each callback catches and drops its exceptions, so a
     * failed toast or refresh does not crash the activity.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            try {
                UserPrefs.refreshUser(WebActivity.this);
                if (sharePanel != null && hideAnimation != null) {
                    sharePanel.startAnimation(hideAnimation);
                    sharePanel.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            try {
                Toast.makeText(WebActivity.this, platform + getResources().getString(R.string.dc),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            try {
                Toast.makeText(WebActivity.this, platform + getResources().getString(R.string.db),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }

        }
    };

    /**
     * Builds a link card with a title and a description; the thumbnail UMImage is made from this
     * context only, with no image source given.
     */
    private UMWeb buildShareMedia(String title, String content, String url) {
        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle(title);
        umWeb.setDescription(content);
        umWeb.setThumb(new UMImage(this));
        return umWeb;
    }

}
