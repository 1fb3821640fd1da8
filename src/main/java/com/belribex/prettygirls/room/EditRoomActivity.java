/*
 * Runs a room editor where dress items (wall, floor and free-placed) and scene items sit as
 * stickers on a StickerView, over a logical canvas sized from a cached or fetched canvas config.
 * onCreate parses the intent, adds the RoomPresenter fragment and starts loadCanvasAndDresses,
 * which picks one dress list by priority and hands it to the presenter. The presenter calls back
 * the RoomView methods here, which download images with Glide and insert stickers in layer order.
 * collectStickerData maps stickers back to canvas space for upload, RoomCache and
 * hasUnsavedChanges. The static canvas fields, dressList, dressListChanged and stickerTagMap are
 * shared by all these paths.
 */
package com.belribex.prettygirls.room;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.cameras.prettygirls.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.analytics.MobclickAgent;
import com.belribex.binding.PayDialog;
import com.belribex.binding.model.BindResponse;
import com.belribex.commons.app.AppSettingsUtil;
import com.belribex.commons.app.PermissionRequest;
import com.belribex.commons.util.StorageUtil;
import com.belribex.prettygirls.LoadingAnimator;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.api.RoomApi;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.community.PublishActivity;
import com.belribex.prettygirls.dialog.ConfirmDialog;
import com.belribex.prettygirls.dialog.DialogUtil;
import com.belribex.prettygirls.dialog.ExitDialog;
import com.belribex.prettygirls.dialog.PermissionDialog;
import com.belribex.prettygirls.dialog.SaveOptionsDialog;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.model.RoomProduct;
import com.belribex.prettygirls.entity.ShareConfig;
import com.belribex.prettygirls.room.cache.RoomCache;
import com.belribex.prettygirls.room.loader.RoomDataLoader;
import com.belribex.prettygirls.room.bean.RoomPackageItem;
import com.belribex.prettygirls.room.entity.FeaturedRoomDress;
import com.belribex.prettygirls.room.entity.RoomDress;
import com.belribex.prettygirls.room.entity.StickerData;
import com.belribex.prettygirls.room.model.CanvasData;
import com.belribex.prettygirls.room.model.SceneItem;
import com.belribex.prettygirls.util.ActivityUtils;
import com.belribex.prettygirls.util.AppState;
import com.belribex.prettygirls.util.BitmapUtil;
import com.belribex.prettygirls.util.ConfigHelper;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.EventLogger;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.util.ImageUploader;
import com.belribex.prettygirls.util.PrefsUtil;
import com.belribex.prettygirls.util.StatusBarHelper;
import com.belribex.prettygirls.util.UnreadCallbacks;
import com.belribex.prettygirls.util.VibrationHelper;
import com.belribex.prettygirls.widget.ToolbarController;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.EditIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.ZoomIconEvent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 房间编辑主界面：在 StickerView 上摆放房间装扮与场景素材，支持保存、分享和切换房间。
 */

public class EditRoomActivity extends BaseActivity implements View.OnClickListener, UnreadCallbacks.UnreadCallbackListener, RoomView {

    // Intent 传参常量：用于外部唤起编辑页并预填数据
    public static String EXTRA_SCENE_ID = "sceneId";
    /**
     * Carries a JSON array that loadIntentData reads as FeaturedRoomDress entries. When it parses
     * to a list, even an empty one, the dress-id extra below is not read at all.
     */
    public static String EXTRA_STICKER_DATA = "stickerDataList";
    /**
     * Carries a JSON array of RoomPackageItem.DressupItem. It is read only when the sticker-data
     * extra yields no list, and the result goes to themeDressList.
     */
    public static String EXTRA_DRESS_ID_LIST = "dressIdList";

    // ---------------------------------------------------------------------------------------------
    // 静态常量：画布尺寸与比例
    // ---------------------------------------------------------------------------------------------

    /** 画布逻辑宽度（像素） */
    public static int canvasWidth = 2160;
    /** 画布逻辑高度（像素） */
    public static int canvasHeight = 1080;
    /** 画布宽高比（canvasWidth / canvasHeight） */
    public static float canvasRatio = 2.0f;

    /** 墙面比例（墙面高度 / 画布高度） */
    public static float wallRatio = 0.625f;
    /**
     * Floor band height as a share of the canvas height; the defaults 0.625 and 0.375 add up to 1.
     * loadCanvasAndDresses replaces each ratio only when the server value is above 0.
     * addDressupSticker uses floorRatio for the floor band, while addTiledDressup derives its
     * floor band from wallRatio alone. These statics are not final and are shared by every
     * instance.
     */
    public static float floorRatio = 0.375f;

    /** 房间预览图的输出宽度 */
    public static int previewWidth = 954;
    /** 房间预览图的输出高度 */
    public static int previewHeight = 630;

    // ---------------------------------------------------------------------------------------------
    // 状态字段
    // ---------------------------------------------------------------------------------------------

    private String shareSceneId;                  // 当前待分享解锁的 ID
    /**
     * Taken in initDressDialog, which reuses a PayDialog fragment found by tag after recreation.
     * payForDressup, payForProduct and the exchange listener dereference it without a check, so
     * initViews must have run first.
     */
    private PayDialog payDialog;
    /**
     * Scene id that the presenter reports through setSceneId. It is passed to every
     * roomPresenter.refreshScene call. It is separate from sceneId, which keys RoomCache and the
     * upload.
     */
    private String currentSceneId;
    /**
     * Keys RoomCache entries and uploadRoom. It may be null or empty at start;
     * findDressListForScene then fills it with the first scene's id. switchScene and the restore
     * branch of doSwitchScene overwrite it.
     */
    private String sceneId;          // 当前房间模板 ID
    /**
     * Filled by fetchScenes and findDressListForScene, and formatted into the message shown after
     * a successful upload in onSaveClick.
     */
    private String sceneName;
    /**
     * Static handle to the live activity. It is set in onCreate and cleared in onDestroy, so
     * outside code sees null once the activity is gone.
     */
    public static EditRoomActivity instance;
    /**
     * Periodic task runner created in initListeners with one task of type 1 every 30000 ms, which
     * arrives in onUnreadCallback. It is resumed, paused and released in step with the activity
     * lifecycle.
     */
    UnreadCallbacks unreadCallbacks;

    /**
     * Toggled only by the lock button click and resetToolbar. onDragFinished reads it to decide
     * whether a finished drag should expand the toolbar on its own.
     */
    private boolean toolbarExpanded = false;
    /**
     * Set in onDragFinished when a drag expanded the toolbar. While it is true, drag start, active
     * change and clearing all collapse the toolbar again.
     */
    private boolean stickerSelected = false;
    /**
     * Never set back to false in this class. Besides loadCanvasAndDresses, the presenter can read
     * it through isThemeApplied.
     */
    private boolean themeApplied = false;  // 从专题页带入装扮时置为 true

    /**
     * Registration order for items added through addSceneAt and addDressupAt, keyed by the
     * presenter's index. SparseArray keeps keys sorted and indexOfValue compares by reference, so
     * findStickerInsertIndex ranks stickers by key order and only finds the exact object
     * registered. It is cleared before each applyDresses so that indexes from an earlier batch do
     * not mix with new ones.
     */
    private SparseArray<Object> stickerTagMap = new SparseArray<>();
    /**
     * Receives results for every share started on this screen. Every callback returns at once when
     * the activity is destroyed or finishing, so no dialog or toast is shown on a dead window.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (destroyed || isFinishing()) return;

            // Each SHARE_MEDIA value maps to its own tracking label. Platforms not listed here are
            // not tracked, but the rest of the success path still runs.
            switch (platform) {
                case QQ:
                    EventTracker.track(EditRoomActivity.this, "room_unlock_share_success", "QQ");
                    break;
                case WEIXIN:
                    EventTracker.track(EditRoomActivity.this, "room_unlock_share_success", "\u5fae\u4fe1");
                    break;
                case QZONE:
                    EventTracker.track(EditRoomActivity.this, "room_unlock_share_success", "QQ\u7a7a\u95f4");
                    break;
                case SINA:
                    EventTracker.track(EditRoomActivity.this, "room_unlock_share_success", "\u5fae\u535a");
                    break;
                case WEIXIN_CIRCLE:
                    EventTracker.track(EditRoomActivity.this, "room_unlock_share_success", "\u670b\u53cb\u5708");
                    break;
                default:
                    break;
            }

            // 显示分享成功提示，2s 后自动消失
            final DialogUtil dialog = new DialogUtil(EditRoomActivity.this, 2, getResources().getString(R.string.r1));
            dialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 2000L);

            // Hides the share panel after any successful share. The null checks cover a callback
            // that arrives before initShareViews has set these fields.
            if (shareBanner != null && hideAnimation != null) {
                shareBanner.startAnimation(hideAnimation);
                shareBanner.setVisibility(View.GONE);
            }
            // 分享成功后请求解锁
            requestUnlock(shareSceneId);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable caught) {
            if (destroyed || isFinishing()) return;
            // Prepends the SHARE_MEDIA constant's string form to the message resource. onCancel
            // below does the same with another string.
            Toast.makeText(EditRoomActivity.this, platform + getResources().getString(R.string.ol), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (destroyed || isFinishing()) return;
            Toast.makeText(EditRoomActivity.this, platform + getResources().getString(R.string.ok), Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Presenter fragment, found or created in addRoomFragment. Most calls check it for null
     * because loads and results can arrive while it is not attached yet.
     */
    private RoomPresenter roomPresenter;
    /**
     * Added lazily by addEditFragment; onCreate re-binds it after recreation.
     */
    private EditFragment editFragment;
    private ExchangeFragment exchangeFragment;

    private ConstraintLayout shareContainer;  // 分享选项区域容器（圆角 + 粉色描边）


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before any other setup, so code reaching EditRoomActivity.instance
        // during setup sees this activity.
        instance = this;

        StatusBarHelper.setColor(this, getResources().getColor(R.color.ef));
        StatusBarHelper.setDarkIcons(this);
        ActivityUtils.setStatusBarStyle(this, 4);

        // Must come before the findViewById calls in initViews and initShareViews, which would
        // otherwise return null.
        setContentView(R.layout.room_edit);

        // Order matters: loadIntentData fills dressList and themeDressList before initListeners
        // starts the load that reads them. initViews adds the presenter fragment and finds the
        // buttons that initToolbar and initListeners use.
        loadIntentData();
        initViews();
        initToolbar();
        initListeners();

