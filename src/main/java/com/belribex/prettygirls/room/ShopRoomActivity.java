/*
 * Runs the furniture shop screen, where a horizontal row of category tabs drives a package list
 * below it. A category of type "2" shows packages in a 3-column grid, and any other type shows
 * them in a vertical scene list. Categories reload on every resume, and selecting a tab requests
 * that category's packages; each response is applied to the adapters after a 200 ms delay. A
 * package is used, unlocked by sharing or paid for through PayDialog, and both adapters and the
 * dialog callbacks read and write the same selection fields. After a payment succeeds, the list
 * and user info are refreshed and a share dialog for the bought package opens.
 */
package com.belribex.prettygirls.room;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.prettygirls.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.belribex.binding.PayDialog;
import com.belribex.commons.app.AppSettingsUtil;
import com.belribex.commons.app.PermissionRequest;
import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.diamond.DiamondManager;
import com.belribex.prettygirls.diamond.DiamondShopActivity;
import com.belribex.prettygirls.dialog.PermissionDialog;
import com.belribex.prettygirls.dialog.ShareDialog;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.entity.ShareConfig;
import com.belribex.prettygirls.util.ActivityUtils;
import com.belribex.prettygirls.util.AppState;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.EventLogger;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.util.GridSpaceDecoration;
import com.belribex.prettygirls.util.NumberFormatter;
import com.belribex.prettygirls.util.PrefsUtil;
import com.belribex.prettygirls.util.RecyclerUtils;
import com.belribex.prettygirls.util.SpaceItemDecoration;
import com.belribex.prettygirls.util.StatusBarHelper;
import com.belribex.prettygirls.room.adapter.RoomCategoryAdapter;
import com.belribex.prettygirls.room.adapter.RoomSceneAdapter;
import com.belribex.prettygirls.room.adapter.RoomSkuAdapter;
import com.belribex.prettygirls.room.entity.RoomCatInfo;
import com.belribex.prettygirls.room.bean.RoomPackageItem;
import com.belribex.prettygirls.room.request.RoomRequest;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 家具商店
 */

