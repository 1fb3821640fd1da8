/*
 * Shows one user's profile page: basic info, the newest community moment, a strip of five scenes
 * and the friend actions that go with it. onCreate binds the views first, then initData works out
 * whose profile this is and sets up the messaging connection, then loadProfile runs up to three
 * HTTP requests whose callbacks fill in the views. On another user's profile the page subscribes
 * to that user's inbox topics and sends friend-apply and friend-delete messages. It reloads the
 * profile when an inbox message, an activity result or a gift refresh comes in. A destroyed flag,
 * checked at the start of most callbacks, keeps late responses from touching views after the page
 * is gone.
 */
package com.belribex.prettygirls.friend;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.callback.StringCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cameras.prettygirls.R;
import com.umeng.analytics.MobclickAgent;
import com.belribex.im.message.ImMessage;
import com.belribex.wmq.Message;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.community.CommunityMainActivity;
import com.belribex.prettygirls.community.FriendMomentActivity;
import com.belribex.prettygirls.community.PublishActivity;
import com.belribex.prettygirls.community.RankListActivity;
import com.belribex.prettygirls.community.model.CommunityListData;
import com.belribex.prettygirls.dialog.TipDialog;
import com.belribex.prettygirls.dialog.DialogUtil;
import com.belribex.prettygirls.dialog.ExitDialog;
import com.belribex.prettygirls.friend.adapter.SceneAdapter;
import com.belribex.prettygirls.friend.bean.ChatRoom;
import com.belribex.prettygirls.friend.bean.SceneInfo;
import com.belribex.prettygirls.friend.bean.SceneItem;
import com.belribex.prettygirls.friend.bean.UserProfileData;
import com.belribex.prettygirls.friend.manager.FriendConfig;
import com.belribex.prettygirls.friend.gift.GiftPanel;
import com.belribex.prettygirls.friend.gift.MyGiftActivity;
import com.belribex.prettygirls.friend.views.CustomFrameLayout;
import com.belribex.prettygirls.friend.views.FlingImageView;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.bean.DressupItem2;
import com.belribex.prettygirls.bean.ServerData;
import com.belribex.prettygirls.CornerTransform;
import com.belribex.prettygirls.connection.ConnectionManager;
import com.belribex.prettygirls.net.ServerApi;
import com.belribex.prettygirls.net.CommunityApi;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.network.friend.UserInfoApi;
import com.belribex.prettygirls.api.service.GiftApi;
import com.belribex.prettygirls.util.BitmapUtil;
import com.belribex.prettygirls.util.DateUtil;
import com.belribex.prettygirls.util.EventLogger;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.widget.CustomToast;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every view wired in bindListeners and as the callback the gift
 * panel reports to, so one onClick switch holds all button behaviour.
 */