        // 恢复重建前已添加的 Fragment
        editFragment = (EditFragment) findFragment(EditFragment.class.getName());
        if (editFragment != null) {
            showFragment(editFragment, 0, 0, false);
        }
        exchangeFragment = (ExchangeFragment) findFragment(ExchangeFragment.class.getName());
        if (exchangeFragment != null) {
            showFragment(exchangeFragment, 0, 0, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (unreadCallbacks != null)
            unreadCallbacks.resume();

        // 被标记需要刷新时重新拉取当前场景数据
        if (AppState.needRoomRefresh(this) && roomPresenter != null) {
            AppState.clearRoomRefresh(this);
            roomPresenter.refreshScene(currentSceneId, "", true);
        }

        // 根据开关显示或隐藏套装新标记
        if (PrefsUtil.getBoolean(this, "roomPackageNewSwitch")) {
            if (roomPresenter != null) roomPresenter.showPackageNew();
        } else {
            if (roomPresenter != null) roomPresenter.hidePackageNew();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (unreadCallbacks != null)
            unreadCallbacks.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // 释放友盟分享 SDK 资源
        UMShareAPI.get(this).release();
        if (unreadCallbacks != null)
            unreadCallbacks.release();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the layout to RoomCache only when it differs from the baseline; hasUnsavedChanges
        // itself walks the sticker list through collectStickerData. applyDressList and
        // doSwitchScene later offer to restore that cache.
        if (!hasUnsavedChanges()) {
            return;
        }
        saveRoomData();
    }

    /**
     * Synchronized on the activity, like collectStickerData, because onUnreadCallback calls it
     * from a background thread while the UI thread may be saving state.
     */
    private synchronized void saveRoomData() {
        List<StickerData> dataList = collectStickerData();
        RoomCache.save(sceneId, dataList);
    }

    /**
     * Reused buffer that collectStickerData copies StickerView's list into, so the conversion loop
     * walks a copy rather than the view's own list.
     */
    private List<Sticker> stickerSnapshot;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so a share flow that went through another activity
        // can finish and reach shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Only request code 25 with result code 145 is handled. Three cases follow: a theme dress
        // list, a single-item dress list, or neither with a pending-dress flag set.
        if (requestCode == 25 && resultCode == 145) {
            // Theme result: the dressList baseline and dressListChanged are reset and themeApplied
            // is set. loadCanvasAndDresses then applies themeDressList directly instead of
            // fetching the scene's default dresses.
            if (data.hasExtra("intentThemeRoomDress")) {
                // 主题装扮
                dressList = null;
                dressListChanged = false;
                themeApplied = true;
                if (roomPresenter != null) roomPresenter.pendingDressList = null;
                // On a parse failure themeDressList keeps its previous value, and the reload below
                // still runs.
                try {
                    Type type = new TypeToken<List<RoomPackageItem.DressupItem>>() {
                    }.getType();
                    themeDressList = new Gson().fromJson(data.getStringExtra("intentThemeRoomDress"), type);
                } catch (Exception ignored) {
                }
                // When AppState reports a pending dress, the presenter also re-fetches the scene.
                // skipRefresh is set to false first, so that refresh is not skipped, and the flag
                // is cleared afterwards so it acts only once.
                if (AppState.hasPendingDress(this)) {
                    if (roomPresenter != null) {
                        roomPresenter.skipRefresh = false;
                        roomPresenter.clearDressList();
                    }
                    // notifyUpdateRoom is true and needSave false, so applying the theme asks the
                    // presenter to update the room and never shows the cached-layout prompt.
                    loadCanvasAndDresses(true, false);
                    if (roomPresenter != null) {
                        roomPresenter.refreshScene(currentSceneId, "", true);
                    }
                    AppState.setPendingDress(this, false);
                } else {
                    if (roomPresenter != null) roomPresenter.clearDressList();
                    loadCanvasAndDresses(true, false);
                }
            } else if (data.hasExtra("intentSkuRoomDress")) {
                // 单品装扮
                dressList = null;
                dressListChanged = false;
                themeApplied = true;
                if (roomPresenter != null) roomPresenter.pendingDressList = null;
                try {
                    Type type = new TypeToken<List<RoomPackageItem.DressupItem>>() {
                    }.getType();
                    themeDressList = new Gson().fromJson(data.getStringExtra("intentSkuRoomDress"), type);
                } catch (Exception ignored) {
                }
                if (AppState.hasPendingDress(this)) {
                    if (roomPresenter != null) roomPresenter.skipRefresh = false;
                    loadCanvasAndDresses(false, false);
                    if (roomPresenter != null) {
                        // Takes the first item's dressup id, or an empty string when the list is
                        // null or empty. A list of one item with id "d7" refreshes the scene
                        // targeting "d7".
                        String refreshDressId = (themeDressList != null && themeDressList.size() > 0) ? themeDressList.get(0).getDressupId() : "";
                        roomPresenter.refreshScene(currentSceneId, refreshDressId, true);
                    }
                    AppState.setPendingDress(this, false);
                } else {
                    loadCanvasAndDresses(false, false);
                    if (roomPresenter != null) {
                        String targetDressId = (themeDressList != null && themeDressList.size() > 0) ? themeDressList.get(0).getDressupId() : "";
                        // Without a pending dress no refresh happens; the presenter only selects
                        // the first returned dress, or receives "" when the list is empty.
                        roomPresenter.selectDressup(targetDressId);
                    }
                }
            } else if (AppState.hasPendingDress(this)) {
                if (roomPresenter != null) roomPresenter.refreshScene(currentSceneId, "", true);
                AppState.setPendingDress(this, false);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls onBackPressed directly unless the pay dialog reports it is showing, in which
        // case back is ignored here. The method returns false for every key and never calls super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 支付弹窗显示时不处理返回键
                if (payDialog != null && payDialog.showing) {
                    return false;
                }
                onBackPressed();
                break;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // 初始化：Intent 数据解析 → View 初始化 → 监听注册 → 加载画布与装扮
    // ---------------------------------------------------------------------------------------------

    /**
     * 解析 Intent 中传入的数据：场景 ID、已摆放的装扮列表或装扮 ID 列表。
     */
    private void loadIntentData() {
        if (getIntent() == null) {
            return;
        }
        // May be null; findDressListForScene later picks the first scene and writes its id here
        // when the extra was absent.
        sceneId = getIntent().getStringExtra(EXTRA_SCENE_ID);

        // 尝试解析 FeaturedRoomDress 列表
        List<FeaturedRoomDress> savedList = null;
        try {
            Type type = new TypeToken<List<FeaturedRoomDress>>() {
            }.getType();
            // Gson returns null for a null JSON string, so an absent extra leaves savedList null
            // and moves on to the dress-id extra.
            savedList = new Gson().fromJson(getIntent().getStringExtra(EXTRA_STICKER_DATA), type);
        } catch (Exception ignored) {
        }

        // Each non-null entry becomes a StickerData with position, scale, layer and flip; null
        // entries are skipped. dressListChanged is set once any entry is converted, so a passed-in
        // layout counts as unsaved from the start and the user is asked before leaving.
        if (savedList != null) {
            dressList = new ArrayList<>();
            for (FeaturedRoomDress saved : savedList) {
                if (saved == null) continue;
                dressList.add(new StickerData(saved.getDressupId(),
                        saved.getXAxis(), saved.getYAxis(),
                        saved.getRatio(), saved.getLayerIndex(), saved.isIsFlip()));
                dressListChanged = true;
            }
            // Returning here means a parsed sticker list, even "[]", keeps the dress-id extra from
            // being read.
            return;
        }

        // 尝试解析 DressupItem 列表
        try {
            Type type = new TypeToken<List<RoomPackageItem.DressupItem>>() {
            }.getType();
            themeDressList = new Gson().fromJson(getIntent().getStringExtra(EXTRA_DRESS_ID_LIST), type);
        } catch (Exception ignored) {
        }
    }

    /**
     * 初始化 View 引用。
     */
    protected void initViews() {
        rootLayout = (ConstraintLayout) findViewById(R.id.up);
        sceneLayout = (FrameLayout) findViewById(R.id.u5);
        backButton = (ImageView) findViewById(R.id.j_);
        backgroundImage = (ImageView) findViewById(R.id.pa);
        lockButton = (ImageView) findViewById(R.id.mn);
        exchangeButton = (ImageView) findViewById(R.id.k2);
        saveButton = (ImageView) findViewById(R.id.pi);
        tutorialStub = (ViewStub) findViewById(R.id.ac7);

        // 锁定按钮：设置普通/按下状态的背景
        ShapeBuilder.StateBuilder selector = ShapeBuilder.stateBuilder().normal(this, R.drawable.a1j);
        selector.pressed = getResources().getDrawable(R.drawable.a1i);
        selector.applyTo(lockButton);

        stickerView = (StickerView) findViewById(R.id.a1o);

        // Restores full opacity on the scene container, lock button and root layout.
        resetAlpha();
        resetBarAlpha();

        // 分享相关 View
        initShareViews();

        // Adds the presenter fragment into R.id.u5, the sceneLayout container, before
        // initListeners starts loading data that the presenter receives.
        showRoomFragment();
        initDressDialog();
    }

    // ---------------------------------------------------------------------------------------------
    // 内部方法
    // ---------------------------------------------------------------------------------------------

    /**
     * 初始化分享选项 View，设置圆角、描边与进出动画。
     */
    private void initShareViews() {
        shareBanner = (ConstraintLayout) findViewById(R.id.df);
        shareContainer = (ConstraintLayout) findViewById(R.id.dg);
        shareQqButton = (ImageView) findViewById(R.id.w7);
        shareQzoneButton = (ImageView) findViewById(R.id.w_);
        shareWeixinButton = (ImageView) findViewById(R.id.w8);
        shareWeixinCircleButton = (ImageView) findViewById(R.id.w6);
        shareSinaButton = (ImageView) findViewById(R.id.w9);
        shareWeiboButton = (ImageView) findViewById(R.id.du);

        // 分享选项区域：白底 + 圆角 + 粉色描边
        ShapeBuilder shape = ShapeBuilder.builder().solid("#ffffff");
        shape.radius = 20.0f;
        shape.stroke(DensityUtil.dp2px(this, 8.0f), "#ffb0cf").applyTo(shareContainer);

        // 预加载进出动画
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.aa);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.ab);
    }

    private ConstraintLayout rootLayout;
    private FrameLayout sceneLayout;
    private ImageView backgroundImage;
    private ImageView backButton;
    /**
     * Its click id R.id.k2 opens the help confirm dialog in onClick.
     */
    private ImageView exchangeButton;
    private ImageView lockButton;
    private StickerView stickerView;
    /**
     * Its click id R.id.pi opens the room exchange panel in onClick, fetching the room list first
     * when none has been loaded.
     */
    private ImageView saveButton;  // 底部保存按钮

    /**
     * Share panel shown by showShareUnlock and hidden after a successful share or by the R.id.du
     * button.
     */
    private ConstraintLayout shareBanner;
    private ImageView shareQqButton;
    private ImageView shareQzoneButton;
    private ImageView shareWeixinButton;
    private ImageView shareWeixinCircleButton;
    private ImageView shareSinaButton;
    /**
     * Its click id R.id.du only hides the share banner in onClick; it starts no share.
     */
    private ImageView shareWeiboButton;
    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * 绑定点击监听，初始化 StickerView 并开始加载画布与装扮。
     */
    protected void initListeners() {
        backButton.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareQqButton.setOnClickListener(this);
        shareQzoneButton.setOnClickListener(this);
        shareWeixinButton.setOnClickListener(this);
        shareWeixinCircleButton.setOnClickListener(this);
        shareSinaButton.setOnClickListener(this);
        shareWeiboButton.setOnClickListener(this);

        // 初始化 StickerView 回调与图标配置
        initStickerView();
        // needSave is true only on this first load, so the restore-cached-layout prompt in
        // applyDressList appears at startup and not on later reloads.
        loadCanvasAndDresses(true, true);

        // Task type 1 every 30000 ms drives the background cache write in onUnreadCallback.
        unreadCallbacks = new UnreadCallbacks(this);
        unreadCallbacks.addTask(new UnreadCallbacks.Task(1, 30000L));
    }

    /**
     * 设置 StickerView 的监听回调、操作开关与内边距。
     */
    private void initStickerView() {
        // 贴纸选中、取消选中与移除的回调
        StickerView.OnStickerOperationListener stickerListener = new StickerView.OnStickerOperationListener() {

            @Override
            public final void onStickerSelected(StickerView view, Sticker sticker, boolean isLongClick) {
                // A long press shows the move and zoom controls, except on wall and floor
                // stickers, which are not movable.
                if (isLongClick && !isPrimarySticker(sticker)) {
                    view.setStickerUiVisible(true, true);
                }

                // Only wall and floor dresses (types 1 and 2) report selection to the presenter;
                // free-placed type 3 dresses do not. Scene items always report their scene id.
                if (sticker.data instanceof RoomDress) {
                    RoomDress stickerItem = (RoomDress) sticker.data;
                    if (roomPresenter == null || stickerItem == null) {
                        return;
                    }
                    if (stickerItem.getStickerType() == 1 || stickerItem.getStickerType() == 2) {
                        roomPresenter.onDressupSelected(stickerItem.getDressupId());
                    }
                } else if (sticker.data instanceof SceneItem) {
                    SceneItem sceneItem = (SceneItem) sticker.data;
                    if (sceneItem == null) {
                        return;
                    }
                    if (roomPresenter != null) {
                        roomPresenter.onSceneSelected(sceneItem.getSceneId());
                    }
                }
            }

            @Override
            public final void onStickerActiveChanged(StickerView view, Sticker sticker, boolean isLongClick) {
                // A short tap clears the current sticker and lets the view switch stickers again.
                // A long press locks selection to this sticker and shows its controls.
                if (!isLongClick) {
                    view.setStickerUiVisible(false, false);
                    view.setCurrentSticker(null);
                    view.setActive(false);
                    view.setCanChangeSticker(true);
                } else {
                    view.setActive(true);
                    view.setCanChangeSticker(false);
                    view.setStickerUiVisible(true, true);
                }
                if (stickerSelected) {
                    toolbarController.collapse();
                }
            }

            @Override
            public final void onStickerDeleted(StickerView view, Sticker sticker) {
                // View state is reset before the presenter is told, so a later add does not land
                // on a locked, active view. removeDressups and removeScenes call this same
                // callback by hand.
                view.setActive(false);
                view.setCanChangeSticker(true);
                view.setStickerUiVisible(false, false);
                view.setCurrentSticker(null);

                // 贴纸被移除
                if (sticker.data instanceof RoomDress) {
                    RoomDress stickerItem = (RoomDress) sticker.data;
                    if (roomPresenter == null || stickerItem == null) {
                        return;
                    }
                    // Deselection, like selection, is reported only for wall and floor dresses.
                    if (stickerItem.getStickerType() == 1 || stickerItem.getStickerType() == 2) {
                        roomPresenter.onDressupDeselected(stickerItem.getDressupId());
                    }
                } else if (sticker.data instanceof SceneItem) {

                    SceneItem sceneItem = (SceneItem) sticker.data;
                    if (sceneItem == null) {
                        return;
                    }
                    if (roomPresenter != null) {
                        roomPresenter.onSceneDeselected(sceneItem.getSceneId());
                    }

                }

            }


            @Override
            public final void onStickerAdded(Sticker sticker) {
            }

            @Override
            public final void onStickerClicked(Sticker sticker, StickerView.StickerCallback action, boolean isLongClick) {
                // Runs the view's action for this sticker straight away; no extra logic is applied
                // here.
                action.onSticker(sticker, isLongClick);
            }

            @Override
            public final void onStickersCleared(StickerView view) {
                if (stickerSelected) {
                    toolbarController.collapse();
                }
            }

            @Override
            public final void onDragFinished(StickerView view) {
                // If the lock button had already expanded the toolbar, the drag leaves it alone
                // and stickerSelected stays false. Otherwise the drag expands it and marks
                // stickerSelected, so the next drag start, deactivation or clearing collapses it
                // again. toolbarExpanded is not changed here.
                view.setStickerUiVisible(true, true);
                if (toolbarExpanded) {
                    stickerSelected = false;
                } else {
                    stickerSelected = true;
                    toolbarController.expand();
                }
            }

            @Override
            public final void onStickerEditClicked(Sticker sticker) {
                // The edit icon raises the sticker to the top of the stacking list through
                // moveStickerToTop.
                moveStickerToTop(sticker);
            }

            @Override
            public final void onDragStarted(StickerView view) {
                if (stickerSelected) {
                    toolbarController.collapse();
                }
            }

            @Override
            public final void onZoomFinished(StickerView view) {
            }
        };

        // 触摸画布空白处时恢复可切换贴纸的状态
        StickerView.OnCanvasTouchListener stickerTouchListener = new StickerView.OnCanvasTouchListener() {
            @Override
            public final void onCanvasTouched(StickerView view) {
                // Touching empty canvas releases the long-press lock set in
                // onStickerActiveChanged.
                view.setActive(false);
                view.setCanChangeSticker(true);
            }
        };

        // The default icons are configured and every sticker is cleared first; initStickerIcons
        // below then replaces the icons.
        stickerView.configDefaultIcons();
        stickerView.removeAllStickers();

        stickerView.setEnableTwoFinger(true);         // 启用双指操作
        stickerView.setEnableRotate(false);          // 禁用旋转
        // Together with the slide and assistant-line switches, these set the library's behavior
        // before any sticker exists.
        stickerView.setIsScaleMidFixed(true);
        stickerView.setEnableSlide(true);
        stickerView.setCanChangeSticker(true);
        stickerView.setEnableAssistantLine(true);

        stickerView.onStickerOperationListener = stickerListener;
        stickerView.onCanvasTouchListener = stickerTouchListener;
        stickerView.setStickerUiVisible(false, false);

        stickerView.setMinPadding(DensityUtil.dp2px(this, 36.0f));
        // The bottom padding of 82 dp is larger than the 30 dp used on the other three sides.
        stickerView.setStickerPadding(DensityUtil.dp2px(this, 30.0f), DensityUtil.dp2px(this, 30.0f), DensityUtil.dp2px(this, 30.0f), DensityUtil.dp2px(this, 82.0f));

        // 初始化贴纸操作图标
        initStickerIcons();
    }

    /**
     * Builds the four sticker controls, delete, flip, zoom and edit. Each gets its own event
     * object and a distinct int (0, 3, 1, 2) as the third constructor argument, and the list
     * replaces the view's icons.
     */
    private void initStickerIcons() {
        List<BitmapStickerIcon> icons = new ArrayList<>();

        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(this, ContextCompat.getDrawable(this, R.drawable.a9p), 0);
        deleteIcon.iconEvent = new DeleteIconEvent();


        BitmapStickerIcon flipIcon = new BitmapStickerIcon(this, ContextCompat.getDrawable(this, R.drawable.a9t), 3);
        flipIcon.iconEvent = new FlipHorizontallyEvent();


        BitmapStickerIcon resizeIcon = new BitmapStickerIcon(this, ContextCompat.getDrawable(this, R.drawable.a9s), 1);
        resizeIcon.iconEvent = new ZoomIconEvent();

        BitmapStickerIcon editIcon = new BitmapStickerIcon(this, ContextCompat.getDrawable(this, R.drawable.a9q), 2);
        editIcon.iconEvent = new EditIconEvent();
        icons.add(deleteIcon);
        icons.add(flipIcon);
        icons.add(resizeIcon);
        icons.add(editIcon);
        stickerView.setIcons(icons);
    }

    /** 画布按屏幕高度等比缩放后的宽度 */
    int canvasScaledWidth;
    /** 缩放后画布相对屏幕的水平偏移 */
    int canvasOffsetX;

    /**
     * 加载画布配置，计算尺寸后再加载并应用装扮。
     */
    private void loadCanvasAndDresses(final boolean notifyUpdateRoom, final boolean needSave) {
        // Passing true to showLoading here; each branch below, or the later dress-list step, ends
        // with hideLoading.
        showLoading(true);
        loadCanvas(new CanvasCallback() {
            @Override
            public void onCanvasLoaded(final CanvasData canvas) {
                // Only a canvas with positive width and height replaces the statics. A 2400 x 1200
                // canvas gives canvasWidth 2400, canvasHeight 1200 and canvasRatio 2.0.
                if (canvas.getCanvas() != null && canvas.getCanvas().getWidth() > 0 && canvas.getCanvas().getHeight() > 0) {
                    canvasWidth = canvas.getCanvas().getWidth();
                    canvasHeight = canvas.getCanvas().getHeight();
                    canvasRatio = (float) canvas.getCanvas().getWidth() / canvas.getCanvas().getHeight();
                }
                if (canvas.getWallRatio() > 0.0f) {
                    wallRatio = canvas.getWallRatio();
                }
                if (canvas.getFloorRatio() > 0.0f) {
                    floorRatio = canvas.getFloorRatio();
                }
                // Canvas width scaled so the canvas height fills the screen height. With
                // screenHeight 1080, canvasRatio 2.0 and screenWidth 1920, the scaled width is
                // 2160 and canvasOffsetX is (2160 - 1920) / 2 = 120.
                EditRoomActivity.this.canvasScaledWidth = (int) (screenHeight * canvasRatio);
                EditRoomActivity.this.canvasOffsetX = (int) ((EditRoomActivity.this.canvasScaledWidth - screenWidth) / 2.0f);
                // On success the slide offset is 0, 0; the failure path below passes canvasOffsetX
                // for both.
                stickerView.setSlideOffset(0, 0);

                // Scale limits are relative to the canvas. With screenHeight 1080 and canvasHeight
                // 1080 they are 0.5 and 1.5; with canvasHeight 2160 they are 0.25 and 0.75.
                stickerView.setMinScale(screenHeight * 0.5f / canvasHeight);
                stickerView.setMaxScale(screenHeight * 1.5f / canvasHeight);

                // 带入了专题装扮时直接应用专题装扮
                if (themeApplied && themeDressList != null && themeDressList.size() > 0) {
                    if (roomPresenter != null) {
                        roomPresenter.applyThemeDresses(themeDressList, notifyUpdateRoom);
                    }
                    hideLoading();
                    return;
                }

                // Otherwise the room list is fetched so the scene's default dresses can be merged
                // or applied in applyDressList.
                loadSceneDressList(new DressListCallback() {
                    @Override
                    public void onDressListLoaded(List<StickerData> list) {
                        applyDressList(sceneId, list, canvas, needSave);
                    }
                });
            }

            @Override
            public void onCanvasFailed() {
                // 画布加载失败时仍按当前比例计算尺寸
                EditRoomActivity.this.canvasScaledWidth = (int) (screenHeight * canvasRatio);
                EditRoomActivity.this.canvasOffsetX = (int) ((EditRoomActivity.this.canvasScaledWidth - screenWidth) / 2.0f);
                stickerView.setSlideOffset(canvasOffsetX, canvasOffsetX);
                hideLoading();
            }
        });
    }

    /**
     * Baseline that hasUnsavedChanges compares against. It is filled from the intent, from the
     * scene's defaults, by switchScene, and after a successful upload.
     */
    private List<StickerData> dressList;
    /**
     * When true, hasUnsavedChanges reports a change without comparing lists. Set by a passed-in
     * layout; cleared by theme results, scene switches and successful uploads.
     */
    private boolean dressListChanged;
    /**
     * Cached layout read from RoomCache while a restore prompt is open. It is set to null once the
     * user decides.
     */
    private List<StickerData> savedDressList;
    private List<RoomPackageItem.DressupItem> themeDressList;  // 由外部传入的装扮列表

    /**
     * 按优先级应用装扮：本地缓存 / 传入的装扮 / 专题装扮 / 场景默认装扮 / 画布默认。
     */
    private void applyDressList(final String sceneId, final List<StickerData> list, CanvasData canvas, boolean needSave) {
        // Priority order: a cached layout (only when needSave), then the passed-in dressList, then
        // a theme list of two or more, then the scene's defaults or the canvas default, plus a
        // single theme item on top.
        if (needSave) {
            this.savedDressList = RoomCache.load(sceneId);
            if (this.savedDressList != null && this.savedDressList.size() > 0) {
                // onConfirm throws the cache away and reloads with needSave false, so the prompt
                // cannot reappear. onCancel applies the cached layout. Both branches delete the
                // cache, so the prompt is shown once per cached layout.
                ExitDialog dialog = new ExitDialog(EditRoomActivity.this, getResources().getString(R.string.n1), getResources().getString(R.string.mz), getResources().getString(R.string.n0));
                dialog.listener = new ExitDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        EditRoomActivity.this.savedDressList = null;
                        loadCanvasAndDresses(true, false);
                        deleteSceneCache(sceneId);
                    }

                    @Override
                    public void onCancel() {
                        if (roomPresenter != null) {
                            stickerTagMap.clear();
                            roomPresenter.applyDresses(EditRoomActivity.this.savedDressList, true);
                        }
                        deleteSceneCache(sceneId);
                    }
                };
                dialog.show();
                hideLoading();
                return;
            }
        }

        // A layout passed in through the intent is used as-is, with the scene's type 2 materials
        // appended. Three passed items plus two scene materials apply five stickers, and the
        // baseline list itself grows to five.
        if (EditRoomActivity.this.dressList != null && EditRoomActivity.this.dressList.size() > 0) {
            // 把场景中的场景素材（type=2）合并进传入的装扮
            if (list != null) {
                for (StickerData item : list) {
                    if (item != null && item.getType() == 2) {
                        EditRoomActivity.this.dressList.add(item);
                    }
                }
            }
            if (roomPresenter != null) {
                stickerTagMap.clear();
                roomPresenter.applyDresses(EditRoomActivity.this.dressList, true);
            }
            hideLoading();
            return;
        }

        // Two or more theme items replace the scene's dresses, and only the scene's type 2
        // materials are kept. They are applied with false, after the theme was applied with true.
        if (themeDressList != null && themeDressList.size() > 1) {
            if (roomPresenter != null) {
                roomPresenter.applyThemeDresses(themeDressList, true);
            }
            // 保留场景素材（type=2）
            List<StickerData> sceneMaterials = new ArrayList<>();
            if (list != null) {
                for (StickerData item : list) {
                    if (item != null && item.getType() == 2) {
                        sceneMaterials.add(item);
                    }
                }
            }
            if (roomPresenter != null) {
                roomPresenter.applyDresses(sceneMaterials, false);
            }
            hideLoading();
            return;
        }

        // The scene's default list becomes the baseline, and that same list object is applied, so
        // an untouched default layout compares equal.
        if (list != null && list.size() > 0) {
            EditRoomActivity.this.dressList = list;
            EditRoomActivity.this.dressListChanged = false;
            if (roomPresenter != null) {
                stickerTagMap.clear();
                roomPresenter.applyDresses(list, true);
            }
        } else {
            // With no default list, the presenter lays out the room from the canvas config alone.
            if (roomPresenter != null) roomPresenter.applyCanvas(canvas);
        }

        // 只传入一件专题装扮时在默认装扮之上应用
        if (themeDressList != null && themeDressList.size() == 1) {
            if (roomPresenter != null) {
                roomPresenter.applyThemeDresses(themeDressList, false);
            }
        }
        hideLoading();
    }

