/*
 * Runs the user's personal-center screen, which shows login state, profile details and two
 * horizontal rows of character and room cards. On creation it builds the views, fills both rows
 * with five empty placeholder slots, and calls loadProfile, whose result replaces the placeholders
 * with the server's scene lists. Tapping a locked card opens the shared PayDialog. A successful
 * payment resets AppState.pendingAction and raises a StateManager change, which this screen's own
 * listener answers by reloading the profile. QQ or WeChat login goes through the social auth
 * listener, then bindAccount, an optional confirmation dialog and a profile load, and ends in
 * completeLogin or showErrorAndLogout.
 */
package com.belribex.prettygirls.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.callback.StringCallback;
import com.belribex.binding.PayDialog;
import com.belribex.binding.model.BindResponse;
import com.belribex.commons.adapter.BaseCardAdapter;
import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.adapter.PersonCardAdapter;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.adapter.RoomCardAdapter;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.bean.PersonCard;
import com.belribex.prettygirls.bean.ProfileData;
import com.belribex.prettygirls.bean.RoomCard;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.diamond.DiamondManager;
import com.belribex.prettygirls.dialog.DialogUtil;
import com.belribex.prettygirls.dialog.TipsDialog;
import com.belribex.prettygirls.friend.FriendProfileActivity;
import com.belribex.prettygirls.net.FriendApi;
import com.belribex.prettygirls.net.PaymentSync;
import com.belribex.prettygirls.net.ProfileService;
import com.belribex.prettygirls.net.user.ProfileLoader;
import com.belribex.prettygirls.profile.bean.ProfileInfo;
import com.belribex.prettygirls.room.EditRoomActivity;
import com.belribex.prettygirls.room.UserRoomCenterActivity;
import com.belribex.prettygirls.room.cache.RoomCache;
import com.belribex.prettygirls.ui.MainActivity;
import com.belribex.prettygirls.ui.NavigationActivity;
import com.belribex.prettygirls.ui.SettingActivity;
import com.belribex.prettygirls.ui.UserDressCenterActivity;
import com.belribex.prettygirls.ui.WebActivity;
import com.belribex.prettygirls.util.ActivityUtils;
import com.belribex.prettygirls.util.AppState;
import com.belribex.prettygirls.util.ConfigHelper;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.DialogHelper;
import com.belribex.prettygirls.util.EventLogger;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.util.FriendCache;
import com.belribex.prettygirls.util.PrefsUtil;
import com.belribex.prettygirls.util.SpaceItemDecoration;
import com.belribex.prettygirls.util.StateManager;
import com.belribex.prettygirls.util.StatusBarHelper;
import com.belribex.prettygirls.widget.RoundFrameLayout;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for every header button through one switch keyed on view id. It keeps the card
 * lists, the pay fragment and the tips dialog as shared state between the network callbacks and
 * the UI. initViews must run before setClickListeners, because the latter feeds data into adapters
 * that initRecyclerViews creates.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvHomePage;
    private TextView tvPolicy;
    private TextView tvNickname;
    private TextView tvLoginHint;
    private ImageView ivAvatar;
    private ImageView ivQqLogin;
    private ImageView ivWeixinLogin;
    private ImageView ivDressCenter;
    private ImageView ivPersonalEntry;
    private ImageView ivLibraryEntry;
    private ImageView ivSetting;
    private ImageView ivBack;
    private ImageView ivLoggedInIcon;
    private ImageView ivRoomCenter;
    private ImageView ivModifyProfile;
    private ImageView ivRoomEntryBadge;
    private View viewLoggedIn;
    private ConstraintLayout clHeader;
    private RoundFrameLayout rflAvatarFrame;
    /**
     * Holds the five null entries passed to the adapter before any server data arrives, so the row
     * shows fixed-size empty slots.
     */
    private List<PersonCard> personCardList = new ArrayList<>();
    private List<RoomCard> roomCardList = new ArrayList<>();
    /**
     * Stays null until bindProfileData stores the server list, and the card click handlers ignore
     * taps while it is null. Positions passed to the click listener index into this list, which is
     * the same list given to the adapter.
     */
    private List<PersonCard> personSceneList;
    private List<RoomCard> roomSceneList;
    private PersonCardAdapter personCardAdapter;
    private RoomCardAdapter roomCardAdapter;
    private RecyclerView rvPersonCards;
    private RecyclerView rvRoomCards;
    /**
     * Created lazily on the first bind response that asks for a tips window, then reused, with its
     * listener replaced on each show.
     */
    private TipsDialog tipsDialog;
    /**
     * Registered in setClickListeners and removed in onDestroy. Any state change reloads the
     * profile, whatever the flags value, including the change raised after a purchase or a
     * completed login.
     */
    private StateManager.StateListener sceneChangeListener = new StateManager.StateListener() {
        @Override
        public final void onStateChanged(int stateFlags) {
            ProfileActivity.this.loadProfile();
        }
    };
    /**
     * Found by tag or created in initBindDialog. The card click handlers call pay on it, so
     * initBindDialog must have run before any card can be tapped.
     */
    private PayDialog payFragment;
    /**
     * Receives the result of getPlatformInfo for QQ or WeChat. Success hands the platform's user
     * data to bindAccount, and an error or cancel removes the loading indicator started in
     * onClick.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public final void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public final void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Maps the platform to the bind type sent to the server: WeChat gives "3" and QQ gives
            // "2". Any other platform leaves an empty string, which is not null, so bindAccount
            // still sends the request.
            String bindType = "";
            if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                bindType = "3";
            } else if (platform.equals(SHARE_MEDIA.QQ)) {
                bindType = "2";
            }
            // A missing "uid" key leaves puid null, and bindAccount then clears both platforms'
            // authorization and stops.
            String puid = data.get("uid");
            String name = data.get("name");
            // The last argument "0" marks a first bind attempt. Only the tips dialog's confirm
            // path repeats the call with "1".
            bindAccount(bindType, puid, name, data.get("iconurl"), "0");
        }

        @Override
        public final void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Authorization is removed for both platforms, whichever one failed, so the next tap
            // starts a fresh authorization.
            UMShareAPI.get(ProfileActivity.this).deleteOauth(ProfileActivity.this, SHARE_MEDIA.WEIXIN, null);
            UMShareAPI.get(ProfileActivity.this).deleteOauth(ProfileActivity.this, SHARE_MEDIA.QQ, null);
            ProfileActivity.this.hideLoading();
        }

        @Override
        public final void onCancel(SHARE_MEDIA platform, int action) {
            ProfileActivity.this.hideLoading();
        }
    };

    /**
     * Starts this screen for a result with request code 257, so the caller's onActivityResult can
     * tell it apart.
     */
    public static void start(Activity context) {
        context.startActivityForResult(new Intent(context, ProfileActivity.class), 257);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setColor(this, getResources().getColor(R.color.es));
        ActivityUtils.setStatusBarStyle(this, 3);
        // Portrait orientation is requested only below Android O. On O and later the orientation
        // is left to the manifest or the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.an);
        initViews();
        setClickListeners();
    }

    @Override
    public void onResume() {
        int i;
        super.onResume();
        // Runs on every resume, so returning from settings or another screen picks up a login or
        // logout that happened elsewhere.
        refreshLoginState();
        ImageView imageView = this.ivPersonalEntry;
        // Each entry icon is shown or removed on every resume from its own AppState flag. GONE
        // also frees the icon's layout space.
        if (AppState.isPersonalEntryEnabled(this)) {
            i = View.VISIBLE;
        } else {
            i = View.GONE;
        }
        imageView.setVisibility(i);
        ImageView imageView2 = this.ivLibraryEntry;
        if (AppState.isLibraryEntryEnabled(this)) {
            i = View.VISIBLE;
        } else {
            i = View.GONE;
        }
        imageView2.setVisibility(i);
    }

    /**
     * Builds the span for the bracketed policy title. It is drawn underlined, bold and in a fixed
     * colour, and a tap opens the policy page in WebActivity.
     */
    private ClickableSpan createPolicySpan() {
        return new ClickableSpan() {
            @Override
            public final void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(-149549);
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
            }

            @Override
            public final void onClick(View widget) {
                WebActivity.open(ProfileActivity.this, "https://pages.example/policy.html");
            }
        };
    }

    protected void initViews() {
        clHeader = (ConstraintLayout) findViewById(R.id.r_);
        // Gives the header a rounded, stroked, filled background. Radius and stroke are given in
        // dp and converted through the context.
        ShapeBuilder.builder().radius(this, 30.0f).stroke(this, 6.0f, -15654).solid(-1).applyTo(clHeader);
        tvLoginHint = (TextView) findViewById(R.id.a6u);
        tvPolicy = (TextView) findViewById(R.id.a89);
        tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        String text = getString(R.string.bj);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        int startPos = text.indexOf("《");
        int endPos = text.indexOf("》") + 1;
        // The span runs from the opening 《 to just past the
        // closing 》, so if 《 is at index 5 and 》 at index 12, it covers 5..13 and includes both
        // brackets. The string resource must contain both brackets. Without 《, startPos is -1 and
        // setSpan throws.
        ssb.setSpan(createPolicySpan(), startPos, endPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvPolicy.setText(ssb);
        ivQqLogin = (ImageView) findViewById(R.id.ok);
        ivWeixinLogin = (ImageView) findViewById(R.id.qy);
        ivDressCenter = (ImageView) findViewById(R.id.qu);
        ivPersonalEntry = (ImageView) findViewById(R.id.nt);
        ivSetting = (ImageView) findViewById(R.id.pl);
        ivRoomCenter = (ImageView) findViewById(R.id.p6);
        ivLibraryEntry = (ImageView) findViewById(R.id.p5);
        viewLoggedIn = findViewById(R.id.abw);
        // The shape field is set directly before solid, so the logged-in marker view gets an oval
        // filled background instead of the builder's default shape.
        ShapeBuilder builder = ShapeBuilder.builder();
        builder.shape = GradientDrawable.OVAL;
        builder.solid(-1).applyTo(viewLoggedIn);
        rflAvatarFrame = (RoundFrameLayout) findViewById(R.id.r7);
        ivAvatar = (ImageView) findViewById(R.id.j6);
        tvNickname = (TextView) findViewById(R.id.a79);
        tvHomePage = (TextView) findViewById(R.id.a78);
        ivRoomEntryBadge = (ImageView) findViewById(R.id.no);
        ivLoggedInIcon = (ImageView) findViewById(R.id.lm);
        ivModifyProfile = (ImageView) findViewById(R.id.qo);
        ivBack = (ImageView) findViewById(R.id.k3);
        // The card rows are set up before the pay dialog, and both must exist before
        // setClickListeners hands data to the adapters.
        initRecyclerViews();
        initBindDialog();
    }

    private void initRecyclerViews() {
        rvPersonCards = (RecyclerView) findViewById(R.id.zp);
        rvRoomCards = (RecyclerView) findViewById(R.id.zs);
        personCardAdapter = new PersonCardAdapter(this);
        LinearLayoutManager personLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvPersonCards.setLayoutManager(personLayoutManager);
        rvPersonCards.setAdapter(personCardAdapter);
        // Both rows use the same spacing, built from 12 dp, 4 dp and 1 dp values converted to
        // pixels for the current screen density.
        int parentPadding = DensityUtil.dp2px(this, 12.0f);
        int childMargin = DensityUtil.dp2px(this, 4.0f);
        int itemSpace = DensityUtil.dp2px(this, 1.0f);
        rvPersonCards.addItemDecoration(new SpaceItemDecoration(itemSpace, 0, itemSpace, 0, parentPadding, childMargin, parentPadding, 0));
        roomCardAdapter = new RoomCardAdapter(this);
        LinearLayoutManager roomLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvRoomCards.setLayoutManager(roomLayoutManager);
        rvRoomCards.setAdapter(roomCardAdapter);
        rvRoomCards.addItemDecoration(new SpaceItemDecoration(itemSpace, 0, itemSpace, 0, parentPadding, childMargin, parentPadding, 0));
        // A tap on a person card either starts a purchase or opens the editor for that card's
        // scene, depending on the card's unlock flag.
        personCardAdapter.onItemClickListener = new BaseCardAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(int pos) {
                if (ProfileActivity.this.personSceneList == null) {
                    return;
                }
                PersonCard card = ProfileActivity.this.personSceneList.get(pos);
                // Only the exact string "1" counts as unlocked. Null or any other value is treated
                // as locked and goes to payment.
                if (!"1".equals(card.getIsUnlock())) {
                    // Records that a person-card purchase is pending (12), so the pay dialog
                    // callbacks know to reset it and trigger a profile reload after success.
                    AppState.pendingAction = 12;
                    EventTracker.track(ProfileActivity.this, "diamond_cost_click", "从个人中心-形象卡位");
                    EventLogger.log(ProfileActivity.this, "pro_expend_click", "从个人中心-形象卡位", card.getProductId());
                    ProfileActivity.this.payFragment.pay(card.getName(), card.getProductId(), card.getDiamondPrice(), "从个人中心-形象卡位");
                    return;
                }
                EventTracker.track(ProfileActivity.this, "edit_from", "从个人中心-形象卡位");
                MainActivity.startWithCategory(ProfileActivity.this, "begin", card.getSceneId());
            }
        };
        // A tap on a room card either opens the room editor for its scene or starts a purchase,
        // using 13 as the pending marker.
        roomCardAdapter.onItemClickListener = new BaseCardAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(int pos) {
                if (ProfileActivity.this.roomSceneList == null) {
                    return;
                }
                RoomCard card = ProfileActivity.this.roomSceneList.get(pos);
                if (!"1".equals(card.getIsUnlock())) {
                    // A locked tap pays for the first locked room in the list, not necessarily the
                    // tapped one. With flags "1", "0", "0" and a tap on the third card, the second
                    // card's name, product and price go to pay, while the logged product id is the
                    // tapped card's.
                    RoomCard payCard = ProfileActivity.findFirstLockedRoom(ProfileActivity.this.roomSceneList);
                    if (payCard == null) {
                        return;
                    }
                    AppState.pendingAction = 13;
                    EventTracker.track(ProfileActivity.this, "diamond_cost_click", "从个人中心-房间卡位");
                    EventLogger.log(ProfileActivity.this, "pro_expend_click", "从个人中心-房间卡位", card.getProductId());
                    ProfileActivity.this.payFragment.pay(payCard.getName(), payCard.getProductId(), payCard.getDiamondPrice(), "从个人中心-房间卡位");
                    return;
                }
                EventTracker.track(ProfileActivity.this, "room_from", "从个人中心-房间卡位");
                EditRoomActivity.startWithSceneId(ProfileActivity.this, card.getSceneId());
            }
        };
    }

    /**
     * Scans the list in order and returns the first card whose unlock flag is not exactly "1". It
     * returns null for an empty list or when every card is unlocked.
     */
    private static RoomCard findFirstLockedRoom(List<RoomCard> sceneList) {
        for (RoomCard card : sceneList) {
            if (!"1".equals(card.getIsUnlock())) {
                return card;
            }
        }
        return null;
    }

    /**
     * Besides wiring the header buttons, this registers the state listener, seeds both rows with
     * placeholders and starts the first profile load. The modify button is not wired here, because
     * refreshLoginState wires it only when logged in.
     */
    private void setClickListeners() {
        ivBack.setOnClickListener(this);
        ivQqLogin.setOnClickListener(this);
        ivWeixinLogin.setOnClickListener(this);
        ivDressCenter.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        ivRoomCenter.setOnClickListener(this);
        tvHomePage.setOnClickListener(this);
        StateManager.getInstance().addListener(sceneChangeListener);
        // Five null entries give each row five empty slots until bindProfileData replaces the
        // data, so the adapters must be able to bind null items.
        for (int i = 0; i < 5; i++) {
            roomCardList.add(null);
        }
        roomCardAdapter.setData(roomCardList, true);
        for (int i2 = 0; i2 < 5; i2++) {
            personCardList.add(null);
        }
        personCardAdapter.setData(personCardList, true);
        loadProfile();
    }

    /**
     * Shows the loading indicator, resets ProfileService and fetches the profile. Success, error
     * and finish all hide the indicator, so it clears on every outcome.
     */
    private void loadProfile() {
        showLoading(true);
        ProfileService.reset();
        ProfileService.fetchProfile(new ApiCallback<ApiResponse<ProfileData>>() {
            @Override
            public final void onSuccess(String response, ApiResponse<ProfileData> apiResponse) {
                super.onSuccess(response, apiResponse);
                ProfileActivity.this.hideLoading();
                // A response without data leaves the current rows (placeholders or older lists)
                // untouched.
                if (apiResponse.getData() == null) {
                    return;
                }
                ProfileActivity.this.bindProfileData(apiResponse.getData());
            }

            @Override
            public final void onFinish() {
                super.onFinish();
                ProfileActivity.this.hideLoading();
            }

            @Override
            public final void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
                ProfileActivity.this.hideLoading();
                // A socket timeout shows its own message, and every other failure shows the
                // general error message.
                if (e instanceof SocketTimeoutException) {
                    ProfileActivity.this.showToast(ProfileActivity.this.getResources().getString(R.string.kc));
                } else {
                    ProfileActivity.this.showToast(ProfileActivity.this.getResources().getString(R.string.kb));
                }
            }
        });
    }

    /**
     * The fields are overwritten even when the server sends null. A null list leaves the adapter
     * showing its old items, but taps on that row are then ignored because the click handlers
     * check the field.
     */
    private void bindProfileData(ProfileData data) {
        personSceneList = data.getPersonSceneList();
        roomSceneList = data.getRoomSceneList();
        if (personSceneList != null) {
            personCardAdapter.setData(personSceneList, true);
        }
        if (roomSceneList != null) {
            roomCardAdapter.setData(roomSceneList, true);
        }
    }

    /**
     * Invoked through the base activity. It refreshes the header views and reloads the cards
     * together.
     */
    @Override
    public final void onUpdate() {
        refreshLoginState();
        loadProfile();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Login buttons only start authorization and leave the loading indicator on. The
            // result arrives later in umAuthListener, which hides the indicator on cancel or
            // error.
            case R.id.ok:
                showLoading(true);
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, umAuthListener);
                return;
            case R.id.qu:
                EventTracker.track(this, "person_library_from", "从首页-个人中心");
                UserDressCenterActivity.start(this);
                break;
            case R.id.p6:
                EventTracker.track(this, "furniture_library_from", "从首页-个人中心");
                UserRoomCenterActivity.start(this);
                break;
            case R.id.qy:
                showLoading(true);
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                return;
            // This button reaches here only while logged in, because refreshLoginState removes its
            // listener on logout.
            case R.id.qo:
                // Analytics failures are swallowed so the navigation below still happens.
                try {
                    MobclickAgent.onEvent(this, "person_center_modify_click");
                } catch (Exception ignored) {
                }
                ProfileSettingActivity.start(this);
                return;
            case R.id.k3:
                // Sets the exit animation through the base class before leaving, and onBackPressed
                // also applies its own transition.
                setExitAnimation(true, 1);
                onBackPressed();
                return;
            case R.id.a78:
                // With a stored user id the home page opens at once. Otherwise the id is fetched
                // first, and a failed fetch does nothing.
                final String userId = UserPrefs.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    try {
                        MobclickAgent.onEvent(this, "person_center_home_click");
                    } catch (Exception ignored) {
                    }
                    FriendProfileActivity.startWithUnread(this, userId, 0);
                    return;
                }
                UserPrefs.fetchUserInfo(null, new UserPrefs.LoadCallback() {
                    @Override
                    public final void onError() {
                    }

                    @Override
                    public final void onLoaded(String userId) {
                        // The loaded id is stored through setNickname before the home page opens,
                        // matching what completeLogin does with the same value.
                        UserPrefs.setNickname(PrettyGirlsApplication.instance, userId);
                        ProfileActivity.this.launchFriendProfile(userId);
                    }
                });
                return;
            case R.id.pl:
                try {
                    MobclickAgent.onEvent(this, "main_setting_new_click");
                } catch (Exception ignored) {
                }
                SettingActivity.launch(this);
                return;
            default:
                return;
        }
    }

    /**
     * Logs the home-page analytics event and opens the user's home page with an unread count of 0.
     */
    private void launchFriendProfile(String userId) {
        try {
            MobclickAgent.onEvent(this, "person_center_home_click");
        } catch (Exception ignored) {
        }
        FriendProfileActivity.startWithUnread(this, userId, 0);
    }

    /**
     * Only the exact string "true" counts as logged in. In that state the login buttons and policy
     * text are hidden, the profile views are shown, the modify button is wired, and the avatar and
     * name are then filled in asynchronously.
     */
    private void refreshLoginState() {
        if ("true".equals(UserPrefs.getLoginState(this))) {
            ivQqLogin.setVisibility(View.GONE);
            ivWeixinLogin.setVisibility(View.GONE);
            tvLoginHint.setVisibility(View.GONE);
            tvPolicy.setVisibility(View.GONE);
            tvNickname.setVisibility(View.VISIBLE);
            tvHomePage.setVisibility(View.VISIBLE);
            ivRoomEntryBadge.setVisibility(View.VISIBLE);
            ivLoggedInIcon.setVisibility(View.VISIBLE);
            rflAvatarFrame.setVisibility(View.VISIBLE);
            viewLoggedIn.setVisibility(View.VISIBLE);
            ivModifyProfile.setBackgroundDrawable(getResources().getDrawable(R.drawable.a7o));
            ivModifyProfile.setOnClickListener(this);
            ProfileLoader.load(new ProfileLoader.ProfileCallback() {
                @Override
                public final void onFailure(String error) {
                }

                @Override
                public final void onSuccess(ProfileInfo info) {
                    // The profile may arrive after the activity has been destroyed. Glide rejects
                    // loading into a destroyed activity, so the views are left alone in that case.
                    if (ProfileActivity.this.destroyed) {
                        return;
                    }
                    // The avatar falls back in order: the server avatar, then the stored avatar,
                    // then the bundled default image. The nickname below falls back from the
                    // server name to the stored nickname.
                    if (TextUtils.isEmpty(info.getAvatar())) {
                        if (TextUtils.isEmpty(UserPrefs.getAvatar(ProfileActivity.this))) {
                            Glide.with(ProfileActivity.this).load(R.drawable.a15).asBitmap().centerCrop().into(ProfileActivity.this.ivAvatar);
                        } else {
                            Glide.with(ProfileActivity.this).load(UserPrefs.getAvatar(ProfileActivity.this)).asBitmap().centerCrop().into(ProfileActivity.this.ivAvatar);
                        }
                    } else {
                        Glide.with(ProfileActivity.this).load(info.getAvatar()).asBitmap().centerCrop().into(ProfileActivity.this.ivAvatar);
                    }
                    if (TextUtils.isEmpty(info.getName())) {
                        ProfileActivity.this.tvNickname.setText(UserPrefs.getNickname(ProfileActivity.this));
                    } else {
                        ProfileActivity.this.tvNickname.setText(info.getName());
                    }
                }
            });
            return;
        }
        // Logged-out state reverses every visibility above, gives the modify button a plain colour
        // background and removes its click listener.
        ivQqLogin.setVisibility(View.VISIBLE);
        ivWeixinLogin.setVisibility(View.VISIBLE);
        tvLoginHint.setVisibility(View.VISIBLE);
        tvPolicy.setVisibility(View.VISIBLE);
        tvNickname.setVisibility(View.GONE);
        tvHomePage.setVisibility(View.GONE);
        ivRoomEntryBadge.setVisibility(View.GONE);
        ivLoggedInIcon.setVisibility(View.GONE);
        rflAvatarFrame.setVisibility(View.GONE);
        viewLoggedIn.setVisibility(View.GONE);
        ivModifyProfile.setBackgroundColor(-2822);
        ivModifyProfile.setOnClickListener(null);
    }

    /**
     * After the activity is recreated the fragment manager may already hold the dialog under its
     * class-name tag. It is reused then, so no duplicate is added.
     */
    private void initBindDialog() {
        String tag = PayDialog.class.getName();
        payFragment = (PayDialog) getSupportFragmentManager().findFragmentByTag(tag);
        if (payFragment == null) {
            payFragment = new PayDialog();
            addFragment(payFragment, R.id.tj, 0, 0, tag, true);
        }
        // The listener is set every time, because a reused fragment would otherwise still refer to
        // the previous activity instance.
        payFragment.listener = new PayDialog.PayDialogListener() {
            @Override
            public final void onDiamondPayResult(String bindFlag, String token) {
                // Only a bind flag of "0" counts as a completed diamond payment. Any other value
                // leaves the pending action unchanged.
                if (!"0".equals(bindFlag)) {
                    return;
                }
                // Only purchases started from this screen (12 or 13) are handled. Each resets the
                // marker to 999 and raises change 1, which reloads the cards through
                // sceneChangeListener so the newly unlocked card shows.
                if (AppState.pendingAction == 12) {
                    AppState.pendingAction = 999;
                    StateManager.getInstance().notifyChanged(1);
                } else if (AppState.pendingAction == 13) {
                    AppState.pendingAction = 999;
                    StateManager.getInstance().notifyChanged(1);
                }
            }

            @Override
            public final void onPayResult(int payResult, String tipText) {
                // A pay result of 0 is treated as success and handled the same way as a diamond
                // payment. Other results leave the pending marker as it was.
                if (payResult == 0) {
                    if (AppState.pendingAction == 12) {
                        AppState.pendingAction = 999;
                        StateManager.getInstance().notifyChanged(1);
                    } else if (AppState.pendingAction == 13) {
                        AppState.pendingAction = 999;
                        StateManager.getInstance().notifyChanged(1);
                    }
                }
            }

            @Override
            public final void onReload() {
            }

            @Override
            public final void onVisibilityChanged(boolean enabled) {
            }

            @Override
            public final void onDismiss() {
            }
        };
    }

    /**
     * Sends the platform account to the server. Nickname and avatar are not sent here; they are
     * kept for later steps in the chain. A bind flag of "1" is the second attempt, made after the
     * user confirms the tips dialog.
     */
    private void bindAccount(final String pid, final String puid, final String nickname, final String avatarUrl, final String oauthBindFlag) {
        // Only null is rejected here. An empty bind type or uid is still sent.
        if (puid == null || pid == null) {
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, null);
            hideLoading();
            return;
        }
        String url = ApiClient.baseUrl + "cameraSeries/bindAccount.php";
        Map<String, String> params = new HashMap<>();
        params.put("appversion", PrettyGirlsApplication.getVersionName());
        params.put("osid", "2");
        params.put("pid", pid);
        params.put("puid", puid);
        params.put("device", PrettyGirlsApplication.getDeviceInfo().userDeviceId);
        params.put("isBand", oauthBindFlag);
        // sign is called once the map holds every parameter, and the request is then posted with
        // the stored token.
        ApiClient.sign(params);
        ApiClient.post(url, UserPrefs.getToken(this), params, new StringCallback() {
            @Override
            public final void onError(okhttp3.Call call, Exception e, int id) {
                ProfileActivity.this.hideLoading();
                ProfileActivity.this.showErrorAndLogout(ProfileActivity.this.getResources().getString(R.string.kb));
            }

            @Override
            public final void onResponse(String response, int id) {
                parseBindResponse(response);
            }

            // Gson parse failures are swallowed and leave bindData null, which falls into the
            // failure branch with an empty message, so no toast appears.
            private void parseBindResponse(String rawResponse) {
                if (ProfileActivity.this.destroyed) {
                    return;
                }
                BindResponse bindData = null;
                try {
                    bindData = new Gson().fromJson(rawResponse, BindResponse.class);
                } catch (Exception ignored) {
                }
                // The bind fails unless the code is 0 and a token is present. Failure clears the
                // login state through showErrorAndLogout and shows the server message when there
                // is one.
                if (bindData == null || bindData.getCode() != 0 || bindData.getData() == null || bindData.getData().getToken() == null) {
                    ProfileActivity.this.hideLoading();
                    String msg = bindData != null ? bindData.getMsg() : "";
                    ProfileActivity.this.showErrorAndLogout(msg);
                    return;
                }
                final String token = bindData.getData().getToken();
                // When the server asks for a tips window, the flow stops here. Confirm repeats the
                // bind with flag "1", and cancel or dismissing the dialog clears the login info.
                if ("1".equals(bindData.getData().getIsShowTipsWindow())) {
                    if (ProfileActivity.this.tipsDialog == null) {
                        ProfileActivity.this.tipsDialog = new TipsDialog(ProfileActivity.this);
                    }
                    ProfileActivity.this.tipsDialog.listener = new TipsDialog.TipsDialogListener() {
                        @Override
                        public final void onCancel() {
                            ProfileActivity.this.clearLoginInfo();
                        }

                        @Override
                        public final void onConfirm() {
                            ProfileActivity.this.bindAccount(pid, puid, nickname, avatarUrl, "1");
                        }
                    };
                    ProfileActivity.this.tipsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            ProfileActivity.this.clearLoginInfo();
                        }
                    });
                    ProfileActivity.this.tipsDialog.show();
                    return;
                }
                // Captured so the nested callbacks can pass the full bind response, and its token,
                // to completeLogin.
                final BindResponse response = bindData;
                // Loads the profile using the new token rather than the stored one, since the
                // stored token is only replaced in completeLogin.
                ProfileLoader.loadWithToken(token, new ApiCallback<ApiResponse<ProfileInfo>>() {
                    @Override
                    public final void onError(okhttp3.Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        ProfileActivity.this.hideLoading();
                        ProfileActivity.this.showErrorAndLogout("");
                    }

                    @Override
                    public final void onSuccess(String body, ApiResponse<ProfileInfo> apiResponse) {
                        super.onSuccess(body, apiResponse);
                        ProfileActivity.this.hideLoading();
                        if (ProfileActivity.this.destroyed) {
                            return;
                        }
                        final ProfileInfo info = apiResponse.getData();
                        if (info == null) {
                            ProfileActivity.this.showErrorAndLogout("");
                            return;
                        }
                        // The friend cache is cleared without waiting. Both outcomes of this
                        // request are ignored.
                        FriendApi.clearCache(new StringCallback() {
                            @Override
                            public final void onError(okhttp3.Call call, Exception e, int id) {
                            }

                            @Override
                            public final void onResponse(String result, int id) {
                            }
                        });
                        // When the profile already has a name, the user info is fetched straight
                        // away. Otherwise the platform nickname is registered first through
                        // loginWithToken. Both paths end in completeLogin with the loaded user id.
                        if (!TextUtils.isEmpty(info.getName())) {
                            UserPrefs.fetchUserInfo(token, new UserPrefs.LoadCallback() {
                                @Override
                                public final void onError() {
                                    ProfileActivity.this.showErrorAndLogout("");
                                }

                                @Override
                                public final void onLoaded(String userId) {
                                    ProfileActivity.this.completeLogin(response, avatarUrl, userId);
                                }
                            });
                            return;
                        }
                        ProfileActivity.this.loginWithToken(token, nickname, new BindCallback() {
                            @Override
                            public final void onFailure() {
                                ProfileActivity.this.showErrorAndLogout("");
                            }

                            @Override
                            public final void onSuccess() {
                                UserPrefs.fetchUserInfo(token, new UserPrefs.LoadCallback() {
                                    @Override
                                    public final void onError() {
                                        ProfileActivity.this.showErrorAndLogout("");
                                    }

                                    @Override
                                    public final void onLoaded(String userId) {
                                        ProfileActivity.this.completeLogin(response, avatarUrl, userId);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public final void onFinish() {
                        super.onFinish();
                        ProfileActivity.this.hideLoading();
                        ProfileActivity.this.showErrorAndLogout("");
                    }
                });
            }
        });
    }

    /**
     * Fails at once when the token is empty or the nickname is null. The callback may be null, in
     * which case results are dropped. The server code is compared as the string "0".
     */
    private void loginWithToken(String token, String nickname, final BindCallback callback) {
        if (TextUtils.isEmpty(token) || nickname == null) {
            if (callback != null) {
                getResources().getString(R.string.kb);
                callback.onFailure();
                return;
            }
            return;
        }
        ProfileLoader.loadBinding(token, nickname, new ApiCallback<ApiResponse>() {
            @Override
            public final void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (callback != null) {
                    ProfileActivity.this.getResources().getString(R.string.kb);
                    callback.onFailure();
                }
            }

            @Override
            public final void onSuccess(String response, ApiResponse apiResponse) {
                super.onSuccess(response, apiResponse);
                if ("0".equals(apiResponse.getCode())) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    apiResponse.getMsg();
                    callback.onFailure();
                }
            }

            @Override
            public final void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Applies a successful login. Pending profile loads are cancelled, then the token, id, login
     * flag and avatar are stored, caches are cleared, listeners are notified and the UI is
     * refreshed. setLoginState("true") must come before refreshLoginState, or the logged-out views
     * would be shown again.
     */
    private void completeLogin(BindResponse response, String avatarUrl, String userId) {
        ProfileLoader.cancelAll();
        UserPrefs.setToken(this, response.getData().getToken());
        // The loaded user id is stored through setNickname, which is the same value the home-page
        // click later reads back.
        UserPrefs.setNickname(this, userId);
        UserPrefs.setLoginState(this, "true");
        UserPrefs.setAvatar(PrettyGirlsApplication.instance, avatarUrl);
        if (NavigationActivity.instance != null) {
            NavigationActivity.instance.updateLoginState(true);
        }
        UserPrefs.commitSession(this);
        FriendCache.saveFriends(new ArrayList());
        RoomCache.clear();
        // Raises change 1, which also reaches this screen's own sceneChangeListener and reloads
        // the cards for the newly logged-in user.
        StateManager.getInstance().notifyChanged(1);
        PrefsUtil.putBoolean(this, "payStateNotify", true);
        AppState.setLoginCompleted(this, true);
        PaymentSync.sync(this, new PaymentSync.SyncListener() {
            @Override
            public final void onSynced() {
            }
        });
        ConfigHelper.init(this);
        ConfigHelper.setPayEnabled(true);
        ConfigHelper.init(this);
        ConfigHelper.setLoginEnabled(true);
        refreshLoginState();
        if (NavigationActivity.instance != null) {
            NavigationActivity.instance.refreshTabs();
        }
        DiamondManager.getInstance().refresh();
        DialogHelper.resetPayState(this, null);
    }

    /**
     * Clears the login flag, the social token and open id, and the pending dialog token, and
     * removes both platforms' authorization. It is the cancel path of the tips dialog and shows no
     * message.
     */
    private void clearLoginInfo() {
        UserPrefs.setLoginState(this, "");
        AppState.setSocialToken(this, "");
        AppState.setSocialOpenId(this, "");
        DialogHelper.pendingToken = "";
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, null);
    }

    /**
     * Performs the same clearing as clearLoginInfo, after showing a toast when the message is not
     * empty. An empty message clears silently.
     */
    private void showErrorAndLogout(String toastMessage) {
        if (!TextUtils.isEmpty(toastMessage)) {
            Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
        }
        UserPrefs.setLoginState(this, "");
        AppState.setSocialToken(this, "");
        AppState.setSocialOpenId(this, "");
        DialogHelper.pendingToken = "";
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, null);
    }

    /**
     * Releases the share API and removes the listener, so the StateManager singleton no longer
     * holds this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        StateManager.getInstance().removeListener(sceneChangeListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.a3, R.anim.a4);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The share API's state is saved with the activity's, so an authorization in progress can
        // survive recreation.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the share API first, because the QQ and WeChat authorization
        // results come back through onActivityResult.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request 10001 with result 20001, or 10002 with 20002, shows one message in a type-4
        // dialog, and 10001 with 30001, or 10002 with 30002, shows another. All other pairs show
        // nothing.
        if (requestCode == 10001 && resultCode == 20001) {
            DialogUtil.show(this, 4, getResources().getString(R.string.p4));
        }
        if (requestCode == 10002 && resultCode == 20002) {
            DialogUtil.show(this, 4, getResources().getString(R.string.p4));
        }
        if (requestCode == 10001 && resultCode == 30001) {
            DialogUtil.show(this, 4, getResources().getString(R.string.oz));
        }
        if (requestCode == 10002 && resultCode == 30002) {
            DialogUtil.show(this, 4, getResources().getString(R.string.oz));
        }
    }

    /**
     * Reports whether loginWithToken registered the nickname. bindAccount's chain continues to
     * fetchUserInfo only on onSuccess.
     */
    interface BindCallback {
        void onSuccess();

        void onFailure();
    }
}
