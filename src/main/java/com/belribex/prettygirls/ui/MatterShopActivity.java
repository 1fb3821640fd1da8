/*
 * Runs the material shop screen: a horizontal category strip, then either a vertical package list
 * or a three-column package grid, plus a share popup, a payment dialog and an optional promo
 * banner. onResume shows the loading overlay and requests the categories. The category response
 * selects a category, and each category click requests that category's packages. The package
 * response fills the list or the grid depending on the selected category's type, while the share
 * result and the payment result unlock or reload packages. The fields for the selected category,
 * type, package and index are shared by the adapter listeners, the share listener and the payment
 * listener, so they must be set before an unlock runs.
 */
package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cameras.prettygirls.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.belribex.binding.PayDialog;
import com.belribex.prettygirls.ActivityHelper;
import com.belribex.prettygirls.AdBannerRequest;
import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.CategoryAdapter;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.CoinBalance;
import com.belribex.prettygirls.DressPackageAdapter;
import com.belribex.prettygirls.DressUpSettings;
import com.belribex.prettygirls.LoadingAnimator;
import com.belribex.prettygirls.LoadingDialog;
import com.belribex.prettygirls.PackageGridAdapter;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.RequestHelper;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.SignUtils;
import com.belribex.prettygirls.TimeUtils;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.EventLogger;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.util.PrefsUtil;
import com.belribex.prettygirls.util.SpaceItemDecoration;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belribex.prettygirls.entity.AdBannerResult;
import com.belribex.prettygirls.entity.CommConfig;
import com.belribex.prettygirls.entity.MatterPackageInfo;
import com.belribex.prettygirls.entity.MatterPkgCategoryInfo;
import com.belribex.prettygirls.entity.MatterSKUInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class MatterShopActivity extends BaseActivity implements View.OnClickListener {
    public static String EXTRA_FROM = "intentFrom";
    public static String EXTRA_CAT_ID = "intentCatId";
    public static String EXTRA_PKG_ID = "intentPkgId";
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a shop screen exists.
     */
    public static MatterShopActivity instance = null;
    /**
     * 支付Fragment
     */
    private PayDialog payFragment;
    /**
     * 显示列表的Handler
     */
    private Handler mainHandler;
    /**
     * Adapter for the vertical package list, used for every category whose type is not "2".
     */
    DressPackageAdapter dressPackageAdapter;
    /**
     * Adapter for the three-column grid, used only for categories of type "2".
     */
    PackageGridAdapter packageAdapter;
    /**
     * Created in initData; observeUserState registers a callback on it after a payment and on a
     * retry.
     */
    ChallengeApi userStateMonitor;
    private int initialIndex = 0;
    /**
     * popupLayout is the share popup shown before a share-to-unlock; backgroundLayout only
     * receives the rounded, stroked background built in initViews.
     */
    private ConstraintLayout backgroundLayout, popupLayout;
    private ImageView closeButton, closeShopButton, personLibraryButton;
    private Animation slideInAnimation, slideOutAnimation;


    /**
     * 分享按钮
     */
    private ImageView qqShareButton, qzoneShareButton, wechatShareButton, wechatCircleShareButton, weiboShareButton;
    /**
     * Read from EXTRA_FROM in initData; "main", "navigation" and "navigation_user" choose how an
     * item click leaves the shop.
     */
    String fromPage;
    /**
     * Position in the list adapter that the next successful share unlocks; -1 means none, and the
     * share listener skips the unlock then.
     */
    private int selectedPackageIndex = -1;
    /**
     * Set when buy is tapped in the list and reset to -1 whenever the category changes.
     */
    private int pendingPurchaseIndex = -1;
    /**
     * Index that categoryAdapter selects after every category load, so it keeps the user's
     * category across onResume reloads.
     */
    int selectedCategoryIndex = 0;
    /**
     * Loading相关控件
     */
    private FrameLayout loadingLayout;
    private ImageView loadingImage;
    /**
     * Optional ids from startWithIds; each is matched once in the category or package response and
     * then set to "", so later reloads no longer jump to it.
     */
    private String pendingCategoryId;
    private String pendingPackageId;
    private List<MatterSKUInfo> skuList;

    /**
     * Opens the shop for a result with request code 1001, so the caller can read the "categoryId"
     * extra that this screen sets before it closes.
     */
    public static void start(Activity activity, String fromPage) {
        Intent intent = new Intent(activity, MatterShopActivity.class);
        intent.putExtra(EXTRA_FROM, fromPage);
        activity.startActivityForResult(intent, 1001);
        activity.overridePendingTransition(R.anim.ac, R.anim.ad);
    }

    /**
     * Same as start, but also passes a category id and a package id that the first loads scroll to
     * and select.
     */
    public static void startWithIds(Activity activity, String fromPage, String catId, String pkgId) {
        Intent intent = new Intent(activity, MatterShopActivity.class);
        intent.putExtra(EXTRA_FROM, fromPage);
        intent.putExtra(EXTRA_CAT_ID, catId);
        intent.putExtra(EXTRA_PKG_ID, pkgId);
        activity.startActivityForResult(intent, 1001);
        activity.overridePendingTransition(R.anim.ac, R.anim.ad);
    }

    /**
     * The layout must be set before initViews looks up views, and initViews must run before
     * initData, which sets listeners and visibility on those views. The animations are loaded
     * last, which is enough because the listeners only read them on a tap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a5);
        instance = this;
        initViews();
        initData();
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.x);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.y);


    }

    /**
     * Holds the list from the latest category response; the banner jump and onActivityResult
     * search it by category id.
     */
    private RecyclerView categoryRecycler;
    CategoryAdapter categoryAdapter;
    List<MatterPkgCategoryInfo.MatterPkgCatDataInfo> categoryList;
    RecyclerView packageRecycler;

    /**
     * Placeholder shown together with the grid for type "2" categories and set invisible for other
     * types.
     */
    private View emptyView;
    RecyclerView skuRecycler;ImageView dressUpEntryButton;
    /**
     * Finds the views, styles the popup background, and builds the three recyclers and their
     * listeners. It also attaches a payment dialog. Only the vertical list gets the padding
     * decoration, and both the list and the strip turn item animations off, so data swaps do not
     * animate.
     */
    ImageView bannerView;@Override
    protected final void initViews() {
        bannerView = (ImageView)findViewById(R.id.a8);
        // Hidden at first; the banner response only sizes it and loads the image, and it becomes
        // visible when a type "2" package list arrives.
        bannerView.setVisibility(View.GONE);
        closeShopButton = (ImageView)findViewById(R.id.ai);
        qqShareButton = (ImageView)findViewById(R.id.h6);
        qzoneShareButton = (ImageView)findViewById(R.id.h9);
        wechatShareButton = (ImageView)findViewById(R.id.h7);
        wechatCircleShareButton = (ImageView)findViewById(R.id.h5);
        weiboShareButton = (ImageView)findViewById(R.id.h8);
        popupLayout = (ConstraintLayout)findViewById(R.id.bo);
        backgroundLayout = (ConstraintLayout)findViewById(R.id.bp);
        closeButton = (ImageView)findViewById(R.id.c0);
        personLibraryButton = (ImageView)findViewById(R.id.mu);
        dressUpEntryButton = (ImageView)findViewById(R.id.mv);
        loadingLayout = (FrameLayout)findViewById(R.id.d6);
        loadingImage = (ImageView)findViewById(R.id.e7);
        // The dress-up entry shows only while CoinBalance reports it enabled; the payment dismiss
        // and the user-state callback run the same check again.
        dressUpEntryButton.setVisibility(CoinBalance.isEnabled(this) ? View.VISIBLE : View.GONE);
        ShapeBuilder shapeBuilder = ShapeBuilder.builder().solid("#ffffff");
        shapeBuilder.radius = 20.0F;
        // The radius is set on the builder before stroke and applyTo, so the applied shape gets
        // both the rounded corners and the 8dp stroke.
        shapeBuilder.stroke(DensityUtil.dp2px(this, 8.0F), "#ffb0cf").applyTo(backgroundLayout);
        packageRecycler = (RecyclerView)findViewById(R.id.hs);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        packageRecycler.setLayoutManager(linearLayoutManager);
        packageRecycler.setHasFixedSize(true);
        packageRecycler.setItemAnimator(null);
        // The spacing is an integer resource in dp, converted to pixels and used for all four
        // sides of each list item.
        int space = DensityUtil.dp2px(this, getResources().getInteger(R.integer.s));
        SpaceItemDecoration packageDecoration = new SpaceItemDecoration(space, space, space, space, 0, 0, 0, 0);
        packageRecycler.addItemDecoration(packageDecoration);
        dressPackageAdapter = new DressPackageAdapter(this);
        packageRecycler.setAdapter(dressPackageAdapter);
        // The list adapter reports item taps, share and buy taps, unlock results, load completion
        // and retries through this listener.
        dressPackageAdapter.listener = new DressPackageAdapter.Listener() {
            @Override
            public final void onItemClick(MatterPackageInfo.MatterPkgDataInfo pkgDataInfo) {
                // Coming from "main", the shop returns the category of the package's first
                // dress-up entry and closes. From a navigation page it opens MainActivity on that
                // category instead, and any other fromPage does nothing.
                if ("main".equals(fromPage)){
                    Intent activityResult = new Intent();
                    // The chain of checks guards against a null or empty dress-up list and a null
                    // first entry or category id; if any check fails, the tap does nothing.
                    if (pkgDataInfo.getDressupJson() != null && pkgDataInfo.getDressupJson().size() != 0 && pkgDataInfo.getDressupJson().get(0) != null && pkgDataInfo.getDressupJson().get(0).getCategoryId() != null) {
                        String catId = pkgDataInfo.getDressupJson().get(0).getCategoryId();
                        activityResult.putExtra("categoryId", catId);
                        setResult(RESULT_OK, activityResult);
                        // onBackPressed returns without closing while the share popup or the
                        // payment dialog is showing, so the result is set but the screen stays
                        // open in that case.
                        onBackPressed();

                    }
                }else if ("navigation".equals(fromPage)||"navigation_user".equals(fromPage)){
                    if (pkgDataInfo.getDressupJson() != null && pkgDataInfo.getDressupJson().size() != 0 && pkgDataInfo.getDressupJson().get(0) != null && pkgDataInfo.getDressupJson().get(0).getCategoryId() != null) {
                        String catId = pkgDataInfo.getDressupJson().get(0).getCategoryId();
                        EventTracker.track(MatterShopActivity.this, "edit_from", "从素材商店");
                        MainActivity.startWithCategory(MatterShopActivity.this, "navigation", catId);
                    }
                }
            }

            @Override
            public final void onPackageSelected(int position) {
                // clearAnimation stops a slide-out that may still be running before the slide-in
                // starts. The position is stored for shareListener, which unlocks that package
                // once a share succeeds.
                popupLayout.clearAnimation();
                popupLayout.setVisibility(View.VISIBLE);
                popupLayout.startAnimation(slideInAnimation);
                selectedPackageIndex = position;
            }

            @Override
            public final void onBuyClick(int position, MatterPackageInfo.MatterPkgDataInfo matterPkgDataInfo) {
                // The result of the payment arrives in payFragment's listener, which reloads the
                // selected category rather than using this index.
                pendingPurchaseIndex = position;
                payFragment.pay(matterPkgDataInfo.getName(), matterPkgDataInfo.getProductId(), matterPkgDataInfo.getPrice(), "素材商店");
            }

            @Override
            public final void onUnlockSuccess() {
                // Refreshes the cached user after an unlock and shows a LoadingDialog of type 2
                // that a Handler dismisses after 2000 ms.
                UserPrefs.refreshUser(MatterShopActivity.this);
                LoadingDialog loadingDialog = new LoadingDialog(MatterShopActivity.this, 2);
                loadingDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                }, 2000);
            }

            @Override
            public final void onLoadFinished() {
                hideLoading();
            }

            @Override
            public final void onRetryRequested() {
                // Reloads the current category's packages and registers for user-state changes
                // again, which refreshes the dress-up entry's visibility.
                loadPackages(selectedCategory);
                observeUserState();

            }
        };

        categoryRecycler = (RecyclerView)findViewById(R.id.ib);
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryRecycler.setHasFixedSize(true);
        categoryRecycler.setItemAnimator(null);
        int categorySpace = DensityUtil.dp2px(this, getResources().getInteger(R.integer.t));
        SpaceItemDecoration categoryDecoration = new SpaceItemDecoration(categorySpace, 0, categorySpace, 0);
        categoryRecycler.addItemDecoration(categoryDecoration);
        categoryAdapter = new CategoryAdapter(this);
        categoryRecycler.setAdapter(categoryAdapter);
        // A category tap clears the old selection and lists, then switches between the grid (type
        // "2") and the list (any other type) before it requests the new packages.
        categoryAdapter.listener = new CategoryAdapter.Listener() {
            @Override
            public final void onCategoryClick(int index, MatterPkgCategoryInfo.MatterPkgCatDataInfo catInfo) {
                selectedCategoryIndex = index;
                // selectedCategoryType is read again when the package response arrives, so the
                // response fills the adapter for the category selected at that moment.
                selectedCategoryType = catInfo.getType();
                selectedCategory = catInfo;
                resetSelection(true);
                if (catInfo.getType().equals("2")){
                    skuRecycler.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                    packageRecycler.setVisibility(View.GONE);
                }else{
                    skuRecycler.setVisibility(View.GONE);
                    emptyView.setVisibility(View.INVISIBLE);
                    packageRecycler.setVisibility(View.VISIBLE);
                    // Only the list branch hides the banner; the grid branch leaves it as it is
                    // until the package response makes it visible.
                    bannerView.setVisibility(View.GONE);
                }
                loadPackages(catInfo);
            }
        };
        skuList = new ArrayList<>();

        skuRecycler = (RecyclerView)findViewById(R.id.ij);
        // Grid with three columns per row.
        GridLayoutManager skuRecyclerLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        skuRecycler.setLayoutManager(skuRecyclerLayoutManager);
        packageAdapter = new PackageGridAdapter(this);
        skuRecycler.setAdapter(packageAdapter);
        emptyView = findViewById(R.id.dp);
        // Keeps the placeholder's visibility in step with the grid's visibility when the screen
        // opens.
        emptyView.setVisibility(skuRecycler.getVisibility()==View.VISIBLE?View.VISIBLE:View.INVISIBLE);
        // The grid adapter reports item taps, unlock taps and retries; item taps leave the shop
        // exactly as the list's item taps do.
        packageAdapter.listener = new PackageGridAdapter.Listener() {
            @Override
            public void onItemClick(MatterPackageInfo.MatterPkgDataInfo dat) {
                if ("main".equals(fromPage)){
                    Intent activityResult = new Intent();
                    if (dat.getDressupJson() != null && dat.getDressupJson().size() != 0 && dat.getDressupJson().get(0) != null && dat.getDressupJson().get(0).getCategoryId() != null) {
                        String catId = dat.getDressupJson().get(0).getCategoryId();
                        activityResult.putExtra("categoryId", catId);
                        setResult(RESULT_OK, activityResult);
                        onBackPressed();
                    }
                }else if ("navigation".equals(fromPage)||"navigation_user".equals(fromPage)){
                    if (dat.getDressupJson() != null && dat.getDressupJson().size() != 0 && dat.getDressupJson().get(0) != null && dat.getDressupJson().get(0).getCategoryId() != null) {
                        String catId = dat.getDressupJson().get(0).getCategoryId();
                        EventTracker.track(MatterShopActivity.this,"edit_from","从素材商店");
                        MainActivity.startWithCategory(MatterShopActivity.this, "navigation", catId);
                    }
                }


            }

            @Override
            public void onUnlockClick(MatterPackageInfo.MatterPkgDataInfo dat) {
                // Stored first, because both the share listener and the payment flow read
                // selectedPackage after this returns.
                selectedPackage = dat;
                // Unlock type "1" is unlocked directly in the grid, "2" opens the share popup, and
                // "3" starts a payment; other values do nothing.
                if ("1".equals(dat.getUnlockType())) {
                    packageAdapter.selectPackage(dat.getPackageId());
                } else if ("2".equals(dat.getUnlockType())) {
                    popupLayout.clearAnimation();
                    popupLayout.setVisibility(View.VISIBLE);
                    popupLayout.startAnimation(slideInAnimation);
                } else if ("3".equals(dat.getUnlockType())) {
                    payFragment.pay(dat.getName(),dat.getProductId(), dat.getPrice(), "素材商店");
                }
            }

            @Override
            public void onRetryRequested() {
                // Only redraws the current items; it does not request anything from the network.
                refreshPage();
            }

            @Override
            public void onUnlockRetry() {
                loadPackages(selectedCategory);
            }
        };

        // Looks up an existing dialog by its class-name tag first, so a recreated activity does
        // not add a second one. The listener is set only when a new dialog is created here.
        String tag = PayDialog.class.getName();
        payFragment = (PayDialog) getSupportFragmentManager().findFragmentByTag(tag);
        if (payFragment == null) {
            payFragment = new PayDialog();
            addFragment(payFragment, R.id.gd, 0, 0, tag, true);
            // The payment dialog reports visibility, the payment result, dismissal and reload
            // requests through this listener.
            payFragment.listener = new PayDialog.PayDialogListener() {
                @Override
                public final void onVisibilityChanged(boolean isShow) {
                }

                @Override
                public final void onPayResult(int payResult, String errorMsg) {
                    // Only result 0 is handled. It reloads packages under the overlay, shows a
                    // LoadingDialog of type 1 for 2000 ms and refreshes the user; every other
                    // result is ignored.
                    switch (payResult) {
                        case 0:
                            showLoading();
                            loadPackages(selectedCategory);
                            LoadingDialog loadingDialog = new LoadingDialog(MatterShopActivity.this, 1);
                            loadingDialog.show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            }, 2000);
                            UserPrefs.refreshUser(MatterShopActivity.this);
                            observeUserState();
                            // DressUpSettings.load is called again before each setter, so each
                            // flag is set on freshly loaded settings.
                            DressUpSettings.load(MatterShopActivity.this);
                            DressUpSettings.setPendingPay(true);
                            DressUpSettings.load(MatterShopActivity.this);
                            DressUpSettings.setRefresh(true);
                            // For categories other than type "2", a popup from ActivityHelper is
                            // shown after 500 ms and "payStateNotify" is saved as true in
                            // preferences; grid categories skip both.
                            if (!"2".equals(selectedCategoryType)) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityHelper.showPopup(MatterShopActivity.this, new ActivityHelper.PopupCallback() {
                                            @Override
                                            public void onDone() {

                                            }
                                        });
                                    }
                                }, 500);
                                PrefsUtil.putBoolean(MatterShopActivity.this, "payStateNotify", true);
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public final void onDismiss() {
                    // When the shop was opened from "main", the dress-up entry stays hidden as
                    // initData set it.
                    if (!"main".equals(fromPage)) {
                        dressUpEntryButton.setVisibility(CoinBalance.isEnabled(MatterShopActivity.this) ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public final void onReload() {
                    // Reloads categories, and the category response then selects
                    // selectedCategoryIndex again.
                    loadCategories();

                }
            };
        }

    }


    /**
     * The grid package last tapped for an unlock; resetSelection clears it to null when the
     * category changes.
     */
    private MatterPackageInfo.MatterPkgDataInfo selectedPackage;
    String selectedCategoryType;
    MatterPkgCategoryInfo.MatterPkgCatDataInfo selectedCategory;

    /**
     * Reads the launch extras, wires the click listeners and starts the loading animation, then
     * requests the banner. The banner request is signed with the app id, a timestamp and the app
     * secret, and it carries a bearer token when the user has one.
     */
    @Override
    protected final void initData() {
        userStateMonitor = new ChallengeApi(this);
        fromPage = getIntent().getStringExtra(EXTRA_FROM);
        pendingCategoryId = getIntent().getStringExtra(EXTRA_CAT_ID);
        pendingPackageId = getIntent().getStringExtra(EXTRA_PKG_ID);
        // Opened from "main", the screen hides both the personal library button and the dress-up
        // entry.
        if ("main".equals(fromPage)) {
            personLibraryButton.setVisibility(View.GONE);
            dressUpEntryButton.setVisibility(View.GONE);
        }
        mainHandler = new Handler();
        // The close button always returns "categoryId" "2" to the caller, unlike an item tap,
        // which returns the package's own category.
        closeShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultData = new Intent();
                resultData.putExtra("categoryId", "2");
                setResult(RESULT_OK, resultData);
                onBackPressed();
            }
        });
        qqShareButton.setOnClickListener(this);
        qzoneShareButton.setOnClickListener(this);
        wechatShareButton.setOnClickListener(this);
        wechatCircleShareButton.setOnClickListener(this);
        weiboShareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        personLibraryButton.setOnClickListener(this);
        // The loading animation starts here; showLoading and hideLoading restart and stop it
        // later.
        LoadingAnimator.startAnimation(loadingImage, R.drawable.aa);
        EventTracker.track(this, "pro_info_show", "素材商店");
        EventLogger.log(this, "pro_info_show", "素材商店");


        AdBannerRequest adBannerRequest = new AdBannerRequest(this);
        // Failures are ignored, and any parse exception also leaves the banner hidden.
        ResponseCallback adBannerRequestCallback = new ResponseCallback() {
            @Override
            public final void onSuccess(Object result) {
                    Gson jsonParser = new Gson();
                    try {
                        AdBannerResult adBannerResult = jsonParser.fromJson((String) result, AdBannerResult.class);
                        // The banner is wired only when the response has data and a banner with an
                        // id; otherwise it stays GONE.
                        if (adBannerResult != null && adBannerResult.getData()!=null){
                            final AdBannerResult.AdBanner banner = adBannerResult.getData().getBanner();
                            if (banner != null&&banner.getBannerId()!=null) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
                                // Full screen width at a 64:10 ratio, with integer division. For
                                // example, a width of 1080 gives 10800 / 64 = 168 px high.
                                layoutParams.width = screenWidth;
                                layoutParams.height = screenWidth * 10 / 64;
                                bannerView.setLayoutParams(layoutParams);
                                // Logs event "681" with the banner id once the banner is loaded,
                                // and event "682" when it is tapped.
                                EventLogger.log("681", banner.getBannerId());
                                Glide.with(MatterShopActivity.this)
                                        .load(banner.getImage())
                                        .centerCrop()
                                        .into(bannerView);
                                // The banner keeps final references to its jump type and content,
                                // so a tap follows the banner that was loaded.
                                bannerView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        EventLogger.log("682", banner.getBannerId());
                                        handleBannerJump(banner.getJumpType(), banner.getJumpContent());
                                    }
                                });
                            }else {
                                bannerView.setVisibility(View.GONE);
                            }
                        }else {
                            bannerView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }

            }

            @Override
            public final void onFailure(Exception e) {
            }
        };
        String bannerUrl = ApiClient.baseUrl + "dressupgirl/mp/getBanner.php";
        Map<String, String> headers = new HashMap<>();
        // The Authorization header is added only when UserPrefs returns a token other than "".
        if (!"".equals(UserPrefs.getToken(adBannerRequest.context))) {
            headers.put("Authorization", "Bearer " + UserPrefs.getToken(adBannerRequest.context));
        }
        // The sign covers appId + ts + appSecret in that order, so the timestamp sent as "ts" must
        // be the same one used in the sign.
        String timestamp = TimeUtils.currentTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("ts", timestamp);
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtils.sign(ApiClient.appId + timestamp + ApiClient.appSecret));
        ApiClient.addCommonParams(params);
        // This overload sends the headers map; the category request in loadCategories calls post
        // without one.
        ApiClient.post(bannerUrl, headers, params, adBannerRequestCallback);
    }

    /**
     * 拉取指定分类下的素材包列表
     */
    private void loadPackages(MatterPkgCategoryInfo.MatterPkgCatDataInfo catInfo) {
        // When offline, the method only shows a toast and sends no request, so nothing here hides
        // an overlay that a caller has shown.
        if (!PrettyGirlsApplication.isNetworkConnected()) {
            Toast.makeText(this, getResources().getString(R.string.bw), Toast.LENGTH_SHORT).show();
        } else {
            String categoryId = catInfo.getCategoryId();
            RequestHelper packageRequest = new RequestHelper(this);
            // A new RequestHelper and a new PackageListCallback are made for every call;
            // buildParams receives the category id of the category passed in.
            packageRequest.callback = new PackageListCallback();
            String url = ApiClient.baseUrl + "dressupgirl/mp/getPackageList.php";
            Map<String, String> headers = new HashMap<>();
            if (!"".equals(UserPrefs.getToken(packageRequest.context))) {
                headers.put("Authorization", "Bearer " + UserPrefs.getToken(packageRequest.context));
            }
            // The packages request sends the same bearer header as the banner request when a token
            // exists.
            ApiClient.post(url, headers, packageRequest.buildParams(categoryId), packageRequest.callback);
        }
    }

    /**
     * Forgets the package picked for a share or a purchase when the category changes; with
     * clearLists the old category's packages are also cleared until the new ones arrive.
     */
    private void resetSelection(boolean clearLists) {
        selectedPackageIndex = -1;
        pendingPurchaseIndex = -1;
        selectedPackage = null;
        if (clearLists) {
            // The null data clears both adapters, so the old category's items cannot be tapped
            // while the new request is in flight.
            dressPackageAdapter.setData(null, true);
            packageAdapter.setData(null, true);
        }
    }

    /**
     * Redraws both package views, so unlock states read from DressUpSettings are current.
     */
    private void refreshPage() {
        // Loads the settings before notifying, so the rebind reads the current settings.
        DressUpSettings.load(this);
        dressPackageAdapter.notifyDataSetChanged();
        packageAdapter.notifyDataSetChanged();
    }

    /**
     * Registers a new callback each time it runs; the callback re-applies the CoinBalance
     * visibility rule to the dress-up entry unless the shop was opened from "main".
     */
    private void observeUserState() {
        userStateMonitor.register(new ChallengeApi.Callback() {
            @Override
            public final void onStateChanged() {
                if (!"main".equals(fromPage)) {
                    dressUpEntryButton.setVisibility(CoinBalance.isEnabled(MatterShopActivity.this) ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * 处理Banner点击跳转
     */
    private void handleBannerJump(String jumpType, String jumpContent) {
        // A null or unknown jump type does nothing. Types "2", "3" and "7" finish this screen
        // first and then open NavigationActivity with a page key, so the shop is not left under
        // it.
        if (jumpType != null) {
            switch (jumpType) {
                // Selects the first category whose id equals jumpContent; nothing happens if the
                // category list has not loaded yet or no id matches.
                case "1":
                    if (categoryList != null) {
                        for (int i = 0; i < categoryList.size(); i++) {
                            if (!TextUtils.isEmpty(jumpContent) && jumpContent.equals(categoryList.get(i).getCategoryId())
                                    && categoryAdapter != null) {
                                categoryAdapter.select(i);
                                break;
                            }
                        }
                    }
                    break;
                case "2":
                    finish();
                    NavigationActivity.launch(this, "h5BackClothes");
                    break;
                case "3":
                    finish();
                    NavigationActivity.launch(this, "userBackFindChallenge");
                    break;
                case "4":
                    // Opens the lottery screen without closing the shop.
                    LotteryActivity.launch(this);
                    break;
                case "5":
                    // Type "5" opens jumpContent in the in-app WebActivity and type "6" hands it
                    // to the system with ACTION_VIEW; both skip an empty jumpContent.
                    if (!TextUtils.isEmpty(jumpContent)) {
                        WebActivity.open(this, jumpContent);
                    }
                    break;
                case "6":
                    if (!TextUtils.isEmpty(jumpContent)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jumpContent)));
                    }
                    break;
                case "7":
                    finish();
                    NavigationActivity.launch(this, "h5BackHot");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Parses the category response, resolves the pending category id to an index, and then applies
     * the list and the selection on the main handler.
     */
    final class CategoryListCallback extends ResponseCallback {
        @Override
        public final void onCancel(int status) {
        }

        @Override
        public final void onFailure(Exception e) {
            // A failed request only removes the loading overlay; the old categories stay on
            // screen.
            MatterShopActivity.this.hideLoading();
        }

        @Override
        public final void onSuccess(Object data) {
            String raw = (String) data;
            // The overlay is hidden before parsing, so it also goes away when the body is null or
            // fails to parse.
            hideLoading();
            try {
                if (raw != null) {
                    Gson jsonParser = new Gson();
                    MatterPkgCategoryInfo catinfo = jsonParser.fromJson(raw, MatterPkgCategoryInfo.class);
                    // categoryList is replaced only after parsing succeeds; a parse exception
                    // leaves the previous list and selection in place.
                    categoryList = catinfo.getData();
                    if (categoryList != null) {
                        for (int i = 0; i < categoryList.size(); i++) {
                            // Once a match sets pendingCategoryId to "", no later item can match,
                            // so the first matching category wins. If nothing matches,
                            // selectedCategoryIndex keeps its old value, which is 0 on the first
                            // load.
                            if (!TextUtils.isEmpty(pendingCategoryId)) {
                                if (pendingCategoryId.equals(categoryList.get(i).getCategoryId())) {
                                    selectedCategoryIndex = i;
                                    pendingCategoryId = "";
                                }
                            }
                        }
                        // Applied after 200 ms on mainHandler, whose callbacks onDestroy removes,
                        // so a destroyed screen does not get these updates.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // setData runs before select, so the index refers to the new list.
                                // For example, a pending id found at position 2 selects the third
                                // category.
                                categoryAdapter.setData(categoryList, true);
                                categoryAdapter.select(selectedCategoryIndex);
                            }
                        }, 200L);
                    }

                }
            } catch (Exception e) {
            }
        }

        @Override
        public final void onStart(Request task, int percent) {
        }
    }

    /**
     * Parses the package response, finds the pending package's position, and then fills the grid
     * or the list after 200 ms.
     */
    final class PackageListCallback extends ResponseCallback {
        @Override
        public final void onCancel(int status) {
        }

        @Override
        public final void onFailure(Exception e) {
            hideLoading();
        }

        @Override
        public final void onStart(Request task, int percent) {
        }

        @Override
        public final void onSuccess(Object data) {
            String raw = (String) data;
            hideLoading();
            try {
                if (raw != null) {
                    Gson jsonParser = new Gson();
                    MatterPackageInfo packageInfo = jsonParser.fromJson(raw, MatterPackageInfo.class);
                    // Stored in a field so the delayed runnable and later taps use the same list.
                    packageList = packageInfo.getData();
                    if (packageList != null) {
                        // Defaults to 0, so without a pending package id, or without a match, the
                        // view scrolls to the top.
                        int foundIdx = 0;
                        for (int i = 0; i < packageList.size(); i++) {
                            // A match sets pendingPackageId to "", so only the first matching
                            // package is used. For example, a pending id at index 3 scrolls to
                            // position 3, and the next reload scrolls to 0 again.
                            if (!TextUtils.isEmpty(pendingPackageId)) {
                                if (pendingPackageId.equals(packageList.get(i).getPackageId())) {
                                    foundIdx = i;
                                    pendingPackageId = "";

                                }
                            }
                        }
                        // Copied into a final local so the anonymous runnable can capture it.
                        final int finalFoundIdx = foundIdx;
                        // The target view is chosen by the category type current when the response
                        // arrives. Only the grid branch makes the banner visible.
                        if ("2".equals(selectedCategoryType)){
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // refreshPage runs before setData, so the new list is bound
                                    // after the settings are loaded.
                                    refreshPage();
                                    packageAdapter.setData(packageList, true);
                                    skuRecycler.scrollToPosition(finalFoundIdx);
                                    bannerView.setVisibility(View.VISIBLE);
                                }
                            }, 200L);
                        }else {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshPage();
                                    dressPackageAdapter.setData(packageList, true);
                                    packageRecycler.scrollToPosition(finalFoundIdx);
                                }
                            }, 200L);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    List<MatterPackageInfo.MatterPkgDataInfo> packageList;
    /**
     * Handles the share popup's close button, the personal library button and the five share
     * buttons. Each share tracks its platform and sends the same kind of web link with
     * platform-specific title and description strings.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The slide-out starts and the view is set GONE at once, which is also what unblocks
            // onBackPressed.
            case R.id.c0:
                popupLayout.startAnimation(slideOutAnimation);
                popupLayout.setVisibility(View.GONE);
                break;
            // Opened from "navigation_user", going back returns to that page, and any other origin
            // opens UserDressCenterActivity. Either way the dress-up entry is hidden first.
            case R.id.mu://个人素材库
                dressUpEntryButton.setVisibility(View.GONE);
                EventTracker.track(this,"person_library_from","从首页-素材商店");
                if ("navigation_user".equals(fromPage)){
                    onBackPressed();
                }else {
                    UserDressCenterActivity.start(this);
                }
                break;
            case R.id.h5://微信朋友圈分享事件
                EventTracker.track(this, "store_download_share_click", "朋友圈");
                String title = getResources().getString(R.string.cy);
                String desc = getResources().getString(R.string.cs);
                // Every share reports to shareListener, whose success path performs the
                // share-to-unlock.
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(buildShareMedia(title, desc))
                        .setCallback(shareListener)
                        .share();
                break;
            case R.id.h6://QQ分享事件
                EventTracker.track(this, "store_download_share_click", "QQ");
                title = getResources().getString(R.string.cz);
                desc = getResources().getString(R.string.ct);
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(buildShareMedia(title, desc))
                        .setCallback(shareListener)
                        .share();
                break;
            case R.id.h7://微信分享事件
                EventTracker.track(this, "store_download_share_click", "微信");
                title = getResources().getString(R.string.d2);
                desc = getResources().getString(R.string.cw);
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(buildShareMedia(title, desc))
                        .setCallback(shareListener)
                        .share();
                break;
            case R.id.h8://微博分享事件
                EventTracker.track(this, "store_download_share_click", "微博");
                title = getResources().getString(R.string.d1);
                desc = getResources().getString(R.string.cv);
                // Only the Weibo share adds a text body on top of the web link.
                String sharetext = getResources().getString(R.string.cx);
                new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
                        .withMedia(buildShareMedia(title, desc))
                        .withText(sharetext)
                        .setCallback(shareListener)
                        .share();
                break;
            case R.id.h9://QQZone分享事件
                EventTracker.track(this, "store_download_share_click", "QQ空间");
                title = getResources().getString(R.string.d0);
                desc = getResources().getString(R.string.cu);
                new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE)
                        .withMedia(buildShareMedia(title, desc))
                        .setCallback(shareListener)
                        .share();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the shared link from CommConfig.APP_SHARE_URL with the given title and description,
     * and a thumbnail made from this activity as its only argument.
     */
    private UMWeb buildShareMedia(String title, String desc) {
        UMWeb web = new UMWeb(CommConfig.APP_SHARE_URL);
        web.setTitle(title);
        web.setDescription(desc);
        web.setThumb(new UMImage(this));
        return web;
    }

    //umeng获取分享结果回调
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public final void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public final void onResult(SHARE_MEDIA share_media) {
            // A successful share is the unlock path. It shows a LoadingDialog of type 2 for 2000
            // ms, refreshes the user, closes the popup, and then unlocks the chosen package in
            // whichever view matches the category type. Any exception ends the handler quietly.
            try {
                EventTracker.track(MatterShopActivity.this, "store_download_share_result", "成功");
                LoadingDialog loadingDialog = new LoadingDialog(MatterShopActivity.this, 2);
                loadingDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                }, 2000);
                UserPrefs.refreshUser(MatterShopActivity.this);
                // The null checks guard against a share result that arrives before onCreate has
                // loaded the animations.
                if (popupLayout != null && slideOutAnimation != null) {
                    popupLayout.startAnimation(slideOutAnimation);
                    popupLayout.setVisibility(View.GONE);
                }
                // List categories unlock by selectedPackageIndex, and grid categories unlock by
                // selectedPackage's id.
                if (!"2".equals(selectedCategoryType)) {
                    if (dressPackageAdapter != null) {
                        DressPackageAdapter adapter = dressPackageAdapter;
                        int position = selectedPackageIndex;
                        // The index must lie inside the adapter's items. For example, with 5
                        // items, index 4 is unlocked, while -1 after a category change or 5 is
                        // skipped.
                        if (position >= 0 && position <= adapter.items.size() - 1 && adapter.items.size() != 0) {
                            DressUpSettings.load(adapter.context);
                            DressUpSettings.setPendingPay(true);
                            adapter.selectPackage(((MatterPackageInfo.MatterPkgDataInfo) adapter.getItem(position)).getPackageId());
                        }
                    }
                } else {
                    if (packageAdapter != null) {
                        packageAdapter.selectPackage(selectedPackage.getPackageId());
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public final void onError(SHARE_MEDIA share_media, final Throwable throwable) {
            try {
                EventTracker.track(MatterShopActivity.this, "store_download_share_result", "失败");
                // The toast text is the platform value followed by a string resource; failure and
                // cancel use different resources.
                Toast.makeText(MatterShopActivity.this, share_media + getResources().getString(R.string.dc), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {

            }
        }

        @Override
        public final void onCancel(SHARE_MEDIA share_media) {
            try {
                EventTracker.track(MatterShopActivity.this, "store_download_share_result", "取消");
                Toast.makeText(MatterShopActivity.this, share_media + getResources().getString(R.string.db), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Passes every activity result to UMShareAPI first, then handles result code 999, which asks
     * for a category selection by the "catId" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 999:
                if (data != null) {
                    String catId = data.getStringExtra("catId");
                    if (categoryList != null) {
                        // The loop does not stop early, so the last matching category wins. With
                        // no match, or an empty catId, the current index is selected again.
                        for (int i = 0; i < categoryList.size(); i++) {
                            if (!TextUtils.isEmpty(catId)) {
                                if (catId.equals(categoryList.get(i).getCategoryId())) {
                                    selectedCategoryIndex = i;
                                }
                            }
                        }
                        // select is called only when categoryList has been loaded; a 999 result
                        // that arrives earlier is dropped.
                        if (categoryAdapter != null) {
                            categoryAdapter.select(selectedCategoryIndex);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the share popup is visible or the payment dialog is showing.
        // This also blocks the item-tap and close-button paths, which close the screen through
        // onBackPressed.
        if (popupLayout.getVisibility() == View.VISIBLE || (payFragment != null && payFragment.showing)) {
            return;
        }
        // The exit animation is set before the default back handling closes the screen.
        setExitAnimation(true, 2);
        super.onBackPressed();
    }

    /**
     * Shows the full-screen loading layer and restarts its frame animation; every request callback
     * calls hideLoading.
     */
    public final void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        LoadingAnimator.startAnimation(loadingImage);
    }

    /**
     * The animation stops before the layer is hidden.
     */
    public final void hideLoading() {
        LoadingAnimator.stopAnimation(loadingImage);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Categories reload on every resume, and the response selects selectedCategoryIndex again,
     * which reloads that category's packages when the screen comes back from another activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLoading();
        loadCategories();
    }



    final void loadCategories() {
        // When offline, the overlay that onResume showed is hidden right away, because no callback
        // will run to hide it.
        if (!PrettyGirlsApplication.isNetworkConnected()){
            Toast.makeText(this,getResources().getString(R.string.bw), Toast.LENGTH_SHORT).show();
            hideLoading();
            return;
        }
        RequestHelper categoryRequest = new RequestHelper(this);
        categoryRequest.callback = new CategoryListCallback();
        // A new CategoryListCallback is made for each request, and the params are built with a
        // null category id.
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/getPackageCategory.php", categoryRequest.buildParams(null), categoryRequest.callback);
    }

    /**
     * Removing the handler's callbacks drops any pending 200 ms list updates. The static instance
     * is cleared and the share API's resources are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
        UMShareAPI.get(this).release();
    }
}