    /**
     * Clears both the in-memory copy and the stored RoomCache entry for the scene.
     */
    private void deleteSceneCache(String sceneId) {
        this.savedDressList = null;
        RoomCache.delete(sceneId);
    }

    // ---------------------------------------------------------------------------------------------
    // 数据加载
    // ---------------------------------------------------------------------------------------------

    private RoomDataLoader dataLoader;

    /** 加载房间画布配置，优先使用缓存。 */

    private void loadCanvas(final CanvasCallback callback) {
        // A cached canvas is used synchronously, so onCanvasLoaded runs before loadCanvas returns.
        // Only a cache miss goes to the network.
        CanvasData canvasData = RoomCache.loadCanvas();
        if (canvasData == null) {
            // The instance created here is reused later by requestUnlock; the load call below is
            // static.
            if (dataLoader == null) {
                dataLoader = new RoomDataLoader(this);
            }
            RoomDataLoader.load(new StringCallback() {
                @Override
                public final void onResponse(String response, int id) {
                    handleResponse(response);
                }

                @Override
                public final void onError(Call call, Exception e, int id) {
                    if (callback != null) {
                        callback.onCanvasFailed();
                    }
                }

                private void handleResponse(String response) {
                    // A response that arrives after destroy is dropped without calling the
                    // callback.
                    if (destroyed) {
                        return;
                    }
                    ApiResponse<CanvasData> roomResponse;
                    try {
                        Type type = new TypeToken<ApiResponse<CanvasData>>() {
                        }.getType();
                        roomResponse = new Gson().fromJson(response, type);

                    } catch (Exception e) {
                        // Unparseable JSON is routed to onCanvasFailed.
                        if (callback != null) {
                            callback.onCanvasFailed();
                        }
                        return;
                    }

                    // A null response or missing data counts as a failure, the same as unparseable
                    // JSON.
                    if (roomResponse == null || roomResponse.getData() == null) {
                        if (callback != null) {
                            callback.onCanvasFailed();
                        }
                        return;
                    }

                    // The person scale from the canvas config goes into AppState statics for other
                    // screens to read.
                    if (roomResponse.getData() != null && roomResponse.getData().getPersonScale() != null) {
                        AppState.personScaleWidth = roomResponse.getData().getPersonScale().getWidth();
                        AppState.personScaleHeight = roomResponse.getData().getPersonScale().getHeight();
                    }
                    // This caches the canvas before it is handed to the callback.
                    RoomCache.save(roomResponse.getData());
                    if (callback != null) {
                        callback.onCanvasLoaded(roomResponse.getData());
                    }
                }
            });
        } else {
            // This branch calls the callback without a null check, unlike the network branch.
            callback.onCanvasLoaded(canvasData);
        }
    }

    /**
     * Result of loadCanvas. Exactly one method runs per load, except after destroy, when neither
     * runs.
     */
    public interface CanvasCallback {
        void onCanvasFailed();

        void onCanvasLoaded(CanvasData canvasData);
    }

    public interface DressListCallback {
        void onDressListLoaded(List<StickerData> items);
    }

    // ---------------------------------------------------------------------------------------------
    // 向 StickerView 添加贴纸：平铺墙面/地面、墙面/地面装扮、普通素材
    // ---------------------------------------------------------------------------------------------

    private void addTiledDressup(int stickerType, Drawable drawable, int offsetX, RoomDress item) {
        // At most one sticker per dressup id: an existing sticker with the same id stops the add.
        for (Sticker sticker : stickerView.getStickers()) {
            if (sticker == null || !(sticker.data instanceof RoomDress)) {
                continue;
            }
            RoomDress stickerItem = (RoomDress) sticker.data;
            if (stickerItem.getDressupId().equals(item.getDressupId())) {
                return;
            }
        }
        // The tile spans the whole scaled canvas. With screenWidth 1920 and offsetX 120 it covers
        // x from -120 to 2040, which is 2160 wide.
        int left = -offsetX;
        int right = screenWidth + offsetX;
        int top;
        int bottom;
        int position;

        // Type 1 is the wall band from 0 to wallRatio * screenHeight, always at index 0. Type 2
        // runs from one pixel above that line to the bottom, at index 1 when a wall is at index 0
        // and otherwise 0. With screenHeight 1080 and wallRatio 0.625, the wall is 0 to 675 and
        // the floor 674 to 1080.
        switch (stickerType) {
            case 1:
                bottom = (int) (wallRatio * screenHeight);
                top = 0;
                position = 0;
                break;
            case 2:
                position = isFirstStickerPrimary() ? 1 : 0;
                top = (int) (wallRatio * screenHeight) - 1;
                bottom = screenHeight;
                break;
            default:
                return;
        }

        Drawable currentDrawable = drawable.getCurrent();
        // Requires the loaded resource to be a GlideBitmapDrawable, since the tile is built from
        // its bitmap.
        Bitmap bitmap = ((GlideBitmapDrawable) currentDrawable).getBitmap();
        // The tile bitmap is scaled by screenHeight / canvasHeight, with the width truncated and
        // the height rounded up. A 250 x 125 tile with canvasHeight 1000 and screenHeight 800
        // becomes 200 x 100.
        Bitmap tiled = BitmapUtil.scaleBitmap(bitmap,
                (int) ((float) bitmap.getWidth() / canvasHeight * screenHeight),
                (int) Math.ceil((float) bitmap.getHeight() / canvasHeight * screenHeight));
        BitmapDrawable tiledDrawable = new BitmapDrawable(tiled);
        // Screen density and REPEAT on both axes make the drawable fill its bounds with copies of
        // the tile instead of stretching it.
        tiledDrawable.setTargetDensity(getResources().getDisplayMetrics());
        tiledDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        tiledDrawable.setDither(true);
        DrawableSticker sticker = new DrawableSticker(this, tiledDrawable);
        sticker.setBounds(left, top, right, bottom);
        sticker.prepare();
        // Wall and floor stickers are fixed in place; only their layer position is managed.
        sticker.movable = false;
        sticker.data = item;
        // Passes whether the target slot already holds a sticker of the same type, as reported by
        // isStickerTypeAt.
        stickerView.insertSticker(sticker, position, isStickerTypeAt(stickerType),
                0.0f, 0.0f, 0.0f, 0.0f, false);
    }