public class FriendProfileActivity extends BaseActivity
        implements View.OnClickListener, GiftPanel.Callback {
    private TextView copyIdButton;
    /**
     * Position in sceneList of the scene on screen; fling moves it only to a neighbour whose
     * isUnlock is 1, and each profile load resets it to 0.
     */
    private int currentSceneIndex;
    private ImageView backButton;
    /**
     * Built on the first delete tap and reused after that, so its listener is attached only once.
     */
    private ExitDialog deleteDialog;
    private CustomFrameLayout swipeLayout;
    private FlingImageView sceneImage;
    private LinearLayout panelLayout;
    /**
     * Mirrors whether panelLayout is shown; only setPanelVisible writes it, so the menu toggle,
     * swipe dismiss and back key all read the same state.
     */
    private boolean panelVisible;
    /**
     * Stays null until a profile has loaded and the gift panel fragment has been added or found by
     * its tag.
     */
    private GiftPanel giftFragment;
    private SearchFragment searchFragment;
    private SceneAdapter sceneAdapter;
    /**
     * Always five slots, created in bindViews; profile responses overwrite them in place and never
     * add to them, so the adapter and the fling bounds see a fixed size.
     */
    private List<SceneItem> sceneList = new ArrayList<>();
    /**
     * Latest profile payload; it is null before the first response and again after a response with
     * no data, and clicks that need it call loadProfile instead of acting.
     */
    private UserProfileData profileData;
    private ImageView friendActionButton;
    private TextView deleteFriendButton;
    private TextView searchButton;
    private ImageView avatarImage, menuButton;
    private TextView nameText;
    private ImageView unreadDot;
    private TextView signatureText;
    private ImageView backgroundImage;
    private TextView zodiacText, userIdText, popularValueText;
    private ImageView momentImage;
    private LinearLayout momentLayout;
    private TextView momentContentText;
    private TextView momentText;
    private ImageView momentArrow;
    private TextView momentEmptyHint;
    private RecyclerView sceneRecycler;
    private ImageView giftButton;
    private View deleteFriendLayout;
    /**
     * True when the uid in the intent equals the logged-in user's id; it decides which buttons
     * show, whether the gift unread flag is fetched, and whether any inbox topic is subscribed.
     */
    private boolean isSelf;
    /** Whether this page subscribed the apply inbox: the link was up, or the server answered open. */
    private boolean applyHeld;
    /**
     * Empty until initData replaces it with the intent extra, which can be null; loadProfile then
     * stops at its isEmpty check.
     */
    private String friendUid = "";
    private String selfUid = "";
    private ImageView diffButton;
    private TextView followText;
    private TextView bottomInfoText;
    /**
     * Unread chat count passed in by the caller; loadProfile reads it again from the intent each
     * time, and opening the chat subtracts it from the shared total.
     */
    private int unreadCount;
    /**
     * Created only on another user's profile, so onDestroy removes it only when it is not null.
     */
    private ConnectionManager.MessageListener inboxListener;

    /**
     * Same as start, but it carries an unread count that a later chat tap subtracts from
     * FriendConfig.unreadTotal.
     */
    public static void startWithUnread(Activity activity, String uid, int unreadCount) {
        Intent intent = new Intent(activity, FriendProfileActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_UNREAD, unreadCount);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    /**
     * Opens the page with an unread count of 0 and applies the same enter transition to the
     * calling activity.
     */
    public static void start(Activity activity, String uid) {
        Intent intent = new Intent(activity, FriendProfileActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_UNREAD, 0);
        activity.startActivity(intent );
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        // Views must exist first, because initData sets their visibility and icons.
        bindViews();
        // initData must run before the load, because loadProfile needs friendUid and isSelf.
        initData();
        loadProfile(); // 在onCreate调loadProfile
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from request code 33 or 26 reloads the profile; every other result is
        // ignored.
        if (requestCode == 33 && resultCode == RESULT_OK) {
            loadProfile();
            return;
        }
        if (requestCode == 26 && resultCode == RESULT_OK) {
            loadProfile();
            return;
        }
    }

    /**
     * Looks up the main views and fills the scene strip with placeholders before styling them.
     * bindMoreViews must come before bindListeners, because bindListeners attaches clicks to views
     * that bindMoreViews finds.
     */
    private void bindViews() {
        swipeLayout = findViewById(R.id.e1);
        popularValueText = findViewById(R.id.a83);
        diffButton = findViewById(R.id.ly);
        fullImageView = findViewById(R.id.m5);
        giftButton = findViewById(R.id.pk);
        panelLayout = findViewById(R.id.tr);
        sceneRecycler = findViewById(R.id.x9);
        zodiacText = findViewById(R.id.a4p);
        backgroundImage = findViewById(R.id.jc);
        sceneRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sceneAdapter = new SceneAdapter(this);
        // Five placeholder scenes, all with isUnlock -1 and only the first selected; fling needs
        // isUnlock 1, so swiping does nothing until a profile fills the slots.
        for (int i = 0; i < 5; i++) {
            SceneItem item = new SceneItem();
            item.setSceneInfo(new SceneInfo());
            item.setSelect(i == 0);
            item.setIsUnlock(-1);
            sceneList.add(item);
        }
        // The adapter holds the same list object, so later in-place edits show up after
        // notifyDataSetChanged.
        sceneAdapter.items = sceneList;
        sceneRecycler.setAdapter(sceneAdapter);

        friendActionButton = findViewById(R.id.iv);
        menuButton = findViewById(R.id.nj);
        avatarImage = findViewById(R.id.j6);
        followText = findViewById(R.id.a_y);
        unreadDot = findViewById(R.id.nr);
        nameText = findViewById(R.id.a7j);
        signatureText = findViewById(R.id.a57);
        sceneImage = findViewById(R.id.og);
        backButton = findViewById(R.id.j_);
        momentImage = findViewById(R.id.nu);
        momentEmptyHint = findViewById(R.id.a7g);
        momentArrow = findViewById(R.id.nl);
        momentText = findViewById(R.id.a7h);
        momentContentText = findViewById(R.id.a7f);
        bottomInfoText = findViewById(R.id.a_z);
        momentLayout = findViewById(R.id.td);
        // followText and bottomInfoText get a white fill, a pink stroke and rounded corners, and
        // momentLayout gets a pale fill, all built by ShapeBuilder.
        ShapeBuilder.builder().solid(Color.WHITE).stroke(this, 1, 0xFFFFB5CE)
                .radius(this, 12).applyTo(followText);
        ShapeBuilder.builder().solid(Color.WHITE).stroke(this, 1, 0xFFFFB5CE)
                .radius(this, 12).applyTo(bottomInfoText);
        ShapeBuilder.builder().solid(0xFFFFF5FA).radius(this, 12).applyTo(momentLayout);
        Glide.with(this)
                .load(Integer.valueOf(-7950))
                .transform(new BitmapTransformation[] {
                        new CornerTransform(this, 45)
                })
                .into(avatarImage);
        // The panel starts hidden so panelVisible and the real visibility agree from the start.
        setPanelVisible(false);
        bindMoreViews();
        // Runs before the listeners, so a search fragment left over from a recreated activity is
        // handled before any click can reach it.
        restoreSceneFragment();
        bindListeners();
    }


    private void bindMoreViews() {
        searchButton = findViewById(R.id.a8v);
        deleteFriendButton = findViewById(R.id.a55);
        deleteFriendLayout = findViewById(R.id.abn);
        userIdText = findViewById(R.id.aa6);
        copyIdButton = findViewById(R.id.a4u);
    }

    private void bindListeners() {
        backgroundImage.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        friendActionButton.setOnClickListener(this);
        copyIdButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        deleteFriendButton.setOnClickListener(this);
        sceneImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        userIdText.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        momentText.setOnClickListener(this);
        momentLayout.setOnClickListener(this);
        // Dismissing the swipe layout closes the panel through setPanelVisible, which keeps
        // panelVisible in step.
        swipeLayout.setListener(new CustomFrameLayout.Listener() {
            @Override
            public void onDismiss() {
                setPanelVisible(false);
            }
        });
        sceneImage.setOnFlingListener(new FlingImageView.OnFlingListener() {
            @Override
            public void onPrevious() {
                // Moves back one slot only if that slot exists and is unlocked; for example, at
                // index 2 with slot 1 unlocked it moves to 1, and at index 0 nothing happens.
                if (currentSceneIndex - 1 >= 0
                        && sceneList.get(currentSceneIndex - 1).getIsUnlock() == 1) {
                    sceneList.get(currentSceneIndex).setSelect(false);
                    currentSceneIndex--;
                    sceneList.get(currentSceneIndex).setSelect(true);
                    sceneAdapter.notifyDataSetChanged();
                    showCurrentScene();
                }
            }

            @Override
            public void onNext() {
                // Moves forward one slot only if it exists and is unlocked; at index 4 of five the
                // check is 4 >= 5, which is false, so it stops.
                if (sceneList.size() - 1 >= currentSceneIndex + 1
                        && sceneList.get(currentSceneIndex + 1).getIsUnlock() == 1) {
                    sceneList.get(currentSceneIndex).setSelect(false);
                    currentSceneIndex++;
                    sceneList.get(currentSceneIndex).setSelect(true);
                    sceneAdapter.notifyDataSetChanged();
                    showCurrentScene();
                }
            }

            @Override
            public void onDismiss() {
                setPanelVisible(false);
            }
        });
        // A tap in the strip sets the index directly; unlike fling, this path does not check
        // isUnlock.
        sceneAdapter.onItemSelectedListener = new SceneAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // 主页滑动场景选择
                currentSceneIndex = position;
                showCurrentScene();
            }
        };
    }

    /**
     * After the activity is recreated, a search fragment may still be attached under its
     * class-name tag. It is passed to showFragment with visible false, and the field is cleared so
     * the next search tap finds it again through showSearchPanel.
     */
    private void restoreSceneFragment() {
        searchFragment = (SearchFragment) getSupportFragmentManager()
                .findFragmentByTag(SearchFragment.class.getName());
        if (searchFragment != null) {
            showFragment(searchFragment, 0, 0, false);
            searchFragment = null;
        }
    }

    /**
     * Sends up to three requests at once: the newest moment, the profile info, and the gift unread
     * flag on one's own profile only. Each callback updates only its own views, so they can finish
     * in any order.
     */
    public void loadProfile() {
        // Read again on every reload, so the zero written back in onClick at chat open keeps the
        // count from being subtracted twice.
        unreadCount = getIntent().getIntExtra(EXTRA_UNREAD, 0);
        if (TextUtils.isEmpty(friendUid)) {
            return;
        }
        // Only the first item of the returned list is shown.
        CommunityApi.getUserMoments(friendUid, 1 , 1, new ApiCallback<ApiResponse<CommunityListData>>() {

            @Override
            public void onSuccess(String json, ApiResponse<CommunityListData> result) {
                super.onSuccess(json, result);
                // Responses can come after the activity is destroyed; from here on the callback
                // touches views, so it stops.
                if (destroyed) {
                    return;
                }
                // A code of "0" means success; any other code shows the server message, if there
                // is one, as a toast.
                if ("0".equals(result.getCode())) {
                    if (result.getData() != null && result.getData().getCommunityList() != null && result.getData().getCommunityList().size() > 0
                    ) {
                        List<CommunityListData.CommunityItem> moments = result.getData().getCommunityList();
                        momentEmptyHint.setVisibility(View.GONE);
                        momentText.setText(getText(R.string.fj));
                        momentText.setVisibility(View.VISIBLE);
                        momentArrow.setVisibility(View.VISIBLE);
                        momentLayout.setVisibility(View.VISIBLE);

                        // An empty content or image leaves the text in place or hides the image,
                        // so a moment without text keeps whatever text the view had.
                        CommunityListData.CommunityItem moment = moments.get(0);
                        if (!TextUtils.isEmpty(moment.getCommunityContent())) {
                            momentContentText.setText(moment.getCommunityContent());
                        }
                        if (!TextUtils.isEmpty(moment.getCommunityImage())) {
                            Glide.with(FriendProfileActivity.this)
                                    .load(moment.getCommunityImage())
                                    .into(momentImage);
                            momentImage.setVisibility(View.VISIBLE);
                        } else {
                            momentImage.setVisibility(View.GONE);
                        }
                    } else {
                        // 空则显示默认提示
                        momentEmptyHint.setVisibility(View.VISIBLE);

                        momentText.setVisibility(View.GONE);
                        momentArrow.setVisibility(View.GONE);
                        momentLayout.setVisibility(View.GONE);

                        // On one's own profile an empty list shows the R.string.g8 prompt instead
                        // of the hint; onClick compares momentText against that same string to
                        // pick publishing over viewing moments.
                        if (isSelf) {
                            momentText.setVisibility(View.VISIBLE);
                            momentText.setText(getText(R.string.g8));
                            momentArrow.setVisibility(View.VISIBLE);
                            momentEmptyHint.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(result.getMsg())) {
                        FriendProfileActivity.this.showToast(result.getMsg());
                    }
                }
            }
        });

        // The friend uid is passed as the last argument, so the response describes the profile
        // owner and includes their friend status with the current user.
        UserInfoApi.fetchUserInfo(new ApiCallback<ApiResponse<UserProfileData>>() {

            @Override
            public void onSuccess(String json, ApiResponse<UserProfileData> result) {
                // Assigned before the null check, so a response with no data clears earlier
                // profile data and later clicks trigger a reload.
                profileData = result.getData();
                if (profileData == null) {
                    return;
                }
                if (!destroyed) {
                    if (profileData.getUserInfo() != null) {
                        if (!TextUtils.isEmpty(profileData.getUserInfo().getPopularValue())) {
                            popularValueText.setText(profileData.getUserInfo().getPopularValue());
                        }
                        // 基本信息
                        Glide.with(FriendProfileActivity.this)
                                .load(TextUtils.isEmpty(profileData.getUserInfo().getAvatar()) ?
                                        R.drawable.aa7 : profileData.getUserInfo().getAvatar())
                                .error(R.drawable.aa7)
                                .transform(new BitmapTransformation[] {
                                        new CornerTransform(FriendProfileActivity.this, 45)
                                })
                                .into(avatarImage);

                        if (!TextUtils.isEmpty(profileData.getUserInfo().getName())) {
                            nameText.setText(profileData.getUserInfo().getName());
                        }

                        // Only the signature is added, so the buffer ends up either empty or equal
                        // to the signature.
                        StringBuffer combineSignature = new StringBuffer();
                        // The birthday string is treated as epoch seconds: formatDate turns it
                        // into yyyy/MM/dd, DateUtil.getZodiac maps that to a sign name, and an
                        // empty name hides the zodiac view.
                        if (!TextUtils.isEmpty(profileData.getUserInfo().getBirthday())) {
                            setZodiac(DateUtil
                                    .getZodiac(formatDate(profileData.getUserInfo().getBirthday())));
                        }

                        if (!TextUtils.isEmpty(profileData.getUserInfo().getSignature())) {
                            combineSignature.append(profileData.getUserInfo().getSignature());
                        }

                        // With no signature, the default text from R.string.gj is shown.
                        if (TextUtils.isEmpty(combineSignature.toString())) {
                            signatureText
                                    .setText(getResources().getString(R.string.gj));// 默认个人简介
                        } else {
                            signatureText.setText(combineSignature.toString());
                        }

                        if (!TextUtils.isEmpty(profileData.getUserInfo().getUserId())) {
                            userIdText.setText("ID:" + profileData.getUserInfo().getUserId());
                        }

                        // Status 0 and 1 only change the action icon; status 2 also shows the
                        // delete controls. Any other value leaves the icon and the delete controls
                        // as they were.
                        switch (profileData.getFriendStatus()) {
                        case 0:
                            friendActionButton.setImageResource(R.drawable.wo);
                            deleteFriendButton.setVisibility(View.GONE);
                            deleteFriendLayout.setVisibility(View.GONE);
                            break;
                        case 1:
                            friendActionButton.setImageResource(R.drawable.wr);
                            deleteFriendButton.setVisibility(View.GONE);
                            deleteFriendLayout.setVisibility(View.GONE);
                            break;
                        case 2:
                            friendActionButton.setImageResource(R.drawable.ws);
                            deleteFriendButton.setVisibility(View.VISIBLE);
                            deleteFriendLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                    // 设置场景信息
                    if (profileData.getSceneInfo() != null) {
                        // Fills at most the five slots; extra scenes from the server are dropped,
                        // and with fewer scenes the later slots keep their previous state.
                        for (int i = 0; i < profileData.getSceneInfo().size(); i++) {
                            SceneInfo sceneInfo = profileData.getSceneInfo().get(i);
                            // 固定数量场景
                            if (i <= sceneList.size() - 1) {
                                // The selection is reset to the first slot to match the index
                                // reset below.
                                sceneList.get(i).setSelect(i == 0);
                                sceneList.get(i).setSceneInfo(sceneInfo);
                                sceneList.get(i).setIsUnlock(1);
                            }
                        }
                    }
                    // Resetting the index to 0 and redrawing keeps the shown scene in step with
                    // the slot that was just marked selected.
                    sceneAdapter.items = sceneList;
                    sceneAdapter.notifyDataSetChanged();
                    currentSceneIndex = 0;
                    showCurrentScene();
                }
            }

            @Override
            public void onError(okhttp3.Call call, Exception exception, int id) {
                if (destroyed) {
                    return;
                }
                // A timeout shows R.string.kc and every other failure shows R.string.kb, the same
                // split used by the other network callbacks in this class.
                if (exception instanceof SocketTimeoutException) {
                    Toast.makeText(
                            FriendProfileActivity.this, getResources()
                                    .getString(R.string.kc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            FriendProfileActivity.this, getResources()
                                    .getString(R.string.kb), Toast.LENGTH_SHORT).show();
                }
            }
        }, friendUid);

        // The gift unread dot only applies to the viewer's own gifts.
        if (isSelf) {   // 请求礼物未读状态
            GiftApi.fetchHasNotRead(new StringCallback() {

                @Override
                public void onResponse(String result, int id) {
                    if (destroyed) {
                        return;
                    }
                    try {
                        // Expects data.hasNotRead; only the string "1" shows the dot.
                        JSONObject json = new JSONObject(result);
                        json = json.getJSONObject("data");
                        unreadDot.setVisibility(
                                "1".equals(json.getString("hasNotRead")) ? View.VISIBLE : View.GONE);
                    } catch (JSONException e) {
                        // A malformed response, or one without data.hasNotRead, hides the dot.
                        unreadDot.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(okhttp3.Call call, Exception exception, int id) {
                    if (destroyed) {
                        return;
                    }
                    if (exception instanceof SocketTimeoutException) {
                        Toast.makeText(
                                FriendProfileActivity.this, getResources()
                                        .getString(R.string.kc), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                FriendProfileActivity.this, getResources()
                                        .getString(R.string.kb), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * An empty sign hides the view; otherwise the text is set and the colours are chosen by the
     * sign name.
     */
    private void setZodiac(String zodiac) {
        if (!TextUtils.isEmpty(zodiac)) {
            zodiacText.setVisibility(View.VISIBLE);
            zodiacText.setText(zodiac);
            // Each of the twelve sign names gets its own text colour and rounded fill with a 22
            // radius.
            switch (zodiac) {
            case "白羊座":
                zodiacText.setTextColor(Color.WHITE);
                ShapeBuilder.builder().solid(0xFFC6B3FF).radius(this, 22).applyTo(zodiacText);
                break;
            case "双鱼座":
                zodiacText.setTextColor(0xFFF5A7F5);
                ShapeBuilder.builder().solid(0xFFFFE6FF).radius(this, 22).applyTo(zodiacText);
                break;
            case "双子座":
                zodiacText.setTextColor(0xFF7FA8FD);
                ShapeBuilder.builder().solid(0xFFE6EEFF).radius(this, 22).applyTo(zodiacText);
                break;
            case "金牛座":
                zodiacText.setTextColor(0xFFE6B657);
                ShapeBuilder.builder().solid(0xFFFFF7C2).radius(this, 22).applyTo(zodiacText);
                break;
            case "巨蟹座":
                zodiacText.setTextColor(0xFFF5A37A);
                ShapeBuilder.builder().solid(0xFFFFE6CC).radius(this, 22).applyTo(zodiacText);
                break;
            case "狮子座":
                zodiacText.setTextColor(Color.WHITE);
                ShapeBuilder.builder().solid(0xFFFFD080).radius(this, 22).applyTo(zodiacText);
                break;
            case "处女座":
                zodiacText.setTextColor(0xFFFF99B3);
                ShapeBuilder.builder().solid(0xFFFFE6EC).radius(this, 22).applyTo(zodiacText);
                break;
            case "天秤座":
                zodiacText.setTextColor(Color.WHITE);
                ShapeBuilder.builder().solid(0xFFA8D3FF).radius(this, 22).applyTo(zodiacText);
                break;
            case "天蝎座":
                zodiacText.setTextColor(Color.WHITE);
                ShapeBuilder.builder().solid(0xFFB3BDFF).radius(this, 22).applyTo(zodiacText);
                break;
            case "射手座":
                zodiacText.setTextColor(0xFFF09090);
                ShapeBuilder.builder().solid(0xFFFFDBDB).radius(this, 22).applyTo(zodiacText);
                break;
            case "摩羯座":
                zodiacText.setTextColor(0xFF96A0FA);
                ShapeBuilder.builder().solid(0xFFE6E8FF).radius(this, 22).applyTo(zodiacText);
                break;
            case "水瓶座":
                zodiacText.setTextColor(0xFF82C2FA);
                ShapeBuilder.builder().solid(0xFFDBF3FF).radius(this, 22).applyTo(zodiacText);
                break;
            // An unknown name still shows as text, keeping whatever colour and background the view
            // already had.
            default:
                break;

            }
        } else {
            // An empty value, for example from a birthday that formatDate could not parse, hides
            // the zodiac tag.
            zodiacText.setVisibility(View.GONE);
        }
    }

    /**
     * Next diff-image position for each dress item, set back to 0 each time bindDressFrames runs.
     */
    Map<DressupItem2,Integer> frameIndexMap = new HashMap<>();

    /**
     * For each background item the diff button is set to cycle through its diff images and the
     * base image is shown at once, full-screen or scaled into backgroundImage according to isFull.
     * The listener is reassigned for each background item, so the last one in the list owns the
     * button.
     */
    private void bindDressFrames(List<DressupItem2> listDress) {
        for (int i = 0; i < listDress.size(); i++) {
            final DressupItem2 item = listDress.get(i);
            frameIndexMap.put(item, 0);
            // Only items whose isBg is "1" are drawn as backgrounds.
            if ("1".equals(item.getIsBg())) {
                final boolean isFull = "1".equals(item.getIsFull());
                final List<String> diffPoss = item.getDiffPoss();
                // The button shows whenever the diff list is not null, even when it is empty.
                diffButton.setVisibility(diffPoss != null ? View.VISIBLE : View.GONE);
                // 轮流显示差异图
                diffButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cycle with two diff images: the first click shows diff 0 and stores 1,
                        // the next shows diff 1 and stores 2, and the third finds 2 past the end,
                        // stores 0 and returns to the base image.
                        if (frameIndexMap.containsKey(item)) {
                            Integer currentIndex = frameIndexMap.get(item);
                            // The position is valid while it is no greater than the last index of
                            // the diff list.
                            if (currentIndex != null && diffPoss != null
                                    && !(item.getDiffPoss().size() - 1 < currentIndex)) {
                                // The scene image is hidden while a diff image is shown, and it is
                                // shown again when the cycle returns to the base image.
                                sceneImage.setVisibility(View.INVISIBLE);
                                if (isFull) {
                                    fullImageView.setVisibility(View.VISIBLE);
                                    backgroundImage.setVisibility(View.GONE);
                                    Glide.with(FriendProfileActivity.this)
                                            .load(diffPoss.get(currentIndex))
                                            .into(fullImageView);
                                } else {
                                    fullImageView.setVisibility(View.GONE);
                                    backgroundImage.setVisibility(View.VISIBLE);
                                    Glide.with(FriendProfileActivity.this)
                                            .load(diffPoss.get(currentIndex))
                                            .into(backgroundImage);
                                }
                                currentIndex++;
                                frameIndexMap.put(item, currentIndex);
                            } else {
                                // On wrap-around the base image is drawn again, the same way as
                                // the first display below.
                                if (currentIndex != null) {
                                    currentIndex = 0;
                                    frameIndexMap.put(item, currentIndex);
                                }

                                sceneImage.setVisibility(View.VISIBLE);
                                if (isFull) {
                                    fullImageView.setVisibility(View.VISIBLE);
                                    backgroundImage.setVisibility(View.GONE);
                                    Glide.with(FriendProfileActivity.this)
                                            .load(item.getImage())
                                            .into(fullImageView);
                                } else {
                                    fullImageView.setVisibility(View.GONE);
                                    backgroundImage.setVisibility(View.VISIBLE);
                                    loadSceneBackground(item);
                                }
                            }
                        } else {
                            if (isFull) {
                                fullImageView.setVisibility(View.VISIBLE);
                                backgroundImage.setVisibility(View.GONE);
                                Glide.with(FriendProfileActivity.this)
                                        .load(item.getImage())
                                        .into(fullImageView);
                            } else {
                                fullImageView.setVisibility(View.GONE);
                                backgroundImage.setVisibility(View.VISIBLE);
                                loadSceneBackground(item);
                            }
                        }
                    }
                });
                // First display of a background item, before any diff click.
                if (isFull) {
                    fullImageView.setVisibility(View.VISIBLE);
                    backgroundImage.setVisibility(View.GONE);
                    Glide.with(FriendProfileActivity.this).load(item.getImage()).into(fullImageView);
                } else {
                    fullImageView.setVisibility(View.GONE);
                    backgroundImage.setVisibility(View.VISIBLE);
                    loadSceneBackground(item);
                }
            } else {
                // A non-background item hides the full image, the background image and the diff
                // button.
                fullImageView.setVisibility(View.GONE);
                diffButton.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Full-screen image used when a dress item has isFull "1"; otherwise backgroundImage is used
     * and this view is hidden.
     */
    private ImageView fullImageView;

    /**
     * Loads the item image as a bitmap, scales it by screenWidth over the item's declared width,
     * then fits the result to the screen before it is set.
     */
    private void loadSceneBackground(final DressupItem2 item) {
        Glide.with(this).load(item.getImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap res, GlideAnimation<? super Bitmap> glideAnimation) {
                if (destroyed) {
                    return;
                }
                // 1242 is used when the item width is missing or not a number.
                int width = 1242;
                try {
                    width = Integer.parseInt(item.getWidth());
                } catch (Exception e) {
                }
                // Example: screenWidth 1080 and width 1242 give a scale of about 0.87, so a
                // 1242x2688 bitmap becomes about 1080x2337.
                float scale = (float) screenWidth / (float) width;

                int scWidth = (int) (res.getWidth() * scale);
                int scHeight = (int) (res.getHeight() * scale);

                res = BitmapUtil.scaleBitmap(res, scWidth, scHeight);

                res = BitmapUtil
                        .fitToScreen(FriendProfileActivity.this.screenWidth, FriendProfileActivity.this.screenHeight,
                                res);
                backgroundImage.setImageBitmap(res);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // A failed load hides the background view.
                backgroundImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Treats the string as epoch seconds and formats it as yyyy/MM/dd in the device's default time
     * zone and locale. An empty or non-numeric string gives "".
     */
    private static String formatDate(String seconds) {
        String result = "";
        if (TextUtils.isEmpty(seconds)) {
            return result;
        }
        try {
            // Seconds times 1000 gives the milliseconds Date expects, for example "1500" becomes
            // 1500000.
            long time = Long.parseLong(seconds) * 1000;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            result = sdf.format(new Date(time));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Intent extra keys written by start and startWithUnread and read back in initData and
     * loadProfile.
     */
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_UNREAD = "unread";

    /**
     * Dispatches on view id. Copy ID and delete need network and a loaded uid, search also needs a
     * live connection, and the friend action needs profile data and a live connection; when
     * profile data is missing these paths reload instead of acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;

        case R.id.j_:
            finish();
            break;
        case R.id.nj:
            // The menu button only toggles the panel.
            setPanelVisible(!panelVisible);
            break;
        case R.id.pk:
            // On one's own profile the gift button opens the received-gifts screen for a result;
            // on another profile it opens the send-gift panel.
            if (isSelf) {
                try {
                    // Any exception from analytics is swallowed, so the screen still opens.
                    MobclickAgent.onEvent(this, "home_my_gift_click");
                } catch (Exception e) {
                }
                MyGiftActivity.startForResult(this);
            } else {
                onGiftClicked();
            }
            break;
        case R.id.td:
        case R.id.a7h:
            // Publishing only happens on one's own profile while the empty-list prompt is showing;
            // every other tap opens the owner's moments list.
            if (isSelf && momentText.getText().equals(getString(R.string.g8))) {
                PublishActivity.startForResult(this);
            } else {
                FriendMomentActivity.launchMomentsForResult(this, friendUid);
            }

            break;
        case R.id.a4u:
            if (!PrettyGirlsApplication.isNetworkConnected()) {
                Toast.makeText(this, R.string.kh, Toast.LENGTH_SHORT).show();
                return;
            }
            // Without a loaded uid the tap only starts a reload; the user has to tap again once it
            // arrives.
            if (profileData == null || profileData.getUserInfo() == null
                    || profileData.getUserInfo().getUid() == null) {
                loadProfile();
                return;
            }
            setPanelVisible(!panelVisible);
            // The visible user id is copied, not the uid used in topics.
            ClipData clipData = ClipData.newPlainText("", profileData.getUserInfo().getUserId());
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(
                    Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(clipData);
            // Dialog type 1 confirms the copy with R.string.fu.
            DialogUtil.show(this, 1,
                    getResources().getString(R.string.fu));
            break;
        case R.id.a55:
            if (!PrettyGirlsApplication.isNetworkConnected()) {
                Toast.makeText(this, R.string.kh, Toast.LENGTH_SHORT).show();
                return;
            }
            if (profileData == null || profileData.getUserInfo() == null
                    || profileData.getUserInfo().getUid() == null) {
                loadProfile();
                return;
            }
            setPanelVisible(!panelVisible);
            // The dialog is created once; its confirm path reads profileData again when tapped, so
            // it uses the latest loaded profile.
            if (deleteDialog == null) {
                deleteDialog = new ExitDialog(
                        this, getResources().getString(R.string.f4),
                        getResources().getString(R.string.f3),
                        getResources().getString(R.string.f1), false);
                deleteDialog.listener = new ExitDialog.Listener() {

                    @Override
                    public void onConfirm() {
                        // The profile may have been reloaded or cleared while the dialog was open,
                        // so the uid is checked again.
                        if (profileData != null && profileData.getUserInfo() != null
                                && profileData.getUserInfo().getUid() != null) {
                            deleteFriend(profileData.getUserInfo().getUid());
                        }
                    }

                    @Override
                    public void onCancel() {
                        deleteDialog.dismiss();
                    }
                };
            }
            // Confirm only sends the delete message; the page refreshes when the server posts to
            // the friend/delete inbox topic.
            deleteDialog.show();
            break;
        case R.id.a8v:
            if (!PrettyGirlsApplication.isNetworkConnected()) {
                Toast.makeText(this, R.string.kh, Toast.LENGTH_SHORT).show();
                return;
            }
            // Without a live connection the search tap does nothing and shows no message.
            if (!ConnectionManager.getInstance().isConnected()) {
                return;
            }
            if (profileData == null || profileData.getUserInfo() == null
                    || profileData.getUserInfo().getUid() == null) {
                loadProfile();
                return;
            }
            // The panel is toggled and the search fragment is shown in the R.id.u1 container.
            setPanelVisible(!panelVisible);
            setSearchPanelVisible(true);

            break;

        // Status 0 sends a friend request, status 2 opens the chat, and any other status does
        // nothing.
        case R.id.iv:
            if (profileData == null || profileData.getUserInfo() == null) {
                loadProfile();
                return;
            }
            if (!ConnectionManager.getInstance().isConnected()) {
                return;
            }
            int friendStatus = profileData.getFriendStatus();
            if (profileData.getUserInfo() != null) {
                switch (friendStatus) {
                case 0:
                    // At or above FriendConfig.maxFriendCount the request is refused with a toast
                    // and nothing is sent.
                    if (FriendConfig.friendCount >= FriendConfig.maxFriendCount) {
                        Toast.makeText(this,
                                getResources().getString(R.string.f_),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (profileData.getUserInfo().getUid() != null) {
                            // Topic layout is dg/friend/apply/<self uid>/to/<friend uid>.
                            String topic = "dg/friend/apply/" + selfUid + "/to/" + profileData
                                    .getUserInfo().getUid();
                            Message request = new Message(topic, "{}".getBytes(), Message.QOS_AT_MOST_ONCE,
                                    false);
                            ConnectionManager.getInstance().send(request);
                            // Marks the request as sent so the next message on the friend/apply
                            // inbox topic shows the R.string.g7 dialog once.
                            FriendConfig.applySent = true;
                        }
                    }
                    break;
                case 2:
                    // The unread count given at launch is taken off the shared total when the chat
                    // is opened.
                    FriendConfig.unreadTotal -= unreadCount;
                    unreadCount = 0;
                    // Writing zero back to the intent stops a later loadProfile from restoring the
                    // old count and subtracting it again.
                    getIntent().putExtra(EXTRA_UNREAD, 0);
                    List<ChatRoom> chatRooms = FriendConfig.getInstance().chatRooms;
                    boolean hasRoom = false;
                    // An existing chat room with this uid is reused, along with its history.
                    for (int i = 0; i < chatRooms.size(); i++) {
                        ChatRoom room = chatRooms.get(i);
                        if (friendUid.equals(room.getUid())) {
                            ChatActivity.start(this, room);
                            hasRoom = true;
                            break;
                        }
                    }
                    if (!hasRoom) {
                        ChatRoom room = new ChatRoom();
                        room.setUnread(0);
                        // The uid with the smaller digit value goes first, so both users build the
                        // same session topic. For example, self "u45" and friend "u123" give 123 >
                        // 45 and dg/friend/session/u45/and/u123; when the values are equal the
                        // friend goes first.
                        room.setTopic(parseDigits(friendUid) > parseDigits(selfUid) ?
                                "dg/friend/session/" + selfUid + "/and/" + friendUid :
                                "dg/friend/session/" + friendUid + "/and/" + selfUid);
                        room.setMsg("");
                        room.setAvatar(profileData.getUserInfo().getAvatar());
                        room.setNickname(profileData.getUserInfo().getName());
                        room.setTime(System.currentTimeMillis());
                        room.setUid(friendUid);
                        room.setMsgBeanList(new ArrayList<>());
                        ChatActivity.start(this, room);
                    }
                    break;
                default:
                    break;

                }
            }
            break;
        }
    }

    /**
     * Matches every character that is not a digit; parseDigits removes them before parsing.
     */
    private static final Pattern NON_DIGIT = Pattern.compile("[^\\d]");

    /**
     * Keeps only the digits and parses them as an int. Null, no digits, or a value beyond the int
     * range all give 0, for example "abc" becomes "" and then 0.
     */
    private static int parseDigits(String uid) {
        if (uid == null) {
            return 0;
        }
        try {
            uid = NON_DIGIT.matcher(uid).replaceAll("");
            return Integer.parseInt(uid);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Publishes an empty JSON body to dg/friend/delete/<self>/to/<uid> with the at-most-once QoS
     * constant; the result comes back as a message on the friend/delete inbox topic.
     */
    private void deleteFriend(String uid) {
        String topic = "dg/friend/delete/" + selfUid + "/to/" + uid;
        Message request = new Message(topic, "{}".getBytes(), Message.QOS_AT_MOST_ONCE, false);
        ConnectionManager.getInstance().send(request);
    }

    /**
     * Only the slot at currentSceneIndex with a non-empty preview is drawn: the preview goes into
     * sceneImage, the dress items are bound, and the background dress bitmap becomes sceneImage's
     * background. If that slot has no preview, nothing changes on screen.
     */
    private void showCurrentScene() {
        for (int i = 0; i < sceneList.size(); i++) {
            final SceneItem item = sceneList.get(i);
            if (currentSceneIndex == i && item.getSceneInfo() != null
                    && !TextUtils.isEmpty(item.getSceneInfo().getPreview())) {
                sceneImage.setVisibility(View.VISIBLE);
                Glide.with(this).load(item.getSceneInfo()
                        .getPreview()).asBitmap().into(sceneImage);
                SceneInfo sceneInfo = item.getSceneInfo();
                // Dress frames are bound only when the scene carries a dress list.
                if (sceneInfo != null && sceneInfo.getDressupJson() != null
                        && sceneInfo.getDressupJson().getListDress() != null) {
                    bindDressFrames(sceneInfo.getDressupJson().getListDress());
                }
                // bind场景背景
                if (item.getSceneInfo().getBgDress() != null && !TextUtils
                        .isEmpty(item.getSceneInfo().getBgDress().getImage())) {
                    Glide.with(this).load(item.getSceneInfo()
                            .getBgDress()
                            .getImage())
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    if (destroyed) {
                                        return;
                                    }
                                    // The image width the background was designed for; the scale
                                    // maps it onto the real screen width.
                                    int imageWidth = item.getSceneInfo()
                                            .getBgDress()
                                            .getImageWidth();
                                    // When getImageWidth is missing (0 or less) the bitmap keeps
                                    // its own size before it is fitted to the screen.
                                    float scale = imageWidth > 0
                                            ? (float) screenWidth / (float) imageWidth : 1f;

                                    // Example: screenWidth 1080 and imageWidth 540 give a scale of
                                    // 2, so a 500x800 bitmap becomes 1000x1600 before it is fitted
                                    // to the screen.
                                    int scWidth = (int) (bitmap.getWidth() * scale);
                                    int scHeight = (int) (bitmap.getHeight() * scale);

                                    bitmap = BitmapUtil.scaleBitmap(bitmap, scWidth, scHeight);

                                    bitmap = BitmapUtil
                                            .fitToScreen(screenWidth, screenHeight, bitmap);
                                    Drawable bg = new BitmapDrawable(bitmap);
                                    // The bitmap becomes the scene image's background, with the
                                    // preview drawn as its content.
                                    sceneImage.setBackgroundDrawable(bg);
                                }
                            });
                }
            }
        }
    }

    /**
     * Always reports RESULT_OK to the caller before the normal finish.
     */
    @Override
    public void onBackPressed() {
        setExitAnimation(true, 2);
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Back first closes a showing search fragment, then an open panel, and only then falls through
     * to the normal back handling, which ends in onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFragmentShown(searchFragment)) {
                setSearchPanelVisible(false);
                return false;
            } else if (panelVisible) {
                setPanelVisible(false);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The view may still be null if this is called before bindViews, so only the flag is updated
     * in that case.
     */
    private void setPanelVisible(boolean panelVisible) {
        this.panelVisible = panelVisible;
        if (panelLayout != null) {
            panelLayout.setVisibility(this.panelVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Finds the search fragment by its class-name tag, or creates it and adds it to R.id.u1 with
     * the given visibility. The friend uid is set on both paths.
     */
    private void showSearchPanel(boolean visible) {
        String tag = SearchFragment.class.getName();
        searchFragment = (SearchFragment) findFragment(tag);
        if (searchFragment == null) {
            searchFragment = SearchFragment.newInstance();
            addFragment(searchFragment, R.id.u1,
                    R.anim.a5, R.anim.a8, tag, visible);
        }
        searchFragment.setFriendUid(friendUid);
    }

    /**
     * While the field is null the fragment is looked up or created; after that it is only shown or
     * hidden with the same animations.
     */
    private void setSearchPanelVisible(boolean visible) {
        if (searchFragment == null) {
            showSearchPanel(visible);
        } else {
            showFragment(searchFragment, R.anim.a5, R.anim.a8, visible);
        }
    }

    /**
     * Creates the gift panel only once profile data has loaded, because it needs the avatar; if
     * nothing is loaded yet, the field stays null and the next tap tries again.
     */
    private void showGiftPanel() {
        String tag = GiftPanel.class.getName();
        giftFragment = (GiftPanel) findFragment(tag);
        if (giftFragment == null && profileData != null && profileData.getUserInfo() != null) {
            giftFragment = GiftPanel
                    .newInstance(1, friendUid,
                            profileData.getUserInfo().getAvatar());
            addFragment(giftFragment, R.id.u1,
                    R.anim.m, R.anim.n, tag, true);
        }
    }

    /**
     * After a gift is sent, this profile reloads, and so does the rank list if its static instance
     * is alive.
     */
    @Override
    public void onGiftRefresh() {
        loadProfile();
        if (RankListActivity.instance != null) {
            RankListActivity.instance.loadRankData();
        }
    }

    /**
     * Nothing to do here; the panel handles its own dismissal.
     */
    @Override
    public void onGiftDismiss() {
    }


    /**
     * Needs a friend uid; the panel is created on first use and shown again after that, and each
     * open is logged for analytics.
     */
    private void onGiftClicked() {
        if (TextUtils.isEmpty(friendUid)) {
            return;
        }
        if (giftFragment == null) {
            showGiftPanel();
        } else {
            showFragment(giftFragment, R.anim.m, R.anim.n, true);
        }
        EventTracker.track(this, "give_gift_show", "从TA的主页");
        EventTracker.track(this, "diamond_cost_show", "从送礼面板");
        EventLogger.log(this, "pro_expend_show", "从送礼面板");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribe releases only the topics that initData subscribed, on another user's profile
        // only: other screens may hold them, and your own profile holds nothing.
        if (applyHeld) {
            ConnectionManager.getInstance().unsubscribe("dg/user/inbox/" + selfUid + "/friend/apply");
        }
        if (!isSelf) {
            ConnectionManager.getInstance().unsubscribe("dg/user/inbox/" + selfUid + "/friend/delete");
            ConnectionManager.getInstance().removeConnectionListener(sessionListener);
        }
        // Set only on another user's profile, so this check covers the own-profile case.
        if (inboxListener != null) {
            ConnectionManager.getInstance().removeMessageListener(inboxListener);
        }
    }

    /**
     * Tracks the connection for the shared FriendConfig notification state; it is registered only
     * on other users' profiles and removed in onDestroy.
     */
    ConnectionManager.ConnectionListener sessionListener = new ConnectionManager.ConnectionListener() {
        @Override
        public void onConnected(ImMessage msg) {
            long currentTimeMillis = System.currentTimeMillis();
            // Records and saves the notify time at most once per connection, and only when more
            // than heartbeatSeconds have passed since the last one; for example, with 30 seconds
            // the gap must be over 30000 ms.
            if (!FriendConfig.notified && (
                    currentTimeMillis - FriendConfig.lastNotifyTime) > ConnectionManager
                    .getInstance().heartbeatSeconds * 1000) {
                FriendConfig.lastNotifyTime = currentTimeMillis;
                FriendConfig.getInstance().save();
                FriendConfig.notified = true;
            }
        }

        @Override
        public void onCountdown(ImMessage msg) {
        }

        @Override
        public void onDisconnected() {
            // Clearing the flag lets the next onConnected record again.
            FriendConfig.notified = false;
        }
    };


    /**
     * Reads both uids, sets controls for one's own or another profile, and on another profile
     * registers the connection listener, the inbox subscriptions and the inbox message listener.
     * When the connection is down, it first asks the server for its status before subscribing to
     * the apply topic.
     */
    protected void initData() {
        selfUid = UserPrefs.getUserId();
        friendUid = getIntent().getStringExtra(EXTRA_UID);
        // A null extra makes this false, so such a page is treated as another user's profile.
        isSelf = selfUid.equals(friendUid);
        menuButton.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        // INVISIBLE keeps the button's space in the layout while it is disabled on one's own
        // profile.
        friendActionButton.setVisibility(isSelf ? View.INVISIBLE : View.VISIBLE);
        friendActionButton.setEnabled(!isSelf);
        if (!isSelf) {
            giftButton.setImageResource(R.drawable.wp);
            followText.setText(getString(R.string.g3));
            // The gift unread dot belongs to one's own profile only.
            unreadDot.setVisibility(View.GONE);
        } else {
            giftButton.setImageResource(R.drawable.wq);
            followText.setText(getString(R.string.g2));
        }
        if (!isSelf) {
            ConnectionManager.getInstance().addConnectionListener(sessionListener);
            // While the connection is down, a loading view is shown and the server status is
            // fetched before the apply topic is subscribed.
            if (!ConnectionManager.getInstance().isConnected()) {
                showLoading(true);
                ServerApi.fetchServerInfo(new ApiCallback<ApiResponse<ServerData>>() {

                    @Override
                    public void onSuccess(String json, ApiResponse<ServerData> result) {
                        super.onSuccess(json, result);
                        if (destroyed) {
                            return;
                        }
                        hideLoading();
                        ServerData data = result.getData();
                        // A response without data closes the page.
                        if (data == null) {
                            onBackPressed();
                            return;
                        }
                        if (data.getServerInfo() != null) {
                            // A server status of "2" closes the page; a toast flag of "1" shows
                            // the server text in a dialog and closes on confirm, and any other
                            // value shows it as a 2000 ms toast and closes at once.
                            if ("2".equals(data.getServerInfo().getServerStatus())) {
                                if ("1".equals(data.getServerInfo().getToast())) {
                                    TipDialog confirmDialog = new TipDialog(
                                            FriendProfileActivity.this,
                                            data.getServerInfo().getContent());
                                    confirmDialog.callback = new TipDialog.Callback() {

                                        @Override
                                        public void onConfirm() {
                                            onBackPressed();
                                        }
                                    };
                                    confirmDialog.show();
                                } else {
                                    CustomToast.makeText(FriendProfileActivity.this,
                                            data.getServerInfo().getContent(),
                                            2000).show();
                                    onBackPressed();
                                }
                            } else {
                                // Any other status reconnects, clears the notify flag so
                                // sessionListener records again, and subscribes to the apply
                                // topic.
                                ConnectionManager.getInstance().reconnect();
                                FriendConfig.notified = false;
                                // Set together with the subscription so onDestroy unsubscribes
                                // only a topic this page really subscribed.
                                applyHeld = true;
                                ConnectionManager.getInstance()
                                        .subscribe("dg/user/inbox/" + selfUid + "/friend/apply");
                            }
                        } else {
                            Toast.makeText(
                                    FriendProfileActivity.this, getResources()
                                            .getString(R.string.kb), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception exception, int id) {
                        super.onError(call, exception, id);
                        if (destroyed) {
                            return;
                        }
                        hideLoading();
                        if (exception instanceof SocketTimeoutException) {
                            Toast.makeText(
                                    FriendProfileActivity.this, getResources()
                                            .getString(R.string.kc), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(
                                    FriendProfileActivity.this, getResources()
                                            .getString(R.string.kb), Toast.LENGTH_SHORT).show();
                        }
                        // A failed status request also closes the page after the toast.
                        onBackPressed();
                    }
                }, "2");
            } else {
                // Already connected, so the apply topic is subscribed straight away.
                applyHeld = true;
                ConnectionManager.getInstance().subscribe("dg/user/inbox/" + selfUid + "/friend/apply");
            }
            // The delete topic is subscribed whether or not the connection was up, and onDestroy
            // always unsubscribes it on this branch.
            ConnectionManager.getInstance().subscribe("dg/user/inbox/" + selfUid + "/friend/delete");
            // Handles three topics: a notice dialog, a friend request answer, and a friend
            // deletion. Every topic containing dg/user/inbox/ is accepted, but other topics fall
            // through without effect.
            inboxListener = new ConnectionManager.MessageListener() {
                @Override
                public boolean matches(String topic) {
                    return topic.contains("dg/user/inbox/") ||
                            topic.equals("dg/user/inbox/" + selfUid + "/notice/msg");
                }

                @Override
                public void onMessage(final String topic, final byte[] msg) {
                    if (destroyed) {
                        return;
                    }
                    // Messages arrive off the UI thread, so all view work is posted back to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A notice carries JSON with a msg field; a non-empty msg shows dialog
                            // type 4, and malformed JSON is only logged.
                            if (topic.equals("dg/user/inbox/" + selfUid + "/notice/msg")) {
                                if (msg != null) {
                                    String message = new String(msg);
                                    JSONObject json;
                                    try {
                                        json = new JSONObject(message);
                                        String content = json.getString("msg");
                                        if (!TextUtils.isEmpty(content)) {
                                            DialogUtil.show(FriendProfileActivity.this, 4,
                                                    content);
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            } else if (topic.equals("dg/user/inbox/" + selfUid + "/friend/apply")) {
                                // Any message on the apply topic reloads the profile so the friend
                                // status and icon are updated.
                                loadProfile();
                                if (FriendConfig.applySent) {
                                    FriendConfig.applySent = false;
                                    DialogUtil.show(FriendProfileActivity.this, 1,
                                            FriendProfileActivity.this
                                                .getResources().getString(R.string.g7));
                                }
                            }
                            // After a deletion, the community screen's friend list is refreshed if
                            // it is alive, and this profile reloads to show the new status.
                            if (topic.equals("dg/user/inbox/" + selfUid + "/friend/delete")) {
                                if (CommunityMainActivity.instance != null) {
                                    CommunityMainActivity.instance.refreshFriendList();
                                }
                               loadProfile();
                            }
                        }
                    });
                }
            };
            // Registered last, after the subscriptions it serves.
            ConnectionManager.getInstance().addMessageListener(inboxListener);
        }
    }
}