public class ShopRoomActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the newest instance in onCreate and cleared to null in onDestroy.
     */
    public static ShopRoomActivity instance;
    /**
     * Intent extra keys that start writes and initData reads; startForResult writes only the
     * EXTRA_FROM key, so the category and package extras are null on that path.
     */
    public static String EXTRA_FROM = "intentRoomFrom";
    public static String EXTRA_CAT_ID = "intentRoomCatId";
    public static String EXTRA_PKG_ID = "intentRoomPkgId";
    private ImageView backButton;
    private ImageView shareQqButton;
    private ImageView shareQzoneButton;
    private ImageView shareWeixinButton;
    private ImageView shareCircleButton;
    private ImageView shareWeiboButton;
    private ConstraintLayout sharePanel;
    private ConstraintLayout footerLayout;
    private ImageView closePanelButton;
    private TextView diamondCountView;
    private LinearLayout diamondLayout;
    private RecyclerView sceneRecycler;
    private RecyclerView categoryRecycler;
    private RecyclerView skuRecycler;
    private View skuPlaceholder;
    private RoomSkuAdapter skuAdapter;
    private GridLayoutManager skuLayoutManager;
    private GridSpaceDecoration gridDecoration;
    private RoomSceneAdapter sceneAdapter;
    private RoomCategoryAdapter categoryAdapter;
    private PayDialog payDialog;
    private List<RoomCatInfo> categoryList;
    private List<RoomPackageItem> packageList;
    private Handler handler;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Consumed once: when a loaded package matches it, it is set to "", so later reloads of the
     * same category no longer jump to it.
     */
    private String initialPackageId;  // 启动时传入的packageId
    /**
     * Consumed the same way as initialPackageId once a loaded category matches it.
     */
    private String initialCategoryId;  // 启动时传入的分类ID
    private String roomFrom;
    /**
     * Set by the share, pay, select and unlock handlers; the next package load scrolls to the
     * matching item and then clears it to "".
     */
    private String selectedPackageId;
    /**
     * Last scene-list package that was tapped for share, pay or select; after a payment its
     * dressup thumbnails feed the share dialog.
     */
    private RoomPackageItem selectedItem;
    /**
     * Compared against "2" to choose between the grid path and the scene-list path in loading,
     * sharing and payment handling.
     */
    private String selectedCategoryType;  // 选中的分类type
    private RoomCatInfo selectedCategory;  // 选中的分类
    /**
     * Last grid package passed to onUnlockClick; grid-category payment and direct-share results
     * act on it.
     */
    private RoomPackageItem skuItem;

    /**
     * Stays -1 until a scene item is shared or selected; direct share success passes it to
     * sceneAdapter.selectItem.
     */
    private int selectedPosition = -1;
    /**
     * Defaults to the first tab; loadCategories overwrites it only when the initial category id
     * matches, so a reload after resume reselects the last chosen tab.
     */
    private int selectedCategoryPosition = 0;
    /**
     * True for shares started from the share panel buttons and false for shares from the
     * post-payment ShareDialog; shareListener.onResult treats only a true value as an unlock.
     */
    private boolean isDirectShare = false; // 是否直接分享
    /**
     * Makes the two "cost show" events fire only after the first successfully parsed package list
     * of this activity instance.
     */
    private boolean payStateNotified = false;
    /**
     * Number of full-width rows currently laid out in the grid; the grid decoration is rebuilt
     * whenever this count changes.
     */
    private int fullRowCount = 0;

    // 分享结果回调
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA media) {
        }

        @Override
        public void onResult(SHARE_MEDIA media) {
            // A direct share counts as an unlock. It hides the panel, and then either selects the
            // scene item at selectedPosition and sets the payStateNotify preference, or, for grid
            // categories, selects skuItem's package. A share from the post-payment dialog only
            // records a tracking event.
            try {
                if (isDirectShare) {
                    EventTracker.track(ShopRoomActivity.this, "furniture_store_share_success", shareChannel);
                    if (sharePanel != null && hideAnimation != null) {
                        sharePanel.startAnimation(hideAnimation);
                        sharePanel.setVisibility(View.GONE);
                    }
                    if (!"2".equals(selectedCategoryType)) {
                        if (sceneAdapter != null) {
                            sceneAdapter.selectItem(selectedPosition);
                        }
                        PrefsUtil.putBoolean(ShopRoomActivity.this, "payStateNotify", true);
                    } else {
                        if (skuAdapter != null) {
                            skuAdapter.selectPackage(skuItem.getPackageId());
                        }
                    }
                } else {
                    EventTracker.track(ShopRoomActivity.this, "unlock_success_share_success", shareChannel);
                }
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable throwable) {
            try {
                // The toast text is the platform enum's string form followed by a string resource.
                Toast.makeText(ShopRoomActivity.this, media + getResources().getString(R.string.ol), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
            try {
                Toast.makeText(ShopRoomActivity.this, media + getResources().getString(R.string.ok), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // ignore
            }
        }
    };
    /**
     * Keeps the diamond badge in step with DiamondManager; it is registered in initData and
     * removed in onDestroy.
     */
    private DiamondManager.DiamondListener diamondListener = new DiamondManager.DiamondListener() {
        @Override
        public void onDiamondChanged() {
            diamondCountView.setText(NumberFormatter.format(DiamondManager.getInstance().getDiamonds()));
        }
    };
    /**
     * Set just before each share starts and sent as the value of the share success events.
     */
    private String shareChannel;  // 分享渠道

    /**
     * Passes the origin, category and package ids as extras and replaces the default window
     * transition with two custom animations.
     */
    public static void start(Activity context, String from, String categoryId, String packageId) {
        Intent starter = new Intent(context, ShopRoomActivity.class);
        starter.putExtra(EXTRA_FROM, from);
        starter.putExtra(EXTRA_CAT_ID, categoryId);
        starter.putExtra(EXTRA_PKG_ID, packageId);
        context.startActivity(starter);
        context.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    /**
     * Launches with request code 25 and only the origin extra, so the screen opens on the first
     * category with no package preselected.
     */
    public static void startForResult(Activity context, String from) {
        Intent starter = new Intent(context, ShopRoomActivity.class);
        starter.putExtra(EXTRA_FROM, from);
        context.startActivityForResult(starter, 25);
        context.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setColor(this, getResources().getColor(R.color.eq));
        ActivityUtils.setStatusBarStyle(this, 5);
        setContentView(R.layout.ar);
        instance = this;

        // Whether or not the flag was set, the preference ends up false after this.
        if (PrefsUtil.getBoolean(this, "roomPackageNewSwitch")) {
            PrefsUtil.putBoolean(this, "roomPackageNewSwitch", false);
        }

        initViews();
        initData();
    }

    /**
     * Finds views, styles the badge and footer, creates the pay dialog, and wires the three
     * RecyclerViews with their adapters and listeners; the adapter listeners depend on payDialog
     * and sharePanel already being set.
     */
    protected void initViews() {
        backButton = findViewById(R.id.b2);
        shareQqButton = findViewById(R.id.w7);
        shareQzoneButton = findViewById(R.id.w_);
        shareWeixinButton = findViewById(R.id.w8);
        shareCircleButton = findViewById(R.id.w6);
        shareWeiboButton = findViewById(R.id.w9);
        sharePanel = findViewById(R.id.df);
        footerLayout = findViewById(R.id.dg);
        closePanelButton = findViewById(R.id.du);
        skuPlaceholder = findViewById(R.id.h0);
        skuPlaceholder.setVisibility(View.GONE);
        diamondLayout = findViewById(R.id.s7);
        diamondCountView = findViewById(R.id.a5b);

        // Diamond badge background: white fill, radius 18 and a 2-unit pink stroke, with the
        // context passed in for unit conversion.
        ShapeBuilder.builder()
                .solid(Color.WHITE)
                .radius(this, 18.0F)
                .stroke(this, 2.0F, 0xffffabcc)
                .applyTo(diamondLayout);
        ShapeBuilder builder = ShapeBuilder.builder().solid("#ffffff");
        // The radius is written straight to the field as 20, while the stroke width is first
        // converted from 8 dp to pixels.
        builder.radius = 20.0F;
        builder.stroke(DensityUtil.dp2px(this, 8.0F), "#ffb0cf").applyTo(footerLayout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With force false, edit mode first sets result 145 with an empty intent before
                // leaving.
                finishWithResult(false);
            }
        });

        // Must run before any adapter listener can fire, because the pay handlers call
        // payDialog.pay directly.
        initPayDialog();

        sceneRecycler = findViewById(R.id.y9);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        sceneRecycler.setLayoutManager(layoutManager);
        sceneRecycler.setHasFixedSize(true);
        // With no item animator, the bulk setData refreshes and the selection changes apply
        // without animation.
        sceneRecycler.setItemAnimator(null);
        int space = DensityUtil.dp2px(this, getResources().getInteger(R.integer.v));
        // The scene list uses the same space taken from an integer resource on all four sides.
        sceneRecycler.addItemDecoration(new SpaceItemDecoration(space, space, space, space, 0, 0, 0, 0));
        sceneAdapter = new RoomSceneAdapter(this);
        sceneRecycler.setAdapter(sceneAdapter);
        sceneAdapter.listener = new RoomSceneAdapter.SceneAdapterListener() {
            @Override
            public void onUseClick(RoomPackageItem item) {
                // Ignores the tap unless at least one dressup item exists and the first one has a
                // non-null dressup id.
                if (item.getDressupJson() == null || item.getDressupJson().size() == 0 || item.getDressupJson().get(0) == null || item.getDressupJson().get(0).getDressupId() == null) {
                    return;
                }
                EventTracker.track(ShopRoomActivity.this, "room_from", "从家具商店");
                // In edit mode, the whole dressup list is returned as JSON under result code 145;
                // otherwise the same JSON opens EditRoomActivity and this screen stays open.
                if ("edit".equals(roomFrom)) {
                    Intent intent = new Intent();
                    intent.putExtra("intentThemeRoomDress", new Gson().toJson(item.getDressupJson()));
                    setResult(145, intent);
                    // force is true so that finishWithResult does not replace the intent that was
                    // just set with an empty one.
                    finishWithResult(true);
                } else {
                    EditRoomActivity.startWithDressIdList(ShopRoomActivity.this, new Gson().toJson(item.getDressupJson()));
                }
            }

            @Override
            public void onShareClick(int position, RoomPackageItem item) {
                if (!PrettyGirlsApplication.isNetworkConnected()) {
                    Toast.makeText(ShopRoomActivity.this, getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Clears any running hide animation before the panel is shown and animated in.
                sharePanel.clearAnimation();
                selectedPackageId = item.getPackageId();
                sharePanel.setVisibility(View.VISIBLE);
                sharePanel.startAnimation(showAnimation);
                // Remembered so that shareListener.onResult can select this exact item once the
                // share succeeds.
                selectedPosition = position;
                selectedItem = item;
            }

            @Override
            public void onPayClick(RoomPackageItem item) {
                if (!PrettyGirlsApplication.isNetworkConnected()) {
                    Toast.makeText(ShopRoomActivity.this, getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                    return;
                }
                selectedItem = item;
                selectedPackageId = item.getPackageId();
                // Both branches open the same dialog. Only the non-diamond path sets
                // AppState.pendingAction to 6, and onPayResult acts only on that value. So a regular
                // payment result is handled only after this branch ran.
                if ("1".equals(item.getIsSupportDiamond())) {
                    payDialog.pay(item.getName(), item.getProductId(), item.getDiamondPrice(), "从家具商店");
                } else {
                    AppState.pendingAction = 6;
                    payDialog.pay(item.getName(), item.getProductId(), item.getDiamondPrice(), "从家具商店");
                }
            }

            @Override
            public void onItemSelected(int position, RoomPackageItem item) {
                selectedPosition = position;
                selectedItem = item;
                selectedPackageId = item.getPackageId();
            }

            // Reloads the current category, offers a share dialog with all dressup thumbnails of
            // selectedItem, refreshes user info and sets the payStateNotify preference.
            @Override
            public void onPaySuccess() {

                // 刷新列表
                loadRoomPackages(selectedCategory);

                // 分享
                if (selectedItem != null && selectedItem.getDressupJson() != null && selectedItem.getDressupJson().size() > 0) {
                    List<String> list = new ArrayList<>();
                    for (RoomPackageItem.DressupItem item : selectedItem.getDressupJson()) {
                        list.add(item.getThumb());
                    }
                    showShareDialog(list, selectedItem.getPackageId());
                }

                // 刷新用户信息
                refreshUserInfo();

                // 更新状态
                PrefsUtil.putBoolean(ShopRoomActivity.this, "payStateNotify", true);
            }

            @Override
            public void onPayFailed() {
                Toast.makeText(ShopRoomActivity.this
                        , getResources().getString(R.string.kc)
                        , Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        };

        categoryRecycler = findViewById(R.id.y4);
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryRecycler.setHasFixedSize(true);
        RecyclerView.ItemAnimator itemAnimator = categoryRecycler.getItemAnimator();
        // Turning off change animations stops notifyItemChanged from cross-fading the tabs when
        // the selection moves.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        int categorySpace = DensityUtil.dp2px(this, getResources().getInteger(R.integer.w));
        // Tabs get horizontal spacing only, with zero top and bottom space.
        categoryRecycler.addItemDecoration(new SpaceItemDecoration(categorySpace, 0, categorySpace, 0));
        categoryAdapter = new RoomCategoryAdapter(this);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.listener = new RoomCategoryAdapter.CategoryAdapterListener() {
            // Scrolls the chosen tab to 100 dp from the start, resets whichever list is visible,
            // and records the category. It then switches between grid and scene list, empties both
            // adapters and requests the category's packages.
            @Override
            public void onCategorySelected(int position, RoomCatInfo item) {
                RecyclerUtils.scrollToPositionWithOffset(categoryRecycler, position, DensityUtil.dp2px(ShopRoomActivity.this, 100.0F));
                if (sceneAdapter != null && sceneRecycler.getVisibility() == View.VISIBLE) {
                    sceneAdapter.reset();
                }
                if (skuAdapter != null && skuRecycler.getVisibility() == View.VISIBLE) {
                    skuAdapter.reset();
                }

                selectedCategoryPosition = position;
                selectedCategoryType = item.getType();
                selectedCategory = item;
                showLoading(true);

                // Type "2" shows the grid and its placeholder. Other types hide the grid and set
                // the placeholder INVISIBLE, so it keeps its layout space.
                if (item.getType().equals("2")) {
                    skuRecycler.setVisibility(View.VISIBLE);
                    skuPlaceholder.setVisibility(View.VISIBLE);
                    sceneRecycler.setVisibility(View.GONE);
                } else {
                    skuRecycler.setVisibility(View.GONE);
                    skuPlaceholder.setVisibility(View.INVISIBLE);
                    sceneRecycler.setVisibility(View.VISIBLE);
                }

                // packageList is null until the first package response, so the first selection
                // skips this. Later selections clear the previous list in place and hand the empty
                // list to both adapters before the new request.
                if (packageList != null) {
                    packageList.clear();
                    sceneAdapter.setData(packageList, true);
                    skuAdapter.setData(packageList, true);
                }
                loadRoomPackages(item);
            }
        };

        {
            skuRecycler = findViewById(R.id.yf);
            // Three columns per row; items that must fill a row get span 3 from the span lookup
            // set after data loads.
            skuLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            skuRecycler.setLayoutManager(skuLayoutManager);

            skuAdapter = new RoomSkuAdapter(this);
            // fullRowCount is still 0 here. It is rebuilt with the real full-row count once data
            // arrives.
            gridDecoration = new GridSpaceDecoration(this, fullRowCount);
            skuRecycler.addItemDecoration(gridDecoration);
            skuRecycler.setAdapter(skuAdapter);
            // The placeholder shows only when the grid is visible, and otherwise stays INVISIBLE.
            skuPlaceholder.setVisibility(skuRecycler.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
            skuAdapter.listener = new RoomSkuAdapter.SkuAdapterListener() {
                @Override
                public void onUseClick(RoomPackageItem item) {
                    if (item.getDressupJson() == null || item.getDressupJson().size() == 0 || item.getDressupJson().get(0) == null || item.getDressupJson().get(0).getDressupId() == null) {
                        return;
                    }
                    // Only the first dressup item is passed on, while the scene list passes the
                    // whole dressup list.
                    List<RoomPackageItem.DressupItem> list = new ArrayList<>();
                    list.add(item.getDressupJson().get(0));
                    EventTracker.track(ShopRoomActivity.this, "room_from", "从家具商店");
                    if ("edit".equals(roomFrom)) {
                        Intent intent = new Intent();
                        // Uses a different extra key from the scene list, so the caller can tell a
                        // single grid item from a whole scene.
                        intent.putExtra("intentSkuRoomDress", new Gson().toJson(list));
                        setResult(145, intent);
                        finishWithResult(true);
                    } else {
                        EditRoomActivity.startWithDressIdList(ShopRoomActivity.this, new Gson().toJson(list));
                    }
                }

                @Override
                public void onUnlockClick(RoomPackageItem item) {
                    if (!PrettyGirlsApplication.isNetworkConnected()) {
                        Toast.makeText(ShopRoomActivity.this, getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Stored before branching so that pay results and direct-share results later
                    // act on this item.
                    skuItem = item;

                    if ("1".equals(item.getUnlockType())) { // 点击使用
                        selectedPackageId = item.getPackageId();
                        skuAdapter.selectPackage(item.getPackageId());

                    } else if ("2".equals(item.getUnlockType())) { // 点击分享

                        selectedPackageId = item.getPackageId();
                        sharePanel.clearAnimation();
                        sharePanel.setVisibility(View.VISIBLE);
                        sharePanel.startAnimation(showAnimation);

                    } else if ("3".equals(item.getUnlockType())) { // 点击支付

                        selectedPackageId = item.getPackageId();

                        if ("1".equals(item.getIsSupportDiamond())) {
                            payDialog.pay(item.getName(), item.getProductId(), item.getDiamondPrice(), "从家具商店");
                        } else {
                            AppState.pendingAction = 6;
                            payDialog.pay(item.getName(), item.getProductId(), item.getDiamondPrice(), "从家具商店");
                        }

                    }
                }

                // Null dressup entries are skipped. The share dialog opens even when the thumbnail
                // list ends up empty, and unlike the scene path it does not set the payStateNotify
                // preference.
                @Override
                public void onPaySuccess() {

                    // 刷新列表
                    loadRoomPackages(selectedCategory);

                    // 分享
                    if (skuItem != null) {
                        List<String> list = new ArrayList<>();
                        if (skuItem.getDressupJson() != null) {
                            for (RoomPackageItem.DressupItem item : skuItem.getDressupJson()) {
                                if (item != null) {
                                    list.add(item.getThumb());
                                }
                            }
                        }
                        showShareDialog(list, skuItem.getPackageId());
                    }

                    // 刷新用户信息
                    refreshUserInfo();
                }

                @Override
                public void onPayFailed() {
                    Toast.makeText(ShopRoomActivity.this
                            , getResources().getString(R.string.kc)
                            , Toast.LENGTH_SHORT).show();
                    // Hides the loading indicator that showLoading may have left on.
                    hideLoading();
                }
            };
        }
    }

    protected void initData() {
        // Clears the shop notify flag as soon as the screen opens.
        AppState.setShopRoomNotify(this, false);
        initAnimations();
        // A Handler created with no arguments uses the current thread's looper; initData runs
        // inside onCreate on the main thread, so every delayed runnable below touches views on
        // that thread.
        handler = new Handler();
        roomFrom = getIntent().getStringExtra(EXTRA_FROM);
        initialCategoryId = getIntent().getStringExtra(EXTRA_CAT_ID);
        initialPackageId = getIntent().getStringExtra(EXTRA_PKG_ID);
        shareQqButton.setOnClickListener(this);
        shareQzoneButton.setOnClickListener(this);
        shareWeixinButton.setOnClickListener(this);
        shareCircleButton.setOnClickListener(this);
        shareWeiboButton.setOnClickListener(this);
        closePanelButton.setOnClickListener(this);
        registerDiamondListener();
    }

    /**
     * Status bar style 9 applies as the share panel starts sliding in, and style 5, the one set in
     * onCreate, returns when the hide animation ends.
     */
    private void initAnimations() {
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.aa);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ActivityUtils.setStatusBarStyle(ShopRoomActivity.this, 9);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.ab);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ActivityUtils.setStatusBarStyle(ShopRoomActivity.this, 5);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * When offline, shows a toast and returns without a request; otherwise requests the packages
     * of the category's id and parses the string response.
     */
    private void loadRoomPackages(RoomCatInfo category) {
        if (!PrettyGirlsApplication.isNetworkConnected()) {
            Toast.makeText(ShopRoomActivity.this
                    , getResources().getString(R.string.kh)
                    , Toast.LENGTH_SHORT).show();
            return;
        }

        String categoryId = category.getCategoryId();
        new RoomRequest(this).requestPackages(categoryId, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                parseData(response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // If the activity was destroyed before the response arrived, the callback touches
                // nothing.
                if (destroyed) {
                    return;
                }
                hideLoading();
            }

            private void parseData(String jsonString) {
                if (destroyed) {
                    return;
                }
                hideLoading();
                // A null body or an unparsable body only hides loading, and the previous list
                // stays.
                if (jsonString == null) {
                    return;
                }
                ApiResponse<List<RoomPackageItem>> apiResponse;
                try {
                    Type type = new TypeToken<ApiResponse<List<RoomPackageItem>>>() {
                    }.getType();
                    apiResponse = new Gson().fromJson(jsonString, type);
                } catch (Exception e) {
                    // Unparsable JSON is ignored, and the current list stays as it is.
                    return;
                }
                if (apiResponse == null || apiResponse.getData() == null) {
                    return;
                }
                // The parsed list replaces packageList, and that same object is later handed to
                // both adapters.
                packageList = apiResponse.getData();
                // Picks the scroll target, 0 by default. Both ids are checked for every item, and
                // a later match overwrites an earlier one: if initialPackageId matches index 2 and
                // selectedPackageId matches index 5, position is 5 and both ids are cleared.
                int position = 0;
                for (int i = 0; i < packageList.size(); i++) {
                    if (!TextUtils.isEmpty(initialPackageId) && initialPackageId.equals(packageList.get(i).getPackageId())) {
                        position = i;
                        initialPackageId = "";
                    }
                    if (!TextUtils.isEmpty(selectedPackageId) && selectedPackageId.equals(packageList.get(i).getPackageId())) {
                        position = i;
                        selectedPackageId = "";
                    }
                }

                if ("2".equals(selectedCategoryType)) {
                    final int finalPosition = position;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // Items of type "1" take a full row; count records how many there are,
                            // and positionList records their indices.
                            int count = 0;
                            final List<Integer> positionList = new ArrayList<>();
                            for (int i = 0; i < packageList.size(); i++) {
                                if ("1".equals(packageList.get(i).getType())) {
                                    if (skuPlaceholder.getVisibility() == View.VISIBLE) {
                                        skuPlaceholder.setVisibility(View.GONE);
                                    }
                                    count++;
                                    positionList.add(i);
                                }
                            }
                            // type为"1"的条目占满整行
                            skuLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    for (final int p : positionList) {
                                        if (position == p) {
                                            return 3;
                                        }
                                    }
                                    return 1;
                                }
                            });

                            // Removing the old decoration before adding the rebuilt one keeps only
                            // one grid decoration on the list; if the count is unchanged, the
                            // existing decoration stays.
                            if (fullRowCount != count) {
                                skuRecycler.removeItemDecoration(gridDecoration);
                                fullRowCount = count;
                                gridDecoration = new GridSpaceDecoration(ShopRoomActivity.this, fullRowCount);
                                skuRecycler.addItemDecoration(gridDecoration);
                            }

                            skuRecycler.setLayoutManager(skuLayoutManager);
                            skuAdapter.setData(packageList, true);
                            skuRecycler.scrollToPosition(finalPosition);
                        }
                    }, 200);

                } else {
                    final int finalPosition = position;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // The scene branch simply sets the data and scrolls to the chosen
                            // position after the same 200 ms delay.
                            sceneAdapter.setData(packageList, true);
                            sceneRecycler.scrollToPosition(finalPosition);
                        }
                    }, 200);
                }
                // Guarded by payStateNotified, so both events are sent once per activity instance.
                if (!payStateNotified) {
                    payStateNotified = true;
                    EventTracker.track(ShopRoomActivity.this, "diamond_cost_show", "素材商店");
                    EventLogger.log(ShopRoomActivity.this, "pro_expend_show", "素材商店");
                }
            }
        });

    }

    /**
     * Called on every resume and from the pay dialog's reload callback; when offline it hides
     * loading and returns without a request.
     */
    private void loadCategories() {
        showLoading(true);
        if (!PrettyGirlsApplication.isNetworkConnected()) {
            Toast.makeText(ShopRoomActivity.this
                    , getResources().getString(R.string.kh)
                    , Toast.LENGTH_SHORT).show();
            hideLoading();
            return;
        }
        new RoomRequest(this).requestCategories(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                parseData(response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (destroyed) {
                    return;
                }
                hideLoading();
            }

            private void parseData(String jsonString) {
                if (destroyed) {
                    return;
                }
                hideLoading();
                // Unlike the package parser, a null body is not checked here before parsing.
                ApiResponse<List<RoomCatInfo>> apiResponse;
                try {
                    Type type = new TypeToken<ApiResponse<List<RoomCatInfo>>>() {
                    }.getType();
                    apiResponse = new Gson().fromJson(jsonString, type);
                } catch (Exception e) {
                    return;
                }
                if (apiResponse == null) {
                    return;
                }
                categoryList = apiResponse.getData();
                // Matches the launch category id once and then clears it; without a match,
                // selectedCategoryPosition keeps its earlier value.
                for (int i = 0; i < categoryList.size(); i++) {
                    if (!TextUtils.isEmpty(initialCategoryId) && initialCategoryId.equals(categoryList.get(i).getCategoryId())) {
                        selectedCategoryPosition = i;
                        initialCategoryId = "";
                    }
                }
                // After 200 ms, hands the categories to the tab adapter and selects the remembered
                // position.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        categoryAdapter.setData(categoryList, true);
                        categoryAdapter.selectItem(selectedCategoryPosition);
                    }
                }, 200);
            }
        });
    }

    /**
     * The two QQ-family buttons go through the storage permission check first. The other three
     * share buttons share at once with isDirectShare true, and the close button hides the panel.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.w7:
            case R.id.w_:
                shareWithPermissionCheck(view.getId(), true);
                break;

            case R.id.w8:
                isDirectShare = true;
                shareChannel = "微信";
                EventTracker.track(ShopRoomActivity.this, "furniture_store_share_select", "微信");
                String titleWx = getResources().getString(R.string.o8);
                String descWx = getResources().getString(R.string.o2);
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(buildShareMedia(titleWx, descWx)).setCallback(shareListener).share();
                break;

            case R.id.w9:
                isDirectShare = true;
                shareChannel = "微博";
                EventTracker.track(ShopRoomActivity.this, "furniture_store_share_select", "微博");
                String titleWb = getResources().getString(R.string.o7);
                String weiboText = getResources().getString(R.string.o1);
                String summarize = getResources().getString(R.string.o3);
                new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).withMedia(buildShareMedia(titleWb, weiboText)).withText(summarize).setCallback(shareListener).share();
                break;

            case R.id.w6:
                isDirectShare = true;
                shareChannel = "朋友圈";
                EventTracker.track(ShopRoomActivity.this, "furniture_store_share_select", "朋友圈");
                String title = getResources().getString(R.string.o4);
                String desc = getResources().getString(R.string.ny);
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(buildShareMedia(title, desc)).setCallback(shareListener).share();
                break;
            case R.id.du:
                // Starts the hide animation and sets GONE straight away; the status bar style is
                // restored when the animation ends.
                sharePanel.startAnimation(hideAnimation);
                sharePanel.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * Every share uses the same web link from ShareConfig.shareUrl; only the title and description
     * differ by platform.
     */
    private UMWeb buildShareMedia(String title, String desc) {
        UMWeb media = new UMWeb(ShareConfig.shareUrl);
        media.setTitle(title);
        media.setDescription(desc);
        media.setThumb(new UMImage(this));
        return media;
    }

    /**
     * Marks the user info and diamond state as changed in AppState, then requests fresh user info
     * with an empty completion callback.
     */
    private void refreshUserInfo() {
        // 刷新用户信息
        AppState.setUserInfoChanged(this, true);
        AppState.setDiamondChanged(this, true);
        ApiClient.requestUserInfo(new ApiClient.Callback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to UMShareAPI so that share flows returning through
        // onActivityResult can deliver their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for read and write storage together and shares only when both are granted. viewId can
     * be a panel button id or the dialog ids 1 and 2, which map to the same QQ and Qzone branches;
     * isDirectShare is copied into the field only once permission is granted.
     */
    private void shareWithPermissionCheck(final int viewId, final boolean isDirectShare) {
        PermissionRequest request = PermissionRequest.from(this).build();
        request.permissions = (new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        request.request(new PermissionRequest.Callback() {
            @Override
            public void onGranted(List<String> authorized) {
                if (destroyed) {
                    return;
                }
                if (authorized.contains(Manifest.permission.READ_EXTERNAL_STORAGE) && authorized.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    switch (viewId) {
                        case R.id.w7:
                        case 1:
                            shareChannel = "QQ";
                            ShopRoomActivity.this.isDirectShare = isDirectShare;
                            String titleQq = getResources().getString(R.string.o5);
                            String descQq = getResources().getString(R.string.nz);
                            new ShareAction(ShopRoomActivity.this).setPlatform(SHARE_MEDIA.QQ).withMedia(buildShareMedia(titleQq, descQq)).setCallback(shareListener).share();
                            break;

                        case R.id.w_:
                        case 2:
                            shareChannel = "QQ空间";
                            ShopRoomActivity.this.isDirectShare = isDirectShare;
                            String titleQzone = getResources().getString(R.string.o6);
                            String descQzone = getResources().getString(R.string.o0);
                            new ShareAction(ShopRoomActivity.this).setPlatform(SHARE_MEDIA.QZONE).withMedia(buildShareMedia(titleQzone, descQzone)).setCallback(shareListener).share();
                            break;

                        default:
                            break;
                    }
                }
            }

            @Override
            public void onDenied(List<Pair<String, Boolean>> denied) {
                if (destroyed) {
                    return;
                }
                // Only a denied write permission whose flag is true leads to the settings dialog;
                // every other denial ends silently.
                for (Pair<String, Boolean> permission : denied) {
                    if (permission.first.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && permission.second) {
                        requestWritePermission();
                        break;
                    }
                }
            }
        });
    }

    private void requestWritePermission() {
        // Below API 23 there is no dialog, since runtime permissions do not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final PermissionDialog dialog = new PermissionDialog(ShopRoomActivity.this);
            dialog.setCancelable(false);
            // The dialog cannot be cancelled by back or an outside tap; confirm dismisses it and
            // opens this app's settings screen.
            PermissionDialog permissionDialog = dialog.setup(Manifest.permission.WRITE_EXTERNAL_STORAGE, true, true);
            permissionDialog.listener = new PermissionDialog.Listener() {
                @Override
                public void onCancel(boolean dontAsk) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    AppSettingsUtil.openAppSettings(ShopRoomActivity.this);
                }
            };
            permissionDialog.show();
        }
    }

    /**
     * Does nothing after destroy. Dialog ids 1 and 2 go through the permission check, while 3, 4
     * and 5 share directly; all of them use isDirectShare false, so a success only records the
     * unlock share event.
     */
    private void showShareDialog(List<String> thumbs, String packageId) {
        if (destroyed) {
            return;
        }
        ShareDialog dialog = new ShareDialog(ShopRoomActivity.this, thumbs, 2, packageId);
        dialog.listener = new ShareDialog.Listener() {
            @Override
            public void onShareClick(int id) {
                switch (id) {
                    case 1:
                    case 2:
                        shareWithPermissionCheck(id, false);
                        break;

                    case 3:
                        isDirectShare = false;
                        shareChannel = "微信";
                        String titleWx = getResources().getString(R.string.o8);
                        String descWx = getResources().getString(R.string.o2);
                        new ShareAction(ShopRoomActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(buildShareMedia(titleWx, descWx)).setCallback(shareListener).share();
                        break;

                    case 4:
                        isDirectShare = false;
                        shareChannel = "朋友圈";
                        String title = getResources().getString(R.string.o4);
                        String desc = getResources().getString(R.string.ny);
                        new ShareAction(ShopRoomActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(buildShareMedia(title, desc)).setCallback(shareListener).share();
                        break;


                    case 5:
                        isDirectShare = false;
                        shareChannel = "微博";
                        String titleWb = getResources().getString(R.string.o7);
                        String weiboText = getResources().getString(R.string.o1);
                        String summarize = getResources().getString(R.string.o3);
                        new ShareAction(ShopRoomActivity.this).setPlatform(SHARE_MEDIA.SINA).withMedia(buildShareMedia(titleWb, weiboText)).withText(summarize).setCallback(shareListener).share();
                        break;

                    default:
                        break;
                }
            }
        };
        dialog.show();
    }

    private void initPayDialog() {
        String tag = PayDialog.class.getName();
        // Reuses a PayDialog fragment already registered under its class-name tag; the listener
        // below is attached only when a new dialog is created here.
        payDialog = (PayDialog) getSupportFragmentManager().findFragmentByTag(tag);
        if (payDialog == null) {
            payDialog = new PayDialog();
            addFragment(payDialog, R.id.tj,
                    0, 0, tag, true);
            payDialog.listener = new PayDialog.PayDialogListener() {
                @Override
                public void onPayResult(int code, String productId) {
                    // Code 0 is success. AppState.pendingAction must be 6 (set by the non-diamond
                    // payment branch) and is then moved to 999, so one result is handled only once.
                    if (code == 0) {
                        if (AppState.pendingAction != 6) {
                            return;
                        }
                        AppState.pendingAction = 999;

                        // After the result is accepted, loading shows and the current category's
                        // packages and the user info are reloaded before the share dialog appears.
                        showLoading(true);

                        // 刷新列表
                        loadRoomPackages(selectedCategory);

                        // 刷新用户信息
                        refreshUserInfo();

                        // Scene categories ("1") share selectedItem's thumbnails and grid
                        // categories ("2") share skuItem's; any other type opens no share dialog.
                        if ("1".equals(selectedCategoryType)) {
                            // 分享
                            if (selectedItem != null && selectedItem.getDressupJson() != null && selectedItem.getDressupJson().size() > 0) {
                                List<String> list = new ArrayList<>();
                                for (RoomPackageItem.DressupItem item : selectedItem.getDressupJson()) {
                                    list.add(item.getThumb());
                                }
                                showShareDialog(list, selectedItem.getPackageId());
                            }

                        } else if ("2".equals(selectedCategoryType)) {
                            // 分享
                            if (skuItem != null) {
                                List<String> list = new ArrayList<>();
                                if (skuItem.getDressupJson() != null) {
                                    for (RoomPackageItem.DressupItem item : skuItem.getDressupJson()) {
                                        if (item != null) {
                                            list.add(item.getThumb());
                                        }
                                    }
                                }
                                showShareDialog(list, skuItem.getPackageId());
                            }
                        }

                        // 更新状态
                        if (!"2".equals(selectedCategoryType)) {
                            PrefsUtil.putBoolean(ShopRoomActivity.this, "payStateNotify", true);
                        }
                    }
                }

                @Override
                public void onVisibilityChanged(boolean show) {
                }

                @Override
                public void onReload() {
                    // Reload from the pay dialog fetches the categories again, not only the
                    // current package list.
                    loadCategories();
                }

                @Override
                public void onDismiss() {
                }

                // Follows the same steps as onPayResult, but the success code is the string "0"
                // and AppState.pendingAction is neither checked nor changed.
                @Override
                public void onDiamondPayResult(String code, String diamonds) {
                    // 获取并弹出分享
                    if ("0".equals(code)) {

                        showLoading(true);

                        // 刷新列表
                        loadRoomPackages(selectedCategory);

                        // 刷新用户信息
                        refreshUserInfo();

                        if ("1".equals(selectedCategoryType)) {
                            // 分享
                            if (selectedItem != null && selectedItem.getDressupJson() != null && selectedItem.getDressupJson().size() > 0) {
                                List<String> list = new ArrayList<>();
                                for (RoomPackageItem.DressupItem item : selectedItem.getDressupJson()) {
                                    list.add(item.getThumb());
                                }
                                showShareDialog(list, selectedItem.getPackageId());
                            }

                        } else if ("2".equals(selectedCategoryType)) {
                            // 分享
                            if (skuItem != null) {
                                List<String> list = new ArrayList<>();
                                if (skuItem.getDressupJson() != null) {
                                    for (RoomPackageItem.DressupItem item : skuItem.getDressupJson()) {
                                        if (item != null) {
                                            list.add(item.getThumb());
                                        }
                                    }
                                }
                                showShareDialog(list, skuItem.getPackageId());
                            }
                        }

                        // 更新状态
                        if (!"2".equals(selectedCategoryType)) {
                            PrefsUtil.putBoolean(ShopRoomActivity.this, "payStateNotify", true);
                        }
                    }
                }
            };
        }
    }

    /**
     * When force is false in edit mode, sets result 145 with an empty intent; forced calls keep
     * whatever result was set before. Both then go through onBackPressed and its checks.
     */
    private void finishWithResult(boolean force) {
        if (!force && "edit".equals(roomFrom)) {
            setResult(145, new Intent());
        }
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The visible adapter is reset even when the checks below then block leaving.
        if (sceneAdapter != null && sceneRecycler.getVisibility() == View.VISIBLE) {
            sceneAdapter.reset();
        }
        if (skuAdapter != null && skuRecycler.getVisibility() == View.VISIBLE) {
            skuAdapter.reset();
        }
        // While the share panel is visible or the pay dialog is showing, back does nothing; the
        // panel closes only through its close button or a successful direct share.
        if (sharePanel.getVisibility() == View.VISIBLE) {
            return;
        }
        if (payDialog != null && payDialog.showing) {
            return;
        }
        setExitAnimation(true, 2);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        showLoading(true);
        loadCategories();
    }

    @Override
    public void onDestroy() {
        // Clears the static instance and detaches the diamond listener so DiamondManager no longer
        // calls into this activity.
        super.onDestroy();
        instance = null;
        unregisterDiamondListener();
    }

    /**
     * Shows the current diamond count at once, makes the badge open the diamond shop, then asks
     * the manager to refresh; later changes arrive through diamondListener.
     */
    private void registerDiamondListener() {
        DiamondManager.getInstance().addListener(diamondListener);
        diamondCountView.setText(NumberFormatter.format(DiamondManager.getInstance().getDiamonds()));
        diamondLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiamondShopActivity.start(ShopRoomActivity.this, "从家具商店");
            }
        });
        DiamondManager.getInstance().refresh();
    }

    private void unregisterDiamondListener() {
        DiamondManager.getInstance().removeListener(diamondListener);
    }

    public final void onSetup() {
        // 无需额外处理
    }
}