    /**
     * Adds a non-tiled wall or floor dress stretched over its band. Like the tiled case, one
     * sticker per dressup id and other types are ignored.
     */
    final void addDressupSticker(int stickerType, Drawable drawable, int scaledWidth, int offsetX, RoomDress item) {
        for (Sticker sticker : stickerView.getStickers()) {
            if (sticker == null || !(sticker.data instanceof RoomDress)) {
                continue;
            }
            RoomDress stickerItem = (RoomDress) sticker.data;
            if (stickerItem.getDressupId().equals(item.getDressupId())) {
                return;
            }
        }
        drawable.getIntrinsicHeight();
        int baseHeight;
        int baseY;
        int position;

        // The wall band starts at y 0 with height wallRatio * screenHeight. The floor band has
        // height floorRatio * screenHeight and starts one pixel higher than the bottom; with 1080
        // and 0.375 that is height 405 at y 674.
        switch (stickerType) {
            case 1:
                baseHeight = (int) (wallRatio * screenHeight);
                baseY = 0;
                position = 0;
                break;
            case 2:
                position = isFirstStickerPrimary() ? 1 : 0;
                baseHeight = (int) (floorRatio * screenHeight);
                baseY = screenHeight - baseHeight - 1;
                break;
            default:
                return;
        }

        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Horizontal and vertical scale are set separately, so the image is stretched to the band.
        // A 1080 x 540 image on a 2160-wide canvas with a 675 band gets 2.0 by 1.25.
        float ratio = (float) scaledWidth / drawable.getIntrinsicWidth();
        DrawableSticker sticker = new DrawableSticker(this, drawable);
        sticker.prepare();
        sticker.movable = false;
        sticker.data = item;
        // Placed at -offsetX, so its left edge meets the scaled canvas's left edge, off screen.
        stickerView.insertSticker(sticker, position, isStickerTypeAt(stickerType),
                -offsetX,
                baseY,
                ratio,
                (float) baseHeight / intrinsicHeight, true);
    }

    /**
     * 添加一个场景素材或普通装扮：检查数量上限，把画布坐标换算为屏幕坐标后加入 StickerView。
     */
    final void addSceneSticker(Drawable drawable, int addType, float dx, float dy, float scaleX, float scaleY, Object tag, boolean autoSelect, boolean needScroll) {
        // SceneItem and RoomDress are capped per id by getRepeatLimit. When the limit is
        // reached, a toast is shown and nothing is added. Tags of any other type skip the check.
        if (tag instanceof SceneItem) {
            SceneItem sceneItem = (SceneItem) tag;
            int sceneCount = 0;
            for (Sticker s : stickerView.getStickers()) {
                if (s == null || !(s.data instanceof SceneItem)) continue;
                if (((SceneItem) s.data).getSceneId().equals(sceneItem.getSceneId())) sceneCount++;
            }
            if (sceneCount >= sceneItem.getRepeatLimit()) {
                Toast.makeText(this, getResources().getString(R.string.n5), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (tag instanceof RoomDress) {
            RoomDress stickerItem = (RoomDress) tag;
            int dressupCount = 0;
            for (Sticker s : stickerView.getStickers()) {
                if (s == null || !(s.data instanceof RoomDress)) continue;
                if (((RoomDress) s.data).getDressupId().equals(stickerItem.getDressupId())) dressupCount++;
            }
            if (dressupCount >= stickerItem.getRepeatLimit()) {
                Toast.makeText(this, getResources().getString(R.string.n5), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Canvas units become screen pixels through screenHeight / canvasHeight; dy is treated as
        // pointing up from the canvas center.
        final float ratio = (float) screenHeight / canvasHeight;
        // 偏移量从画布坐标系换算到屏幕坐标系
        dx = dx * ratio;
        dy = dy * ratio;
        final int viewWidth = screenWidth;
        final int viewHeight = screenHeight;
        final int scaledWidth = (int) (canvasRatio * viewHeight);
        final int intrinsicWidth = drawable.getIntrinsicWidth();
        final int intrinsicHeight = drawable.getIntrinsicHeight();

        // 贴纸左上角位置
        float posX = -(int) ((scaledWidth - viewWidth) / 2f) - intrinsicWidth / 2f + scaledWidth / 2f + dx;
        float posY = -(intrinsicHeight / 2f) + viewHeight / 2f - dy;

        // 贴纸中心在屏幕上的位置
        float centerToScreenX = screenWidth / 2f + dx;
        float centerToScreenY = screenHeight / 2f - dy;

        DrawableSticker stickerElement;
        stickerElement = new DrawableSticker(this, drawable);
        stickerElement.prepare();
        stickerElement.data = tag;
        // Flip comes from the dress or scene data; any other tag leaves the sticker unflipped.
        stickerElement.flipped = tag instanceof RoomDress ? ((RoomDress) tag).flip : tag instanceof SceneItem && ((SceneItem) tag).flip;

        // Stored scale is in canvas units and is multiplied by the same ratio as the offsets.
        final float scaleXAfter = scaleX * ratio;
        final float scaleYAfter = scaleY * ratio;
        // Locks the view onto the new sticker before it is added, the same state a long press
        // gives.
        if (needScroll) {
            stickerView.setActive(true);
            stickerView.setCanChangeSticker(false);
        }

        // addType is the insert position from findLayerInsertIndex or findStickerInsertIndex, so
        // stacking follows layer order.
        stickerView.addSticker(stickerElement, false, addType, posX, posY, scaleXAfter, scaleYAfter, centerToScreenX, centerToScreenY, needScroll);
        if (autoSelect) {
            stickerView.selectSticker(stickerElement);
        }

        // 滚动画布，使新贴纸位于屏幕水平中央
        if (needScroll) {
            // Slides the canvas so the new sticker's center lands at mid-screen. A center at 1060
            // on a 1920-wide screen slides by -100.
            float distanceCenterToScreenMid = centerToScreenX - (screenWidth / 2f);
            stickerView.slideBy(-distanceCenterToScreenMid);
        }
    }

    /**
     * 按画布坐标添加贴纸，不检查数量上限也不滚动画布。
     */
    final void addStickerAt(Drawable drawable, float dx, float dy, float scaleX, float scaleY, int z, Object tag, boolean autoScroll) {
        // Uses the same canvas-to-screen conversion as addSceneSticker, but skips the repeat check
        // and the slide. Despite its name, autoScroll only selects the new sticker.
        final float r = (float) screenHeight / canvasHeight;
        dx = dx * r;
        dy = dy * r;
        final int sw = screenWidth, sh = screenHeight;
        final int cw = (int) (canvasRatio * sh);
        final int dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        final float tx = screenWidth / 2f + dx;
        final float ty = screenHeight / 2f - dy;

        DrawableSticker sticker = new DrawableSticker(this, drawable);
        sticker.prepare();
        sticker.data = tag;
        stickerView.addSticker(sticker, true, z, -(int) ((cw - sw) / 2f) - dw / 2f + cw / 2f + dx,
                -(dh / 2f) + sh / 2f - dy, scaleX * r, scaleY * r, tx, ty, false);
        if (autoScroll) {
            stickerView.selectSticker(sticker);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // 底部工具栏（锁定 / 切换 / 保存）
    // ---------------------------------------------------------------------------------------------

    private ToolbarController toolbarController;

    private ConstraintLayout tutorialLayout;
    private ViewStub tutorialStub;
    private ExitDialog saveDialog;

    private void initToolbar() {
        // The only listener work mirrors the expanded state onto the lock button's selected state;
        // lock changes are ignored.
        toolbarController = new ToolbarController(null, null, null, null, DensityUtil.dp2px(this, 100.0f), lockButton, sceneLayout, exchangeButton, saveButton);

        toolbarController.listener = new ToolbarController.Listener() {

            @Override
            public void onExpandChanged(boolean isExpand) {
                lockButton.setSelected(isExpand);
            }

            @Override
            public void onLockChanged(boolean isLock) {
            }
        };
    }

    // 上传房间到云端；未登录或上传失败时弹出保存提示
    private void onSaveClick() {
        // An empty room is never uploaded.
        if (stickerView.getStickers() == null || stickerView.getStickers().size() <= 0) {
            return;
        }
        // Offline goes straight to showSaveDialog, whose confirm saves a local image and whose
        // cancel calls this method again.
        if (!PrettyGirlsApplication.isNetworkConnected()) {
            showSaveDialog();
        } else {
            showLoading(false);
            // On success the cache is dropped and the room list is fetched again through
            // showExchangeAction. Its callbacks hide the loading view, which is why onSaveSuccess
            // does not. sceneName is formatted into the success message.
            uploadRoom(new SaveCallback() {
                @Override
                public void onSaveSuccess() {
                    deleteSceneCache(sceneId);
                    showExchangeAction(0);
                    DialogUtil.show(EditRoomActivity.this, 1, String.format(getResources().getString(R.string.n6), sceneName));
                }

                @Override
                public void onSaveFailure() {
                    // A failed upload falls back to the same dialog as being offline.
                    hideLoading();
                    showSaveDialog();
                }
            });
        }
    }

    // ---------------------------------------------------------------------------------------------
    // 保存选项
    // ---------------------------------------------------------------------------------------------

    private void onExitOptions() {
        // Offers three paths: upload through onSaveClick, or a local image for saving or community
        // sharing, each behind the storage permission check. Nothing is offered for an empty room.
        if (stickerView.getStickers() == null || stickerView.getStickers().size() <= 0) {
            return;
        }
        final SaveOptionsDialog dialog = new SaveOptionsDialog(EditRoomActivity.this);
        dialog.listener = new SaveOptionsDialog.Listener() {
            @Override
            public void onConfirmSave() {
                onSaveClick();
            }

            @Override
            public void onSaveToLocal() {
                checkStoragePermission("save");
            }

            @Override
            public void onShareChoice() {
                checkStoragePermission("share");
            }
        };
        dialog.show();
    }

    private void showSaveDialog() {
        // Built once and reused. Cancel calls onSaveClick again, which comes back here if the
        // upload fails again.
        if (destroyed) return;
        if (saveDialog == null) {
            saveDialog = new ExitDialog(EditRoomActivity.this, getResources().getString(R.string.na), getResources().getString(R.string.n_), getResources().getString(R.string.n9), true);
            saveDialog.listener = new ExitDialog.Listener() {
                @Override
                public void onConfirm() {
                    checkStoragePermission("save");
                }

                @Override
                public void onCancel() {
                    onSaveClick();
                }
            };
        }
        saveDialog.show();
    }

    // ---------------------------------------------------------------------------------------------
    // 存储权限：保存到相册 / 分享到社区 / 分享到第三方
    // ---------------------------------------------------------------------------------------------

    PermissionDialog permissionDialog;


    /**
     * 分享到 QQ / QQ 空间前申请存储权限。
     */
    private void shareByViewId(final int viewId) {
        // Both read and write storage must be granted before a share starts. Only R.id.w7
        // (SHARE_MEDIA.QQ) and R.id.w_ (SHARE_MEDIA.QZONE) are handled, each with its own title
        // and description strings.
        PermissionRequest request = PermissionRequest.from(this).build();
        request.permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        request.request(new PermissionRequest.Callback() {
            @Override
            public void onGranted(List<String> grantedList) {
                if (destroyed) return;
                if (grantedList.contains("android.permission.READ_EXTERNAL_STORAGE") && grantedList.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    if (viewId == R.id.w7) {
                        String shareTitle = getResources().getString(R.string.o5);
                        String shareDesc = getResources().getString(R.string.nz);
                        new ShareAction(EditRoomActivity.this)
                            .setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(buildShareMedia(shareTitle, shareDesc))
                            .setCallback(shareListener)
                            .share();
                    } else if (viewId == R.id.w_) {
                        String shareTitle = getResources().getString(R.string.o6);
                        String shareDesc = getResources().getString(R.string.o0);
                        new ShareAction(EditRoomActivity.this)
                            .setPlatform(SHARE_MEDIA.QZONE)
                            .withMedia(buildShareMedia(shareTitle, shareDesc))
                            .setCallback(shareListener)
                            .share();
                    }
                }
            }

            @Override
            public void onDenied(List<Pair<String, Boolean>> statusList) {
                if (destroyed) return;
                // 写权限被永久拒绝时引导去设置页
                for (Pair<String, Boolean> pair : statusList) {
                    // Only a write-permission entry whose Boolean is true leads to the settings
                    // dialog; other denials end silently.
                    if (pair.first.equals("android.permission.WRITE_EXTERNAL_STORAGE") && pair.second) {
                        showPermissionDialog("share");
                        break;
                    }
                }
            }
        });
    }

    /**
     * Same two-permission gate as shareByViewId, but the action string is passed through to
     * finishSaveAction, and neither callback checks destroyed.
     */
    private void checkStoragePermission(final String action) {
        PermissionRequest request = PermissionRequest.from(this).build();
        request.permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        request.request(new PermissionRequest.Callback() {
            @Override
            public void onGranted(List<String> grantedList) {
                if (grantedList.contains("android.permission.READ_EXTERNAL_STORAGE") && grantedList.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    finishSaveAction(action);
                }
            }

            @Override
            public void onDenied(List<Pair<String, Boolean>> statusList) {
                for (Pair<String, Boolean> pair : statusList) {
                    if (pair.first.equals("android.permission.WRITE_EXTERNAL_STORAGE") && pair.second) {
                        showPermissionDialog(action);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 在子线程中绘制并写出图片，完成后回到主线程执行保存或分享。
     */

    private void finishSaveAction(final String action) {

        // Rendering and file writing run on a new thread. The UI work below is posted whether or
        // not the write threw.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    saveCanvasToFile(action);
                } catch (FileNotFoundException e) {
                    // 因缺少存储权限导致写文件失败时弹出权限提示
                    e.printStackTrace();
                    // Only a FileNotFoundException whose message contains "Permission denied"
                    // shows the permission dialog. Other write failures are only printed.
                    if (e.getMessage() != null && e.getMessage().contains("Permission denied")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPermissionDialog("save");
                            }
                        });
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Counts scene-item stickers for the tracking event; the loop runs on the
                        // UI thread, after the render finished.
                        int characterCount = 0;
                        for (Sticker sticker : stickerView.getStickers()) {
                            if (sticker != null && sticker.data instanceof SceneItem) {
                                characterCount++;
                            }
                        }
                        EventTracker.track(EditRoomActivity.this, "room_save_character_count", String.valueOf(characterCount));
                        try {
                            MobclickAgent.onEvent(EditRoomActivity.this, "room_save");
                        } catch (Exception ignored) {
                        }
                        AppState.markRoomSaved(EditRoomActivity.this);
                        switch (action) {
                            case "save":
                                toggleEditFragment(true);
                                // toggleEditFragment assigns editFragment when it is null, so the
                                // dereference here is on a non-null panel. Mode 0 is used here,
                                // and saveFullScreen passes 1.
                                editFragment.showImage(0, savedImagePath);
                                break;
                            case "share":
                                // The share path publishes only when a path was set. For "share",
                                // saveCanvasToFile always sets one before writing.
                                if (!TextUtils.isEmpty(savedImagePath)) {
                                    EventTracker.track(EditRoomActivity.this, "community_share_click", "\u4ece\u623f\u95f4\u7f16\u8f91");
                                    PublishActivity.start(EditRoomActivity.this, savedImagePath, 2);
                                }
                                break;
                            default:
                                break;
                        }
                        hideLoading();
                    }
                });
            }
        }.start();
    }

    /**
     * The dialog is created once, but setup and a fresh listener run on every call. The last flag
     * is true only for "share", and confirm opens the app settings page.
     */
    private void showPermissionDialog(final String type) {
        if (destroyed) return;
        if (permissionDialog == null) {
            permissionDialog = new PermissionDialog(this);
        }
        permissionDialog.setCancelable(false);
        permissionDialog.show();
        permissionDialog.setup(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, false, "share".equals(type)).listener = new PermissionDialog.Listener() {
            @Override
            public void onConfirm() {
                permissionDialog.dismiss();
                AppSettingsUtil.openAppSettings(EditRoomActivity.this);    // 打开应用设置页
            }

            @Override
            public void onCancel(boolean doNotAskAgain) {
                permissionDialog.dismiss();
            }
        };
    }

    // ---------------------------------------------------------------------------------------------
    // 房间切换
    // ---------------------------------------------------------------------------------------------

    private int sceneIndex = 0;

    /**
     * Re-fetches the room list without a loading view and without opening the exchange panel. If
     * the panel is showing it is updated at cardPosition, and the device vibrates once.
     */
    private void showExchangeAction(final int cardPosition) {
        fetchScenes(false, cardPosition, false);
        VibrationHelper.getInstance().vibrate(1);
    }

    // ---------------------------------------------------------------------------------------------
    // 点击事件
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.j_:
                onBackPressed();
                break;
            // The background image opens the save options rather than the back action.
            case R.id.pa:
                onExitOptions();
                break;
            case R.id.mn:
                // Expand and collapse are driven here and toolbarExpanded is kept in sync;
                // onExpandChanged mirrors the state onto the button.
                if (!toolbarExpanded) {
                    toolbarController.expand();
                    toolbarExpanded = true;
                } else {
                    toolbarController.collapse();
                    toolbarExpanded = false;
                }
                break;
            case R.id.k2:
                // The dialog is created once, but its listener is replaced on every click; confirm
                // asks the presenter to show help.
                if (helpDialog == null) {
                    helpDialog = new ConfirmDialog(EditRoomActivity.this, getResources().getString(R.string.cp), getResources().getString(R.string.ck), getResources().getString(R.string.cj));
                }
                helpDialog.listener = new ConfirmDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        if (roomPresenter != null) {
                            roomPresenter.showHelp();
                        }
                    }
                };
                helpDialog.show();
                break;
            case R.id.pi:
                // 房间列表尚未加载时先拉取再展示
                if (sceneList == null) {
                    fetchScenes(true, 0, true);
                    return;
                }
                try {
                    MobclickAgent.onEvent(this, "room_select_exchange");
                } catch (Exception ignored) {
                }
                showExchange(true, sceneIndex);
                return;
            case R.id.du:
                // 隐藏分享面板（带渐隐动画）
                shareBanner.startAnimation(hideAnimation);
                shareBanner.setVisibility(View.GONE);
                break;
            // These two platforms go through the storage permission check first; the three below
            // share directly.
            case R.id.w7:
            case R.id.w_:
                shareByViewId(v.getId());
                break;
            case R.id.w8: { // 微信好友
                EventTracker.track(this, "room_unlock_share_select", "\u5fae\u4fe1");
                String shareTitle = getResources().getString(R.string.o8);
                String shareDesc = getResources().getString(R.string.o2);
                new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(buildShareMedia(shareTitle, shareDesc))
                    .setCallback(shareListener)
                    .share();
                break;
            }
            case R.id.w6: { // 朋友圈
                EventTracker.track(this, "room_unlock_share_select", "\u670b\u53cb\u5708");
                String shareTitle = getResources().getString(R.string.o4);
                String shareDesc = getResources().getString(R.string.ny);
                new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(buildShareMedia(shareTitle, shareDesc))
                    .setCallback(shareListener)
                    .share();
                break;
            }
            case R.id.w9: { // 微博
                EventTracker.track(this, "room_unlock_share_select", "\u5fae\u535a");
                String shareTitle = getResources().getString(R.string.o7);
                String shareDesc = getResources().getString(R.string.o1);
                // Only this platform adds a text body on top of the web media.
                String shareTextContent = getResources().getString(R.string.o3);
                new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.SINA)
                    .withMedia(buildShareMedia(shareTitle, shareDesc))
                    .withText(shareTextContent)
                    .setCallback(shareListener)
                    .share();
                break;
            }
            default:
                break;
        }
    }

    private ConfirmDialog helpDialog;

    /**
     * Shared by the exchange button, onSaveClick and the payment flow. It refreshes sceneList and
     * sceneName and may update or open the exchange panel.
     */
    private void fetchScenes(boolean showLoading, final int position, final boolean updateRoom) {
        if (showLoading) {
            showLoading(true);
        }

        RoomApi.getInstance();
        RoomApi.fetchScenes(new ApiCallback<ApiResponse<List<RoomProduct>>>() {
            @Override
            public final void onSuccess(String json, ApiResponse<List<RoomProduct>> response) {
                super.onSuccess(json, response);

                // After destroy the result is ignored; onFinish and onError still hide the loading
                // view.
                if (destroyed) return;

                hideLoading();

                if (response.getData() == null) {
                    return;
                }

                // The loop does not break, so if several entries share the id, the last name wins.
                if (!TextUtils.isEmpty(sceneId)) {
                    for (RoomProduct scene : response.getData()) {
                        if (sceneId.equals(scene.getSceneId())) {
                            sceneName = scene.getName();
                        }
                    }
                }

                onScenesLoaded(position, response.getData(), updateRoom);
            }

            @Override
            public final void onFinish() {
                super.onFinish();

                hideLoading();
            }

            @Override
            public final void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);

                hideLoading();
            }
        });
    }

    /**
     * The panel is updated at the caller's position, but opening it with updateRoom uses
     * sceneIndex, the current scene's card.
     */
    private void onScenesLoaded(int position, List<RoomProduct> scenes, boolean updateRoom) {
        sceneList = scenes;
        if (isFragmentShown(exchangeFragment)) {
            exchangeFragment.setScenes(sceneList, position);
        }
        if (updateRoom) {
            showExchange(true, sceneIndex);
        }
    }

    /**
     * Every share links to ShareConfig.shareUrl with the given title and description.
     */
    private UMWeb buildShareMedia(String title, String desc) {
        UMWeb shareMedia = new UMWeb(ShareConfig.shareUrl);
        shareMedia.setTitle(title);
        shareMedia.setDescription(desc);
        shareMedia.setThumb(new UMImage(this));
        return shareMedia;
    }

    // ---------------------------------------------------------------------------------------------
    // 贴纸查询与层级
    // ---------------------------------------------------------------------------------------------

    private static RoomDress getStickerItem(Sticker sticker) {
        // Returns the RoomDress behind a sticker, or null for empty slots and scene stickers.
        if (sticker == null) return null;
        if (sticker.data instanceof RoomDress) return (RoomDress) sticker.data;
        return null;
    }

    /** 判断是否为墙面或地面装扮 */
    public static boolean isPrimarySticker(Sticker sticker) {
        // Used in onStickerSelected so that a long press on a fixed wall or floor sticker does not
        // show move controls.
        if (sticker == null) return false;
        if (sticker.data instanceof RoomDress) {
            RoomDress item = (RoomDress) sticker.data;
            return item.getStickerType() == 1 || item.getStickerType() == 2;
        }
        return false;
    }

    /** 返回第一个层级高于 data 的贴纸下标，用作插入位置 */
    public final int findLayerInsertIndex(Object data) {
        // Any data that is not a RoomDress is cast to SceneItem, so passing another type throws
        // ClassCastException.
        int newLayer = data instanceof RoomDress
            ? ((RoomDress) data).getLayerIndex()
            : ((SceneItem) data).getLayerIndex();
        // Returns the first sticker whose layer is strictly higher, so equal layers are inserted
        // after the existing ones. Layers 0, 0, 3, 5 with a new layer 3 give index 3.
        for (int i = 0; i < stickerView.getStickers().size(); i++) {
            Sticker s = stickerView.getStickers().get(i);
            if (s == null) continue;
            // Every sticker's tag must be a RoomDress or a SceneItem. A sticker with any other
            // tag throws here.
            int existLayer = s.data instanceof RoomDress
                ? ((RoomDress) s.data).getLayerIndex()
                : ((SceneItem) s.data).getLayerIndex();
            if (existLayer > newLayer) return i;
        }
        // When nothing has a higher layer, the new sticker goes on top.
        return stickerView.getStickers().size();
    }

    /**
     * Reports whether the slot a wall or floor sticker would take already holds one of that type.
     * The wall slot is index 0. The floor slot is index 1 behind a wall at 0 and index 0
     * otherwise; with wall, floor, ... a floor check looks at index 1 and returns true.
     */
    private boolean isStickerTypeAt(int stickerType) {
        switch (stickerType) {
            case 1:
                if (stickerView.getStickers().size() > 0) {
                    RoomDress item = getStickerItem(stickerView.getStickers().get(0));
                    return item != null && item.getStickerType() == 1;
                }
                return false;
            case 2:
                if (isFirstStickerPrimary()) {
                    if (stickerView.getStickers().size() > 1) {
                        RoomDress item = getStickerItem(stickerView.getStickers().get(1));
                        return item != null && item.getStickerType() == 2;
                    }
                } else {
                    if (stickerView.getStickers().size() > 0) {
                        RoomDress item = getStickerItem(stickerView.getStickers().get(0));
                        return item != null && item.getStickerType() == 2;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Despite the name, only a wall dress (type 1) at index 0 counts; a floor at index 0 returns
     * false.
     */
    private boolean isFirstStickerPrimary() {
        if (stickerView.getStickers().size() > 0) {
            RoomDress item = getStickerItem(stickerView.getStickers().get(0));
            return item != null && item.getStickerType() == 1;
        }
        return false;
    }

    /** 按 stickerTagMap 中登记的顺序计算插入位置，墙面/地面装扮始终保持在最底层 */
    public final int findStickerInsertIndex(Object stickerData) {
        int stickerIndex = stickerTagMap.indexOfValue(stickerData);
        for (int i = 0; i < stickerView.getStickers().size(); i++) {
            Sticker s = stickerView.getStickers().get(i);
            if (s == null) continue;

            int existStickerIndex = stickerTagMap.indexOfValue(s.data);
            // An unregistered sticker with a higher layer than the new item stops the scan, the
            // same rule findLayerInsertIndex uses.
            if (existStickerIndex == -1 && getLayerIndex(s.data) > getLayerIndex(stickerTagMap.valueAt(stickerIndex))) {
                return i;
            } else if (existStickerIndex > stickerIndex) {
                if (stickerView.getStickers().size() > 1) {
                    RoomDress secondItem = getStickerItem(stickerView.getStickers().get(1));
                    if (secondItem != null && secondItem.getStickerType() == 2 && i < 2) {
                        return 2;
                    }
                }
                if (stickerView.getStickers().size() > 0) {
                    RoomDress item = getStickerItem(stickerView.getStickers().get(0));
                    if (item != null && (item.getStickerType() == 1 || item.getStickerType() == 2) && i <= 0) {
                        return 1;
                    }
                }
                return i;
            }
        }
        return stickerView.getStickers().size();
    }

    /**
     * Returns -1 for any other tag, which is never higher than a real layer.
     */
    private static int getLayerIndex(Object data) {
        if (data instanceof RoomDress) {
            return ((RoomDress) data).getLayerIndex();
        } else if (data instanceof SceneItem) {
            return ((SceneItem) data).getLayerIndex();
        }
        return -1;
    }

    /** 把贴纸移到最上层，并使用当前最上层贴纸的层级 */
    public final void moveStickerToTop(Sticker sticker) {
        // The sticker is removed first, so the "top" sticker is the one below it; at least one
        // other sticker must remain. It takes the top sticker's layer, so if the top has layer 7
        // both now share 7, and it is appended at the end.
        stickerView.getStickers().remove(sticker);
        final Sticker topSticker = stickerView.getStickers().get(stickerView.getStickerCount() - 1);
        int nextLayerIndex = topSticker.data instanceof RoomDress
            ? ((RoomDress) topSticker.data).getLayerIndex()
            : ((SceneItem) topSticker.data).getLayerIndex();

        // Any tag that is not a RoomDress is cast to SceneItem.
        if (sticker.data instanceof RoomDress) {
            ((RoomDress) sticker.data).setLayerIndex(nextLayerIndex);
        } else {
            ((SceneItem) sticker.data).setLayerIndex(nextLayerIndex);
        }
        stickerView.getStickers().add(sticker);
    }

    // ---------------------------------------------------------------------------------------------
    // 采集当前摆放数据
    // ---------------------------------------------------------------------------------------------

    private synchronized List<StickerData> collectStickerData() {
        // Snapshots the view's list and converts it in stacking order. The output order is what
        // hasUnsavedChanges compares item by item.
        if (stickerSnapshot == null) {
            stickerSnapshot = new ArrayList<>();
        }
        stickerSnapshot.clear();
        stickerSnapshot.addAll(stickerView.getStickers());

        if (stickerSnapshot == null) return null;
        List<StickerData> list = new ArrayList<>();
        for (int i = 0; i < stickerSnapshot.size(); i++) {
            final Sticker sticker = stickerSnapshot.get(i);
            if (sticker != null) {
                if (sticker.data instanceof RoomDress) {
                    final RoomDress item = (RoomDress) sticker.data;
                    // Wall and floor dresses keep only id, type and layer; their position comes
                    // from the bands, so no position, scale or flip is recorded.
                    if (item.getStickerType() == 1 || item.getStickerType() == 2) {
                        // 墙面/地面装扮不记录位置
                        final StickerData element = new StickerData();
                        element.setId(item.getDressupId());
                        // Every RoomDress is recorded as type 1, wall, floor and free-placed
                        // alike. Only SceneItem gets type 2, which applyDressList relies on when
                        // it merges scene materials.
                        element.setType(1);
                        element.setLayerIndex(item.getLayerIndex());
                        list.add(element);
                    } else {
                        final StickerData element = new StickerData();
                        fillPlacement(sticker, element);
                        element.setId(item.getDressupId());
                        element.setType(1);
                        element.setLayerIndex(item.getLayerIndex());
                        list.add(element);
                    }
                }
                // Scene items always get a full placement through fillPlacement.
                if (sticker.data instanceof SceneItem) {
                    final SceneItem sceneItem = (SceneItem) sticker.data;
                    final StickerData element = new StickerData();
                    fillPlacement(sticker, element);
                    element.setId(sceneItem.getSceneId());
                    element.setType(2);
                    element.setLayerIndex(sceneItem.getLayerIndex());
                    list.add(element);
                }
            }

        }
        return list;
    }

    /**
     * Wraps the current layout for Gson serialization in uploadRoom.
     */
    private RoomProduct.DressupJson buildDressupJson() {
        RoomProduct.DressupJson dressupJson = new RoomProduct.DressupJson();
        dressupJson.setListDress(collectStickerData());
        return dressupJson;
    }

    /** 把贴纸的屏幕位置与缩放换算回画布坐标 */
    private void fillPlacement(final Sticker sticker, final StickerData element) {
        // Inverse of the placement in addSceneSticker. With screen 1920 x 540, canvasHeight 1080
        // (ratio 0.5), scale 0.75 and center 1000, 200, it stores ratio 1.5, x 80 and y 140.
        final float ratio = (float) screenHeight / canvasHeight;
        element.setRatio(sticker.getCurrentScale() / ratio);
        final PointF center = sticker.getMappedCenterPoint();
        final float centerX = center.x - screenWidth / 2f;
        final float centerY = screenHeight / 2f - center.y;
        element.setxAxis(Math.round(centerX / ratio));
        element.setyAxis(Math.round(centerY / ratio));
        element.setFlip(sticker.flipped);
    }

    /**
     * Used for the ratio only; positions are stored as rounded ints and compared exactly.
     */
    private static boolean isFloatEqual(float a, float b) {
        return Math.abs(a - b) < 0.00001f;
    }

    /** 比较当前摆放与加载时的摆放，判断是否有未保存的改动。 */
    private boolean hasUnsavedChanges() {
        // Checks run in order: the forced flag, then both lists empty meaning no change, then the
        // presenter check, then sizes, then each item. Because items are compared in stacking
        // order, reordering alone counts as a change.
        List<StickerData> currentData = collectStickerData();
        if (dressListChanged) {
            return true;
        }
        if (isListEmpty(dressList) && isListEmpty(currentData)) {
            return false;
        }
        // When nothing was loaded into dressList, the presenter's own record decides. The method
        // returns true here when the presenter reports a mismatch, and otherwise falls through.
        if (isListEmpty(dressList) && hasPresenterChange(currentData)) {
            return true;
        }
        // Any empty side or a size mismatch counts as a change; a baseline of 3 items against 4
        // current returns true.
        if (isListEmpty(dressList) || isListEmpty(currentData) || dressList.size() != currentData.size()) {
            return true;
        }
        // 逐项比较
        for (int i = 0; i < dressList.size(); i++) {
            if (dressList.get(i).getType() != currentData.get(i).getType() || !dressList.get(i).getId().equals(currentData.get(i).getId()) || dressList.get(i).getLayerIndex() != currentData.get(i).getLayerIndex() || !isFloatEqual(dressList.get(i).getRatio(), currentData.get(i).getRatio()) || dressList.get(i).getxAxis() != currentData.get(i).getxAxis() || dressList.get(i).getyAxis() != currentData.get(i).getyAxis() || dressList.get(i).isFlip() != currentData.get(i).isFlip()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats null and empty the same.
     */
    private static boolean isListEmpty(List<StickerData> list) {
        return list == null || list.size() <= 0;
    }

    /**
     * Reports no change when the presenter is absent.
     */
    private boolean hasPresenterChange(List<StickerData> currentData) {
        if (roomPresenter != null) {
            return !roomPresenter.matches(currentData);
        }
        return false;
    }

    /** 返回指定场景素材在贴纸列表中的下标，找不到时返回 -1 */
    final int findSceneIndex(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            return -1;
        }
        for (int i = 0; i < stickerView.getStickers().size(); i++) {
            Sticker sticker = stickerView.getStickers().get(i);
            if (sticker != null && sticker.data instanceof SceneItem) {
                if (sceneId.equals(((SceneItem) sticker.data).getSceneId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Created once at previewWidth x previewHeight and redrawn in place on every upload.
     */
    private Bitmap scenePreviewBitmap;
    private String previewImagePath;
    private Matrix previewMatrix = new Matrix();

    /** 绘制不含场景素材的房间预览图并写入本地文件。 */
    private void writeScenePreview() {
        // Renders the room without scene items into a fixed JPEG file that uploadRoom then sends.
        // It runs on the calling thread.
        int width = previewWidth;
        int height = previewHeight;
        if (scenePreviewBitmap == null) {
            scenePreviewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(scenePreviewBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.save();

        // Screen coordinates are shifted by canvasOffsetX, scaled to canvas pixels, then moved
        // left and up by 28% and 23% of the canvas. With a 2160 x 1080 canvas, view height 1080
        // and offset 120, screen x 484.8 maps to preview x 0.
        float scale = (float) canvasHeight / stickerView.getHeight();
        previewMatrix.setTranslate(canvasOffsetX, 0.0f);
        previewMatrix.postScale(scale, scale);
        previewMatrix.postTranslate(-(canvasWidth * 0.28f), -(canvasHeight * 0.23f));
        canvas.concat(previewMatrix);

        List<Sticker> stickers = stickerView.getStickers();

        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            // Scene items are left out; every other sticker is drawn in stacking order.
            if (sticker != null && !(sticker.data instanceof SceneItem)) {
                sticker.draw(canvas);
            }
        }

        canvas.restore();

        // The same path is overwritten on each save. Write failures are only printed, and
        // uploadRoom still uploads this path.
        previewImagePath = StorageUtil.getAppDir(PrettyGirlsApplication.instance) + "/room" + "/roomScenePreview.jpg";
        try {
            FileOutputStream outputStream = new FileOutputStream(previewImagePath);
            scenePreviewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // 导出图片
    // ---------------------------------------------------------------------------------------------

    private Bitmap watermarkBitmap;

    /** 按画布原始尺寸导出的整屏图 */
    private Bitmap fullScreenBitmap;

    public final void saveFullScreenImage() {
        // Exports at the full canvas size, with the scene offset passed to the view's draw
        // routine. The bitmap is allocated on the first call and reused after that.
        int heightCanvas = canvasHeight;
        int widthCanvas = canvasWidth;
        if (this.fullScreenBitmap == null) {
            this.fullScreenBitmap = Bitmap.createBitmap(widthCanvas, heightCanvas, Bitmap.Config.ARGB_8888);
        }
        final Canvas canvas = new Canvas(this.fullScreenBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.save();
        stickerView.drawStickers(canvas, canvasOffsetX, heightCanvas);
        canvas.restore();

        ConfigHelper.init(this);
        if (ConfigHelper.isWatermarkEnabled()) {
            if (watermarkBitmap == null)
                watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ad0);
            watermarkBitmap.getWidth();
            int h = watermarkBitmap.getHeight();
            // The watermark scales by screenHeight / canvasHeight with a margin of 5% of
            // canvasHeight, bottom left. With canvasHeight 1080, screenHeight 720 and a 90 px
            // mark, it is scaled to 60 and placed at 54, 966.
            float scaleWatermark = (float) screenHeight / canvasHeight;
            float margin = canvasHeight * 0.05f;
            Matrix matrixWatermark = new Matrix();
            matrixWatermark.setScale(scaleWatermark, scaleWatermark);
            matrixWatermark.postTranslate(margin, heightCanvas - margin - h * scaleWatermark);
            canvas.drawBitmap(watermarkBitmap, matrixWatermark, null);
        }

        // A timestamp file name keeps each export apart in the picture folder. Write failures are
        // only printed.
        savedImagePath = StorageUtil.getPictureDir(this) + "/" + System.currentTimeMillis() + ".jpg";

        try {
            FileOutputStream outputStream = new FileOutputStream(savedImagePath);
            this.fullScreenBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Written by the export methods on worker threads and read on the UI thread in the posted
     * runnables that follow each export.
     */
    private String savedImagePath;
    private Bitmap sharePreviewBitmap;
    private String pendingProductId;

    public final void saveCanvasToFile(final String action) throws FileNotFoundException {
        // Exports at screen size, scaled up when the screen is shorter than the canvas. A 1920 x
        // 720 screen with canvasHeight 1080 gives 2880 x 1080 in integer math.
        int height = screenHeight;
        int width = screenWidth;
        // 屏幕高度小于画布高度时按画布高度等比放大导出
        if (height < canvasHeight) {
            height = canvasHeight;
            width = screenWidth * height / screenHeight;
        }
        // Allocated on the first call and reused afterwards.
        if (sharePreviewBitmap == null) {
            sharePreviewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        final Canvas canvas = new Canvas(sharePreviewBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.save();
        stickerView.drawStickers(canvas, height);
        canvas.restore();

        ConfigHelper.init(this);
        if (ConfigHelper.isWatermarkEnabled()) {
            if (watermarkBitmap == null)
                watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ad0);
            int w = watermarkBitmap.getWidth();
            int h = watermarkBitmap.getHeight();
            float scaleWatermark;
            float markMargin;
            // The watermark is a quarter of the shorter side, with a margin of 5% of that side. On
            // 2880 x 1080 with a 200 px high mark it is scaled 1.35, placed 54 px in and 756 px
            // down.
            if (width < height) {
                scaleWatermark = 0.25f * width / w;
                markMargin = width * 0.05f;
            } else {
                scaleWatermark = 0.25f * height / h;
                markMargin = height * 0.05f;
            }
            Matrix matrixWatermark = new Matrix();
            matrixWatermark.setScale(scaleWatermark, scaleWatermark);
            matrixWatermark.postTranslate(markMargin, height - markMargin - h * scaleWatermark);
            canvas.drawBitmap(watermarkBitmap, matrixWatermark, null);
        }

        // 保存到相册或社区发布用的临时文件
        switch (action) {
            case "save":
                savedImagePath = StorageUtil.getPictureDir(this) + "/" + System.currentTimeMillis() + ".jpg";
                break;
            case "share":
                savedImagePath = StorageUtil.getAppDir(this) + "/dress_files/communityImages.png";
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(savedImagePath)) {
            return;
        }


        // Opening the stream can throw FileNotFoundException, which reaches finishSaveAction and
        // its permission check. A compress failure after that is not caught here.
        FileOutputStream outputStream = new FileOutputStream(savedImagePath);
        sharePreviewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private ExitDialog exitDialog;

    @Override
    public void onBackPressed() {
        // Back closes overlays first: edit panel, then exchange panel, then tutorial. Only then is
        // the room itself left.
        if (isFragmentShown(editFragment)) {
            toggleEditFragment(false);
        } else if (isFragmentShown(exchangeFragment)) {
            showExchange(false, -1);
        } else if (tutorialLayout != null && tutorialLayout.getVisibility() == View.VISIBLE) {
            hideTutorial();
        } else {
            // Unsaved work asks first. onConfirm leaves without saving; onCancel uploads and
            // leaves only when the upload succeeds. Both drop the local cache first.
            if (hasUnsavedChanges()) {
                if (exitDialog == null) {
                    exitDialog = new ExitDialog(EditRoomActivity.this, getResources().getString(R.string.co), getResources().getString(R.string.cm), getResources().getString(R.string.cn), true);
                    exitDialog.listener = new ExitDialog.Listener() {
                        @Override
                        public void onConfirm() {
                            // 不保存直接退出
                            deleteSceneCache(sceneId);
                            setExitAnimation(true, 2);
                            EditRoomActivity.super.onBackPressed();
                        }

                        @Override
                        public void onCancel() {
                            // 上传保存后退出
                            deleteSceneCache(sceneId);
                            showLoading(true);
                            uploadRoom(new SaveCallback() {


                                @Override
                                public void onSaveSuccess() {

                                    if (destroyed) return;
                                    hideLoading();
                                    // Updates the baseline to what was just saved before leaving.
                                    dressList = collectStickerData();
                                    dressListChanged = false;
                                    VibrationHelper.getInstance().vibrate(1);
                                    AppState.markRoomSaved(EditRoomActivity.this);
                                    setExitAnimation(true, 2);
                                    EditRoomActivity.super.onBackPressed();
                                }

                                @Override

                                public void onSaveFailure() {

                                    // A failed upload keeps the user in the editor; uploadRoom has
                                    // already shown the toast.
                                    hideLoading();

                                }
                            });

                        }
                    };
                }
                exitDialog.show();
            } else {
                // With nothing changed the cache is dropped, so the next start shows no restore
                // prompt.
                deleteSceneCache(sceneId);
                setExitAnimation(true, 2);
                super.onBackPressed();
            }
        }
    }


    @Override
    public final void onSaveFullScreenDone() {
    }

    /**
     * Result of uploadRoom. Exactly one method runs per call, except when a callback arrives after
     * destroy.
     */
    public interface SaveCallback {
        void onSaveSuccess();

        void onSaveFailure();

    }

    // ---------------------------------------------------------------------------------------------
    // 引导页与分享面板
    // ---------------------------------------------------------------------------------------------

    public final void hideTutorial() {
        // Once the stub has inflated, ViewStub forwards visibility to the inflated layout, so this
        // hides the tutorial that onBackPressed checks.
        tutorialStub.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void setSceneId(String currentSceneId) {
        this.currentSceneId = currentSceneId;
    }

    @Override
    public final void showTutorial() {
        // The first VISIBLE inflates the stub; tutorialLayout can only be found after that. The
        // close button and the four animated images are bound on every call.
        tutorialStub.setVisibility(View.VISIBLE);
        tutorialLayout = (ConstraintLayout) findViewById(R.id.sj);
        ImageView close = (ImageView) findViewById(R.id.ln);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTutorial();
            }
        });
        ImageView tut1 = (ImageView) findViewById(R.id.mf);
        LoadingAnimator.setImage(tut1, R.drawable.bd);
        LoadingAnimator.startAnimation(tut1);
        ImageView tut2 = (ImageView) findViewById(R.id.mi);
        LoadingAnimator.setImage(tut2, R.drawable.bf);
        LoadingAnimator.startAnimation(tut2);
        ImageView tut3 = (ImageView) findViewById(R.id.mg);
        LoadingAnimator.setImage(tut3, R.drawable.be);
        LoadingAnimator.startAnimation(tut3);
        ImageView tut4 = (ImageView) findViewById(R.id.mj);
        LoadingAnimator.setImage(tut4, R.drawable.bg);
        LoadingAnimator.startAnimation(tut4);
    }

    @Override
    public final void showShareUnlock(String sceneId) {
        // Stores the id that shareListener unlocks after a successful share.
        this.shareSceneId = sceneId;
        EventTracker.track(this, "room_unlock_share_click", sceneId);

        // 清除上一次的动画后显示分享面板
        shareBanner.clearAnimation();
        shareBanner.setVisibility(View.VISIBLE);
        shareBanner.startAnimation(showAnimation);
    }

    @Override
    public final void resetToolbar() {
        // Collapses only when the toolbar was expanded, and keeps toolbarExpanded in sync.
        if (toolbarExpanded) {
            toolbarController.collapse();
            toolbarExpanded = false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // RoomView 回调：购买、解锁、添加与移除贴纸
    // ---------------------------------------------------------------------------------------------

    @Override
    public final void payForDressup(String name, String productId, String price, String from) {
        // Pending action 8 tells the pay listener to run onPayAfterShare after a successful
        // payment.
        AppState.pendingAction = 8;
        payDialog.pay(name, productId, price, from);
    }

    @Override
    public final void payForProduct(String name, String image, String count, String actionId) {
        AppState.pendingAction = 8;
        // Same pending action as payForDressup; the action id is also stored in pendingProductId.
        pendingProductId = actionId;
        payDialog.showProduct(name, image, count, actionId);
    }

    @Override
    public final void requestUnlock(String sceneId) {
        // The loading view is hidden in both outcomes, including a parse failure, which then
        // returns silently. Code 0 refreshes the current scene; any other code shows the server
        // message.
        showLoading(true);
        if (dataLoader == null) dataLoader = new RoomDataLoader(this);
        dataLoader.unlock(sceneId, new StringCallback() {
            @Override
            public final void onResponse(String response, int id) {
                handleResponse(response);
            }

            @Override
            public final void onError(Call call, Exception e, int id) {
                hideLoading();
            }

            private void handleResponse(String response) {
                if (destroyed) return;
                hideLoading();
                BindResponse result;
                try {
                    result = new Gson().fromJson(response, BindResponse.class);
                } catch (Exception e) {
                    return;
                }

                if (result == null) return;

                if (result.getCode() == 0) {
                    if (roomPresenter != null) {
                        roomPresenter.refreshScene(currentSceneId, "", false);
                    }
                } else {
                    Toast.makeText(EditRoomActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public final void addScene(final SceneItem data, final boolean autoSelect, final boolean firstAdd) {
        if (data == null) return;
        // Unlike addDressup there is no downloading guard, so repeated calls can load and add the
        // same scene more than once, up to its repeat limit.
        Glide.with(this).load(data.getPreview()).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                if (destroyed) return;
                addSceneSticker(resource.getCurrent(), findLayerInsertIndex(data), data.getxAxis(), data.getyAxis(), data.getRatio(), data.getRatio(), data, autoSelect, firstAdd);
            }
        });
    }

    @Override
    public final void refreshScene(final SceneItem data) {
        if (data == null) {
            return;
        }
        // Every sticker with a matching scene id is replaced, and its placement is captured before
        // the asynchronous load.
        for (int i = 0; i < stickerView.getStickers().size(); i++) {
            final Sticker sticker = stickerView.getStickers().get(i);
            if (sticker == null) {
                continue;
            }
            if (sticker.data instanceof SceneItem) {
                SceneItem sceneItem = (SceneItem) sticker.data;
                if (data.getSceneId().equals(sceneItem.getSceneId())) {
                    final StickerData before = new StickerData();
                    fillPlacement(sticker, before);
                    Glide.with(this).load(data.getPreview()).into(new SimpleTarget<GlideDrawable>() {

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                            if (destroyed) return;
                            // 用新的预览图替换旧贴纸，保持原有位置与缩放
                            stickerView.getStickers().remove(sticker);
                            addSceneSticker(resource.getCurrent(), findLayerInsertIndex(data), before.getxAxis(), before.getyAxis(), before.getRatio(), before.getRatio(), data, false, false);
                        }
                    });
                }
            }
        }
    }

    @Override
    public final void addDressup(final RoomDress stickerItem, final boolean autoSelect, final boolean firstAdd) {
        // Entries with no image, or already downloading, are skipped; the flag set next stops
        // repeated taps from starting duplicate loads.
        if (stickerItem == null || TextUtils.isEmpty(stickerItem.getImage())) return;
        if (stickerItem.isDownloading()) return;
        stickerItem.setDownloading(true);

        if (roomPresenter != null) {
            roomPresenter.onDownloadStart(stickerItem.getDressupId());
        }

        // Both listener paths clear the downloading flag and end the presenter's download state. A
        // failure also shows a toast unless the activity is destroyed. Returning false lets Glide
        // go on to deliver the resource to the target below.
        Glide.with(this).load(stickerItem.getImage()).listener(new RequestListener<String, GlideDrawable>() {
            private boolean onFailed() {
                stickerItem.setDownloading(false);
                if (roomPresenter != null) {
                    roomPresenter.onDownloadEnd(stickerItem.getDressupId());
                }
                if (destroyed) return false;
                Toast.makeText(EditRoomActivity.this, getResources().getString(R.string.kh), Toast.LENGTH_SHORT).show();
                return false;
            }

            private boolean onFailedSilently() {
                stickerItem.setDownloading(false);
                if (roomPresenter != null) {
                    roomPresenter.onDownloadEnd(stickerItem.getDressupId());
                }
                return false;
            }

            @Override
            public final boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return onFailed();
            }

            @Override
            public final boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return onFailedSilently();
            }
        }).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                if (destroyed) return;
                // Type 1 is wall and type 2 is floor, each tiled when getIsTiled() is 1 and
                // stretched otherwise. Type 3 is free-placed, in layer order, with the caller's
                // select and scroll flags. Any other type loads but adds nothing.
                switch (stickerItem.getStickerType()) {
                    case 1:
                        if (stickerItem.getIsTiled() == 1) {
                            addTiledDressup(1, resource.getCurrent(), canvasOffsetX, stickerItem);
                        } else {
                            addDressupSticker(1, resource.getCurrent(), canvasScaledWidth, canvasOffsetX, stickerItem);
                        }
                        break;
                    case 2:
                        if (stickerItem.getIsTiled() == 1) {
                            addTiledDressup(2, resource.getCurrent(), canvasOffsetX, stickerItem);
                        } else {
                            addDressupSticker(2, resource.getCurrent(), canvasScaledWidth, canvasOffsetX, stickerItem);
                        }
                        break;
                    case 3:
                        addSceneSticker(resource.getCurrent(), findLayerInsertIndex(stickerItem), stickerItem.getxAxis(), stickerItem.getyAxis(), stickerItem.getRatio(), stickerItem.getRatio(), stickerItem, autoSelect, firstAdd);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public final void addSceneAt(final SceneItem data, final int index, final boolean autoSelect) {
        // Registers the item at the presenter's index before loading, so findStickerInsertIndex
        // can rank it when the image arrives. The sticker is never scrolled to.
        stickerTagMap.put(index, data);
        Glide.with(this).load(data.getPreview()).into(new SimpleTarget<GlideDrawable>() {

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                if (destroyed) return;
                addSceneSticker(resource.getCurrent(), findStickerInsertIndex(data),
                        data.getxAxis(), data.getyAxis(), data.getRatio(), data.getRatio(), data, autoSelect, false);
            }
        });
    }

    @Override
    public final void addDressupAt(final RoomDress item, final int index, final boolean autoSelect) {
        // Ordered variant of addDressup. It does not check or set the downloading flag at the
        // start, though its listener paths still clear it.
        if (item == null || TextUtils.isEmpty(item.getImage())) {
            return;
        }
        stickerTagMap.put(index, item);
        if (roomPresenter != null) {
            roomPresenter.onDownloadStart(item.getDressupId());
        }
        Glide.with(this).load(item.getImage()).listener(new RequestListener<String, GlideDrawable>() {
            private boolean onFailed() {
                item.setDownloading(false);
                if (roomPresenter != null) {
                    roomPresenter.onDownloadEnd(item.getDressupId());
                }
                if (destroyed) return false;
                Toast.makeText(EditRoomActivity.this, getResources().getString(R.string.kh), Toast.LENGTH_SHORT).show();
                return false;
            }

            private boolean onFailedSilently() {
                item.setDownloading(false);
                if (roomPresenter != null) {
                    roomPresenter.onDownloadEnd(item.getDressupId());
                }
                return false;
            }

            @Override
            public final boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return onFailed();
            }

            @Override
            public final boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return onFailedSilently();
            }
        }).into(new SimpleTarget<GlideDrawable>() {

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                if (destroyed) return;
                if (item.getStickerType() == 1) {
                    switch (item.getIsTiled()) {
                        case 1:
                            addTiledDressup(1, resource.getCurrent(), canvasOffsetX, item);
                            break;
                        default:
                            addDressupSticker(1, resource.getCurrent(), canvasScaledWidth, canvasOffsetX, item);
                            break;
                    }
                } else if (item.getStickerType() == 2) {
                    switch (item.getIsTiled()) {
                        case 1:
                            addTiledDressup(2, resource.getCurrent(), canvasOffsetX, item);
                            break;
                        default:
                            addDressupSticker(2, resource.getCurrent(), canvasScaledWidth, canvasOffsetX, item);
                            break;
                    }
                } else if (item.getStickerType() == 3) {
                    // Free-placed dresses here use registration order rather than pure layer
                    // order, and never scroll.
                    addSceneSticker(resource.getCurrent(), findStickerInsertIndex(item),
                            item.getxAxis(), item.getyAxis(), item.getRatio(), item.getRatio(), item, autoSelect, false);
                }
            }
        });
    }

    @Override
    public final void removeDressups(List<RoomDress> list) {
        // Walks backward so removing an element does not shift the ones still to be visited. Each
        // match runs onStickerDeleted by hand, so the presenter is told just as for a user delete.
        for (int i = stickerView.getStickers().size() - 1; i >= 0; i--) {
            Sticker sticker = stickerView.getStickers().get(i);
            RoomDress item = getStickerItem(sticker);
            if (item != null) {
                for (int k = 0; k < list.size(); k++) {
                    RoomDress temp = list.get(k);
                    if (temp != null) {
                        if (item.getDressupId().equals(temp.getDressupId())) {
                            stickerView.getStickers().remove(sticker);
                            if (stickerView.getOnStickerOperationListener() != null) {
                                stickerView.getOnStickerOperationListener().onStickerDeleted(stickerView, sticker);
                            }
                        }
                    }
                }
            }
        }
        // postInvalidate redraws once after the whole batch, rather than after each removal.
        stickerView.postInvalidate();
    }

    @Override
    public final void removeScenes(List<SceneItem> list) {
        // Same backward removal as removeDressups, matching scene items by scene id.
        for (int i = stickerView.getStickers().size() - 1; i >= 0; i--) {
            Sticker sticker = stickerView.getStickers().get(i);
            if (sticker == null) {
                continue;
            }
            if (sticker.data instanceof SceneItem) {
                SceneItem item = (SceneItem) sticker.data;
                if (item != null) {
                    for (int k = 0; k < list.size(); k++) {
                        SceneItem temp = list.get(k);
                        if (temp != null) {
                            if (item.getSceneId().equals(temp.getSceneId())) {
                                stickerView.getStickers().remove(sticker);
                                if (stickerView.getOnStickerOperationListener() != null) {
                                    stickerView.getOnStickerOperationListener().onStickerDeleted(stickerView, sticker);
                                }
                            }
                        }
                    }
                }
            }
        }
        stickerView.postInvalidate();
    }

    @Override
    public final void saveFullScreen() {
        // The canvas-size export runs off the UI thread, and the result opens in the edit panel in
        // mode 1.
        showLoading(true);
        new Thread() {
            @Override
            public void run() {
                super.run();

                saveFullScreenImage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MobclickAgent.onEvent(EditRoomActivity.this, "room_save_full_screen");
                        } catch (Exception ignored) {
                        }
                        toggleEditFragment(true);
                        editFragment.showImage(1, savedImagePath);
                        hideLoading();
                    }
                });
            }
        }.start();
    }

    private void resetAlpha() {
        sceneLayout.setAlpha(1f);
        lockButton.setAlpha(1f);
    }

    private void resetBarAlpha() {
        rootLayout.setAlpha(1f);
    }

    // ---------------------------------------------------------------------------------------------
    // Fragment 管理
    // ---------------------------------------------------------------------------------------------

    private void addRoomFragment() {
        // After recreation the fragment manager already holds the presenter, so it is found by tag
        // instead of being added twice.
        String tag = RoomPresenter.class.getName();
        roomPresenter = (RoomPresenter) findFragment(tag);
        if (roomPresenter == null) {
            roomPresenter = RoomPresenter.newInstance();
            addFragment(roomPresenter, R.id.u5, 0, 0, tag, true);
        }
    }

    private void showRoomFragment() {
        if (roomPresenter == null) {
            addRoomFragment();
        } else {
            showFragment(roomPresenter, 0, 0, true);
        }
    }

    private void addEditFragment() {
        String tag = EditFragment.class.getName();
        editFragment = (EditFragment) findFragment(tag);
        if (editFragment == null) {
            editFragment = EditFragment.newInstance();
            addFragment(editFragment, R.id.gh, R.anim.ac, R.anim.ad, tag, true);
        }
    }

    /**
     * The first call adds the panel. Later calls show or hide it with the given flag, and the
     * status bar color follows the panel.
     */
    private void toggleEditFragment(boolean show) {
        if (editFragment == null) {
            addEditFragment();
        } else {
            showFragment(editFragment, R.anim.ac, R.anim.ad, show);
        }
        if (show) {
            StatusBarHelper.setColor(this, getResources().getColor(R.color.eg));
        } else {
            StatusBarHelper.setColor(this, getResources().getColor(R.color.ef));
        }
    }

    /**
     * Restores the same color that toggleEditFragment(false) sets.
     */
    public final void resetStatusBarColor() {
        StatusBarHelper.setColor(this, getResources().getColor(R.color.ef));
    }

    private void addExchangeFragment() {
        String tag = ExchangeFragment.class.getName();
        exchangeFragment = (ExchangeFragment) findFragment(tag);
        if (exchangeFragment == null) {
            exchangeFragment = ExchangeFragment.newInstance();
            addFragment(exchangeFragment, R.id.gi, R.anim.ac, R.anim.ad, tag, true);
        }
    }

    /**
     * Room list from the server; it stays null until the first successful fetch, which onClick
     * uses to decide whether to fetch.
     */
    private List<RoomProduct> sceneList;
    /**
     * The listener is set again on every call. On show, the panel receives sceneList and the card
     * to focus, and both status bar helpers switch to their panel styles.
     */
    private void showExchange(boolean show, int cardPosition) {
        if (show) {
            EventTracker.track(this, "diamond_cost_show", "\u4ece\u623f\u95f4\u7f16\u8f91-\u623f\u95f4\u5361\u4f4d");
            EventLogger.log(this, "pro_expend_show", "\u4ece\u623f\u95f4\u7f16\u8f91-\u623f\u95f4\u5361\u4f4d");
        }
        if (exchangeFragment == null) {
            addExchangeFragment();
        } else {
            showFragment(exchangeFragment, R.anim.ac, R.anim.ad, show);
        }
        // addExchangeFragment assigns the field, so it is non-null here on the first call as well.
        exchangeFragment.listener = exchangeListener;

        if (show) {
            exchangeFragment.setScenes(sceneList, cardPosition);
            setStatusBarStyle(2);
            ActivityUtils.setStatusBarStyle(this, 13);
        } else {
            setStatusBarStyle(0);
            ActivityUtils.setStatusBarStyle(this, 2);
        }
    }

    private ExitDialog switchDialog;

    private void applyScene(RoomProduct scene) {
        // Picking the current scene only closes the panel.
        if (!TextUtils.isEmpty(sceneId) && sceneId.equals(scene.getSceneId())) {
            showExchange(false, -1);
            return;
        }
        // 有未保存改动时先确认再切换
        pendingScene = scene;
        // With unsaved work, the switch waits for the confirm dialog; cancel keeps the current
        // room and the panel open.
        if (hasUnsavedChanges()) {
            if (switchDialog == null) {
                switchDialog = new ExitDialog(EditRoomActivity.this, getResources().getString(R.string.n7),
                    getResources().getString(R.string.ck), getResources().getString(R.string.cj), true);
                switchDialog.listener = new ExitDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        doSwitchScene();
                    }

                    @Override
                    public void onCancel() {
                    }
                };
            }
            switchDialog.show();
            return;
        }
        doSwitchScene();
    }

    private RoomProduct pendingScene;

    private void doSwitchScene() {
        // The current scene's cache is dropped before the switch, and the presenter's dress list
        // and selection are cleared.
        deleteSceneCache(sceneId);
        showExchange(false, -1);
        if (roomPresenter != null) {
            roomPresenter.clearDressList();
            roomPresenter.clearSelection();
        }
        this.dressListChanged = false;
        // 目标房间有本地缓存时询问是否恢复
        savedDressList = RoomCache.load(pendingScene.getSceneId());
        if (savedDressList != null && savedDressList.size() > 0) {
            ExitDialog dialog = new ExitDialog(EditRoomActivity.this, getResources().getString(R.string.n1), getResources().getString(R.string.mz), getResources().getString(R.string.n0));
            dialog.listener = new ExitDialog.Listener() {
                @Override
                public void onConfirm() {
                    savedDressList = null;
                    switchScene(pendingScene);
                }

                @Override
                public void onCancel() {
                    if (sceneList == null) return;
                    sceneId = pendingScene.getSceneId();
                    // The baseline becomes the server default while the cached layout is shown, so
                    // a restored layout that differs counts as unsaved until saved.
                    dressList = findDressListForScene(sceneList, sceneId);
                    if (roomPresenter != null) {
                        stickerTagMap.clear();
                        roomPresenter.applyDresses(savedDressList, true);
                    }
                    savedDressList = null;
                }
            };
            dialog.show();
            return;
        }
        switchScene(pendingScene);
    }

    private void switchScene(RoomProduct scene) {
        // Does nothing until sceneList is loaded. Otherwise the scene's server defaults become
        // both the baseline and the applied layout.
        if (sceneList == null) {
            return;
        }
        sceneId = scene.getSceneId();
        dressList = findDressListForScene(sceneList, sceneId);
        if (roomPresenter != null) {
            stickerTagMap.clear();
            roomPresenter.applyDresses(dressList, true);
        }
    }

    ExchangeFragment.Listener exchangeListener = new ExchangeFragment.Listener() {
        @Override
        public void onExchangeClosed() {
            showExchange(false, -1);
        }

        @Override
        public void onDiamondPurchase(int cardPosition, RoomProduct data) {
            // Pending action 14 and the card position let the pay listener refresh the exchange
            // panel on that card after payment.
            AppState.pendingAction = 14;
            pendingCardPosition = cardPosition;
            EventTracker.track(EditRoomActivity.this, "diamond_cost_click", "\u4ece\u623f\u95f4\u7f16\u8f91-\u623f\u95f4\u5361\u4f4d");
            EventLogger.log(EditRoomActivity.this, "pro_expend_click", "\u4ece\u623f\u95f4\u7f16\u8f91-\u623f\u95f4\u5361\u4f4d", data.getProductId());
            payDialog.pay(data.getName(), data.getProductId(), data.getDiamondPrice(), "\u4ece\u623f\u95f4\u7f16\u8f91-\u623f\u95f4\u5361\u4f4d");
        }

        @Override
        public void onShareUnlock(int cardPosition) {
            // Share-unlock here only refreshes the room list and vibrates, passing the card
            // position.
            showExchangeAction(cardPosition);
        }

        @Override
        public void onProductSelected(int position, RoomProduct product) {
            applyScene(product);
        }

        @Override
        public void onIgnored(int cardPosition) {

        }
    };

    private void initDressDialog() {
        // 复用重建前已添加的支付弹窗
        String tag = PayDialog.class.getName();
        // After recreation the dialog fragment is reused by tag, and only the listener is
        // reattached.
        payDialog = (PayDialog) getSupportFragmentManager().findFragmentByTag(tag);
        if (payDialog == null) {
            payDialog = new PayDialog();
            addFragment(payDialog, R.id.tj, 0, 0, tag, true);
        }
        payDialog.listener = new PayDialog.PayDialogListener() {
            @Override
            public void onPayResult(int errCode, String errMsg) {
                // 支付成功后继续之前的操作
                if (errCode == 0) {
                    // The pending action is set to 999 before acting, so each action runs once and
                    // the second check cannot also match.
                    if (AppState.pendingAction == 8) {
                        AppState.pendingAction = 999;
                        onPayAfterShare();
                    }
                    if (AppState.pendingAction == 14) {
                        AppState.pendingAction = 999;
                        showExchangeAction(pendingCardPosition);
                    }
                }
            }

            @Override
            public void onDiamondPayResult(String orderId, String status) {
                // Success here is judged only by orderId equal to "0"; status is not read.
                if ("0".equals(orderId)) {
                    if (AppState.pendingAction == 8) {
                        AppState.pendingAction = 999;
                        onPayAfterShare();
                    }
                    if (AppState.pendingAction == 14) {
                        AppState.pendingAction = 999;
                        showExchangeAction(pendingCardPosition);
                    }
                }
            }

            @Override
            public void onReload() {

            }

            @Override
            public void onVisibilityChanged(boolean success) {

            }

            @Override
            public void onDismiss() {

            }
        };
    }

    private int pendingCardPosition;

    /**
     * Shows a 2000 ms message and refreshes the current scene, so newly bought items are unlocked.
     */
    private void onPayAfterShare() {
        final DialogUtil dialog = new DialogUtil(EditRoomActivity.this, 1, getResources().getString(R.string.qv));
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 2000L);
        // 支付成功后刷新当前场景
        if (roomPresenter != null) {
            roomPresenter.refreshScene(currentSceneId, "", false);
        }
    }

    @Override
    public void onUnreadCallback(int type) {
        // hasUnsavedChanges runs on the calling thread; only the cache write runs on a new thread,
        // and it is synchronized with collectStickerData.
        if (type == 1) {

            // Task type 1 caches the layout on a background thread, only when it has
            // changed.
            if (!hasUnsavedChanges()) {
                return;
            }
            // 有未保存改动时在后台缓存当前房间数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveRoomData();
                }
            }).start();
        }
    }

    private void setStatusBarStyle(int mode) {
        // Modes 0 to 3 each set one color, and only mode 1 also sets dark icons; any other mode
        // changes nothing.
        switch (mode) {
            case 0:
                StatusBarHelper.setColor(this, getResources().getColor(R.color.ef));
                break;
            case 1:
                StatusBarHelper.setColor(this, getResources().getColor(R.color.en));
                StatusBarHelper.setDarkIcons(this);
                break;
            case 2:
                StatusBarHelper.setColor(this, getResources().getColor(R.color.ep));
                break;
            case 3:
                StatusBarHelper.setColor(this, getResources().getColor(R.color.eo));
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean isThemeApplied() {
        return themeApplied;
    }

    // ---------------------------------------------------------------------------------------------
    // 房间列表与上传
    // ---------------------------------------------------------------------------------------------

    /** 拉取房间列表并找出当前场景的默认装扮 */
    public final void loadSceneDressList(final DressListCallback callback) {
        // Uses the same room API as fetchScenes. The scene's default list is resolved against
        // sceneId, which may pick the first scene. onFinish also passes null to the callback.
        RoomApi.getInstance();
        RoomApi.fetchScenes(new ApiCallback<ApiResponse<List<RoomProduct>>>() {
            @Override
            public final void onSuccess(String json, ApiResponse<List<RoomProduct>> response) {
                super.onSuccess(json, response);
                hideLoading();
                if (response.getData() == null) {
                    if (callback != null) {
                        callback.onDressListLoaded(null);
                    }
                    return;
                }
                sceneList = response.getData();
                List<StickerData> list = findDressListForScene(sceneList, sceneId);
                if (callback != null) {
                    callback.onDressListLoaded(list);
                }
            }

            @Override
            public final void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onDressListLoaded(null);
                }
            }

            @Override
            public final void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                hideLoading();
            }
        });
    }

    /** 在房间列表中查找指定场景的装扮；未指定场景时取第一个并记为当前场景 */
    private List<StickerData> findDressListForScene(List<RoomProduct> scenes, String targetSceneId) {
        // Scenes that are null or have no dressupJson are skipped. With an empty target only index
        // 0 can match, so a null first scene gives null.
        List<StickerData> result = null;
        for (int i = 0; i < scenes.size(); i++) {
            RoomProduct scene = scenes.get(i);
            if (scene != null && scene.getDressupJson() != null) {
                List<StickerData> listDress = scene.getDressupJson().getListDress();
                // As a side effect this sets sceneId, sceneName and sceneIndex. With no target the
                // first scene becomes the current one; a target found at index 3 sets sceneIndex
                // 3.
                if (TextUtils.isEmpty(targetSceneId)) {
                    if (i != 0) {
                        continue;
                    }
                    sceneId = scene.getSceneId();
                    sceneName = scene.getName();
                    sceneIndex = 0;
                } else {
                    if (!targetSceneId.equals(scene.getSceneId())) {
                        continue;
                    }
                    sceneName = scene.getName();
                    sceneIndex = i;
                }
                result = listDress;
            }
        }
        return result;
    }

    /** 先上传预览图，再把房间摆放数据保存到服务端 */
    public final void uploadRoom(final SaveCallback callback) {
        // Nothing is uploaded without a scene id, and the failure callback is called.
        if (TextUtils.isEmpty(sceneId)) {
            if (callback != null) {
                callback.onSaveFailure();
            }
            return;
        }
        // The preview file is written on the calling thread before the upload starts.
        writeScenePreview();
        RoomApi.getInstance();
        RoomApi.uploadImage(previewImagePath, new ImageUploader.Callback() {
            @Override
            public void onUploaded(String imagePath) {
                RoomApi.getInstance();
                // The layout is collected again when the image upload finishes, so it reflects the
                // stickers at that moment, not at the click.
                RoomApi.saveRoom(sceneId, new Gson().toJson(buildDressupJson()), imagePath, "", "", "2", new StringCallback() {
                    @Override
                    public final void onResponse(String response, int id) {
                        handleResponse(response);
                    }

                    @Override
                    public final void onError(Call call, Exception e, int id) {
                        if (destroyed) return;
                        Toast.makeText(EditRoomActivity.this, getResources().getString(R.string.kh), Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.onSaveFailure();
                        }
                    }

                    private void handleResponse(String response) {
                        if (destroyed) return;
                        // There is no try around this parse, unlike requestUnlock.
                        BindResponse result = new Gson().fromJson(response, BindResponse.class);

                        if (result == null) {
                            if (callback != null) {
                                callback.onSaveFailure();
                            }
                            return;
                        }

                        // A nonzero code shows the server message and fails the save.
                        if (result.getCode() != 0) {
                            Toast.makeText(EditRoomActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                callback.onSaveFailure();
                            }
                            return;
                        }

                        // The baseline is collected after the server answered, so edits made
                        // during the upload also become part of it.
                        dressList = collectStickerData();
                        dressListChanged = false;
                        if (callback != null) {
                            callback.onSaveSuccess();
                        }
                    }
                });
            }

            @Override
            public void onUploadFailed() {
                if (destroyed) return;
                Toast.makeText(EditRoomActivity.this, getResources().getString(R.string.kh), Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onSaveFailure();
                }
            }
        });

    }


    /**
     * Opens the editor with no extras, so the scene and dresses come from the first room in the
     * list.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, EditRoomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    public static void startWithSceneId(Activity context, String sceneId) {
        Intent intent = new Intent(context, EditRoomActivity.class);
        intent.putExtra(EXTRA_SCENE_ID, sceneId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    /**
     * dataSet is a JSON array of FeaturedRoomDress; loadIntentData turns it into dressList.
     */
    public static void startWithStickerData(Activity context, String dataSet) {
        Intent intent = new Intent(context, EditRoomActivity.class);
        intent.putExtra(EXTRA_STICKER_DATA, dataSet);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    /**
     * idSet is a JSON array of DressupItem, used only when no sticker data is given.
     */
    public static void startWithDressIdList(Activity context, String idSet) {
        Intent intent = new Intent(context, EditRoomActivity.class);
        intent.putExtra(EXTRA_DRESS_ID_LIST, idSet);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.aq, R.anim.ar);
    }
}
