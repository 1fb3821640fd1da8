/*
 * Shows the user's dress-up items under two tabs: unlocked items in a vertical list and reward
 * items in a four-column grid. Each onResume calls loadData, which sends two POST requests and
 * fills each adapter from its JSON reply, or shows that tab's empty view when the reply has no
 * items. Once both replies are in, switchTab reapplies the tab chosen by navigationType. Picking
 * an item in either adapter stores it in selectedItem and slides a preview panel in, and clearing
 * the pick slides it out. The action button then opens MainActivity with the picked item
 * serialized as JSON.
 */
package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.RewardListAdapter;
import com.belribex.prettygirls.UnlockListAdapter;
import com.belribex.prettygirls.RewardViewHolder;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.CoinBalance;
import com.belribex.prettygirls.util.SpaceItemDecoration;
import com.belribex.prettygirls.DressUpSettings;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.entity.ClothesDressupInfo;
import com.belribex.prettygirls.entity.UserCenterItemBean;
import com.belribex.prettygirls.entity.UserPrizeResult;
import com.belribex.prettygirls.entity.UserUnlockBean;
import com.belribex.prettygirls.entity.UserUnlockResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的素材
 */
public class UserDressCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView unlockTabText, rewardTabText;
    private ImageView unlockTabIcon, rewardTabIcon, backButton, unlockNewBadge, rewardNewBadge;
    private RecyclerView unlockList, rewardList;
    private UnlockListAdapter unlockAdapter;
    private RewardListAdapter rewardAdapter;
    private View unlockEmptyView, rewardEmptyView;
    private ConstraintLayout unlockTab, rewardTab;
    private Button actionButton;
    private TextView storeText, findChallengeText;
    /**
     * Records whether the last reply for each list held no items, so switchTab shows an empty view
     * only for the active tab and only when that list really is empty.
     */
    private boolean unlockListEmpty, rewardListEmpty;
    /**
     * Last item reported by either adapter listener; null means nothing is picked. The action
     * button reads it to decide between opening the editor and clearing selections.
     */
    private UserCenterItemBean selectedItem;
    /**
     * Only the unlock adapter listener sets this. It is used to clear the unlock selection when
     * the reward tab opens, or when the action button is pressed with nothing picked.
     */
    private RewardViewHolder selectedRewardHolder;
    /**
     * 0 means the unlock tab and 1 the reward tab. It starts from the intent extra, is rewritten
     * by switchTab, and also picks the tracking label for the action button.
     */
    private int navigationType;

    /**
     * Each flag is set on a successful reply, and the tab is reapplied only when both are true.
     * Nothing here sets them back to false, so on later resumes each reply alone triggers
     * switchTab.
     */
    private boolean unlockLoaded, rewardLoaded;
    FrameLayout previewPanel;
    private Animation showAnimation, hideAnimation;
    /**
     * True while the matching panel animation runs. The selection listeners check them so a new
     * pick during an animation does not start it again.
     */
    public boolean showingPanel = false;
    public boolean hidingPanel = false;

    /**
     * The activity that called start. The store link checks whether it is a MatterShopActivity and
     * goes back to it instead of opening another one.
     */
    private static Activity lastActivity;
    private static UserDressCenterActivity instance = null;
    private String targetPackageId;

    /**
     * navigationType 0 opens on the unlock tab, and any other value opens on the reward tab,
     * because the tab is chosen by navigationType == 0. packageId picks the unlock row to scroll
     * to.
     */
    public static void start(Activity activity, int navigationType, String packageId) {
        lastActivity = activity;
        Intent intent = new Intent(activity, UserDressCenterActivity.class);
        intent.putExtra("navigationType", navigationType);
        intent.putExtra("packageId", packageId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.ac, R.anim.ad);
    }

    /**
     * With no extras, getIntExtra falls back to 0, so the screen opens on the unlock tab;
     * packageId is null, so the unlock list stays at the top.
     */
    public static void start(Activity activity) {
        lastActivity = activity;
        Intent intent = new Intent(activity, UserDressCenterActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.ac, R.anim.ad);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);
        instance = this;
        // The default of 0 is what makes the no-extra start open on the unlock tab.
        navigationType = getIntent().getIntExtra("navigationType", 0);
        targetPackageId = getIntent().getStringExtra("packageId");
        initViews();
        // Loaded after initViews. A view animation does not change visibility itself, so its
        // listeners set the panel's final visibility when it ends.
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.x);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.y);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showingPanel = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel only becomes VISIBLE when the slide-in finishes, so it is still
                // INVISIBLE during the animation. That is why the listeners also check
                // showingPanel before starting it.
                showingPanel = false;
                previewPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hidingPanel = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hidingPanel = false;
                // The panel only slides in again from INVISIBLE, so hiding must end in INVISIBLE
                // rather than GONE.
                previewPanel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected final void initViews() {
        unlockTab = findViewById(R.id.b2);
        rewardTab = findViewById(R.id.b0);
        unlockTabIcon = findViewById(R.id.em);
        rewardTabIcon = findViewById(R.id.ea);
        unlockTabText = findViewById(R.id.mm);
        rewardTabText = findViewById(R.id.mj);
        backButton = findViewById(R.id.ai);
        rewardEmptyView = findViewById(R.id.n7);
        unlockEmptyView = findViewById(R.id.n8);
        storeText = unlockEmptyView.findViewById(R.id.lk);
        findChallengeText = rewardEmptyView.findViewById(R.id.lj);
        // The settings must be loaded before isShown is read on the next line.
        DressUpSettings.load(UserDressCenterActivity.this);
        findChallengeText.setVisibility(DressUpSettings.isShown() ? View.VISIBLE : View.GONE);
        previewPanel = findViewById(R.id.d1);
        actionButton = findViewById(R.id.aq);
        unlockNewBadge = findViewById(R.id.mq);
        rewardNewBadge = findViewById(R.id.hy);

        // The panel background fades from transparent to opaque white from top to bottom, through
        // a partly opaque middle stop.
        ShapeBuilder.builder()
                .gradient(GradientDrawable.Orientation.TOP_BOTTOM, "#00FFFFFF", "#CCFFFFFF", "#FFFFFFFF")
                .applyTo(previewPanel);
        // Each tab icon gets two drawables. switchTab moves the icons between image levels 0 and 1
        // together with their alpha.
        ShapeBuilder.image()
                .drawable(this, R.drawable.hm)
                .drawable(this, R.drawable.hl)
                .into(unlockTabIcon);
        ShapeBuilder.image()
                .drawable(this, R.drawable.hk)
                .drawable(this, R.drawable.hi)
                .into(rewardTabIcon);

        unlockList = findViewById(R.id.ik);
        LinearLayoutManager unlockLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        unlockList.setLayoutManager(unlockLayoutManager);
        unlockList.setHasFixedSize(true);
        // With no item animator, the full refresh done by setData on each resume does not animate.
        unlockList.setItemAnimator(null);
        // An integer resource in dp is turned into pixels here and passed twice into the list
        // decoration.
        int unlockPadding = DensityUtil.dp2px(this, getResources().getInteger(R.integer.y));
        unlockList.addItemDecoration(new SpaceItemDecoration(0, unlockPadding, 0, unlockPadding, 0, 0, 0, 0));
        unlockAdapter = new UnlockListAdapter(this);
        unlockList.setAdapter(unlockAdapter);

        rewardList = findViewById(R.id.ig);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,
                4, LinearLayoutManager.VERTICAL, false);
        // The 4 dp spacing is applied on all four sides of every grid cell.
        int rewardSpacing = DensityUtil.dp2px(this, 4.0F);
        rewardList.addItemDecoration(new SpaceItemDecoration(rewardSpacing, rewardSpacing, rewardSpacing, rewardSpacing));
        rewardList.setLayoutManager(gridLayoutManager);
        rewardList.setHasFixedSize(true);
        rewardList.setItemAnimator(null);
        rewardAdapter = new RewardListAdapter(this);
        rewardList.setAdapter(rewardAdapter);

        // Styles the tabs before any data arrives; switchTab runs again once both replies are in,
        // so the empty views and badges are right.
        boolean isUnlock = navigationType == 0;
        switchTab(isUnlock);

        unlockTab.setOnClickListener(this);
        rewardTab.setOnClickListener(this);
        unlockTab.setSelected(true);
        rewardTab.setSelected(false);
        backButton.setOnClickListener(this);
        storeText.setOnClickListener(this);
        findChallengeText.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        // A non-null item slides the panel in only if it is hidden and not already sliding in. A
        // null item slides it out only if it is visible and not already sliding out.
        unlockAdapter.itemListener = new UnlockListAdapter.UnlockItemListener() {
            @Override
            public void onItemSelected(UserCenterItemBean item, RewardViewHolder rewardViewHolder) {
                selectedItem = item;
                selectedRewardHolder = rewardViewHolder;
                if (selectedItem != null) {
                    if (previewPanel.getVisibility() == View.INVISIBLE && !showingPanel)
                        previewPanel.startAnimation(showAnimation);
                } else {
                    if (previewPanel.getVisibility() == View.VISIBLE && !hidingPanel)
                        previewPanel.startAnimation(hideAnimation);
                }
            }
        };

        // Works like the unlock listener but leaves selectedRewardHolder alone, so it still points
        // at the holder from the last unlock pick.
        rewardAdapter.listener = new RewardListAdapter.RewardItemListener() {
            @Override
            public void onItemSelected(UserCenterItemBean item) {
                selectedItem = item;
                if (selectedItem != null) {
                    if (previewPanel.getVisibility() == View.INVISIBLE && !showingPanel)
                        previewPanel.startAnimation(showAnimation);
                } else {
                    if (previewPanel.getVisibility() == View.VISIBLE && !hidingPanel)
                        previewPanel.startAnimation(hideAnimation);
                }
            }
        };
    }

    @Override
    protected final void loadData() {
        // Refreshes the coin balance along with the two lists on every resume.
        CoinBalance.refresh(UserDressCenterActivity.this, false);
        // Load unlock data
        ChallengeApi client = new ChallengeApi(this);
        showLoading(true);

        ResponseCallback unlockCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                String jsonResponse = (String) response;
                // hideLoading runs once per response, while showLoading ran only once for both
                // requests, so the loading view is dismissed as soon as the first reply comes
                // back.
                hideLoading();
                unlockLoaded = true;
                if (jsonResponse != null) {
                    Gson gson = new Gson();
                    UserUnlockResult result = gson.fromJson(jsonResponse, UserUnlockResult.class);
                    if (result != null) {
                        List<UserUnlockBean> list = result.getData().getDressupList();
                        if (list != null && list.size() > 0) {
                            // One blank UserUnlockBean is appended after the real items, and only
                            // when at least one real item came back; three items become four rows.
                            list.add(new UserUnlockBean());
                            unlockAdapter.setData(list, true);
                            unlockListEmpty = false;
                            unlockEmptyView.setVisibility(View.GONE);
                            // Ends at the last index whose packageId equals targetPackageId, and
                            // stays 0 with no id or no match. For ids [a, b, a] and target a, the
                            // loop leaves position at 2.
                            int position = 0;
                            if (!TextUtils.isEmpty(targetPackageId)) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (targetPackageId.equals(list.get(i).getPackageId())) {
                                        position = i;
                                    }
                                }
                            }
                            unlockList.scrollToPosition(position);
                        } else {
                            unlockEmptyView.setVisibility(View.VISIBLE);
                            unlockListEmpty = true;
                        }
                        // A value of "1" shows the new badge; only switchTab hides it again, when
                        // this tab opens.
                        if ("1".equals(result.getData().getIsNew())) {
                            unlockNewBadge.setVisibility(View.VISIBLE);
                        }
                    }
                    // Only the later of the two replies reaches switchTab here on the first load,
                    // since it needs both flags.
                    if (unlockLoaded && rewardLoaded) {
                        boolean isUnlock = navigationType == 0;
                        switchTab(isUnlock);
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                hideLoading();
            }
        };
        String unlockUrl = ApiClient.baseUrl + "dressupgirl/mp/getUnlockDressupList.php";
        Map<String, String> unlockHeaders = new HashMap<>();
        // The Authorization header is added only when the stored token is not the empty string.
        // The reward request below applies the same rule.
        if (!"".equals(UserPrefs.getToken(client.context))) {
            unlockHeaders.put("Authorization", "Bearer " + UserPrefs.getToken(client.context));
        }
        Map<String, String> unlockParams = ChallengeApi.commonParams();
        // The paging values go into the headers, while the body carries the common parameters.
        unlockHeaders.put("pagesize", "" + client.pageSize);
        unlockHeaders.put("pageindex", "" + client.pageIndex);
        ApiClient.post(unlockUrl, unlockHeaders, unlockParams, unlockCallback);

        // Load reward data
        ResponseCallback rewardCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                String jsonResponse = (String) response;
                hideLoading();
                rewardLoaded = true;
                if (jsonResponse != null) {
                    Gson gson = new Gson();
                    UserPrizeResult prizeResult = gson.fromJson(jsonResponse, UserPrizeResult.class);
                    if (prizeResult != null) {
                        List<UserCenterItemBean> rewards = prizeResult.getData().getDressupList();
                        if (rewards != null && rewards.size() > 0) {
                            // Four blank items are appended after the real rewards, one full row
                            // of the four-column grid; six rewards become ten cells.
                            rewards.add(new UserCenterItemBean("", "", ""));
                            rewards.add(new UserCenterItemBean("", "", ""));
                            rewards.add(new UserCenterItemBean("", "", ""));
                            rewards.add(new UserCenterItemBean("", "", ""));
                            rewardAdapter.setData(rewards, true);
                            // Clears any grid selection after the data is replaced.
                            rewardAdapter.select(-1, null);
                            rewardListEmpty = false;
                            rewardEmptyView.setVisibility(View.GONE);
                        } else {
                            rewardEmptyView.setVisibility(View.VISIBLE);
                            rewardListEmpty = true;
                        }
                        if ("1".equals(prizeResult.getData().getIsNew())) {
                            rewardNewBadge.setVisibility(View.VISIBLE);
                        }
                    }
                    // Same gate as in the unlock callback: the later reply reapplies the current
                    // tab.
                    if (unlockLoaded && rewardLoaded) {
                        boolean isUnlock = navigationType == 0;
                        switchTab(isUnlock);
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                hideLoading();
            }
        };
        String rewardUrl = ApiClient.baseUrl + "dressupgirl/mp/getRewardDressupList.php";
        Map<String, String> rewardHeaders = new HashMap<>();
        if (!"".equals(UserPrefs.getToken(client.context))) {
            rewardHeaders.put("Authorization", "Bearer " + UserPrefs.getToken(client.context));
        }
        Map<String, String> rewardParams = ChallengeApi.commonParams();
        rewardHeaders.put("pagesize", "" + client.pageSize);
        rewardHeaders.put("pageindex", "" + client.pageIndex);
        ApiClient.post(rewardUrl, rewardHeaders, rewardParams, rewardCallback);
    }

    /**
     * A selected tab gets an opaque white fill with 8 dp corners. An unselected tab gets a
     * transparent fill with a 2 dp half-transparent white border and the same corners.
     */
    private void applyTabStyle(ConstraintLayout layout, boolean isSelected) {
        if (isSelected) {
            ShapeBuilder.builder()
                    .solid("#FFFFFFFF")
                    .radius(this, 8.0F)
                    .applyTo(layout);
        } else {
            ShapeBuilder.builder()
                    .solid("#00FFFFFF")
                    .stroke(DensityUtil.dp2px(this, 2.0F), "#99FFFFFF")
                    .radius(this, 8.0F)
                    .applyTo(layout);
        }
    }

    /**
     * Empty views are touched only when their list is flagged empty, so a filled list's empty view
     * stays GONE. Opening a tab hides its new badge. The active icon uses alpha 255 and the other
     * 179, about 70 percent.
     */
    private void switchTab(boolean isUnlock) {
        if (isUnlock) {
            if (rewardListEmpty) rewardEmptyView.setVisibility(View.GONE);
            if (unlockListEmpty) unlockEmptyView.setVisibility(View.VISIBLE);
            if (unlockNewBadge.getVisibility() == View.VISIBLE) unlockNewBadge.setVisibility(View.GONE);

            applyTabStyle(unlockTab, true);
            applyTabStyle(rewardTab, false);
            navigationType = 0;
            unlockTabIcon.setImageLevel(0);
            unlockTabIcon.setAlpha(255);
            rewardTabIcon.setImageLevel(1);
            rewardTabIcon.setAlpha(179);
            unlockTabText.setTextColor(getResources().getColor(R.color.cv));
            rewardTabText.setTextColor(getResources().getColor(R.color.cu));
            unlockList.setVisibility(View.VISIBLE);
            rewardList.setVisibility(View.INVISIBLE);
            // Leaving the reward grid clears its selection, so the reward pick does not carry over
            // to the unlock tab.
            if (rewardAdapter != null) rewardAdapter.select(-1, null);
        } else {
            if (rewardListEmpty) rewardEmptyView.setVisibility(View.VISIBLE);
            if (unlockListEmpty) unlockEmptyView.setVisibility(View.GONE);
            if (rewardNewBadge.getVisibility() == View.VISIBLE) rewardNewBadge.setVisibility(View.GONE);

            applyTabStyle(unlockTab, false);
            applyTabStyle(rewardTab, true);
            navigationType = 1;
            unlockTabIcon.setImageLevel(1);
            unlockTabIcon.setAlpha(179);
            rewardTabIcon.setImageLevel(0);
            rewardTabIcon.setAlpha(255);
            unlockTabText.setTextColor(getResources().getColor(R.color.cu));
            rewardTabText.setTextColor(getResources().getColor(R.color.cv));
            unlockList.setVisibility(View.INVISIBLE);
            rewardList.setVisibility(View.VISIBLE);
            // Opening the reward tab clears the unlock pick through the holder stored by the
            // unlock listener. selectedItem itself is not reset here.
            if (selectedRewardHolder != null) selectedRewardHolder.select(-1, null);
        }
    }

    @Override
    public void onClick(View view) {
        // The ids match the views found in initViews: b2 the unlock tab, b0 the reward tab, ai
        // back, aq the action button, lk the store link and lj the find-challenge link.
        switch (view.getId()) {
            case R.id.b2:
                // Switches only when the tapped tab's list is not already showing, so a repeat tap
                // does nothing.
                if (unlockList.getVisibility() != View.VISIBLE) switchTab(true);
                break;
            case R.id.b0:
                if (rewardList.getVisibility() != View.VISIBLE) switchTab(false);
                break;
            case R.id.ai:
                onBackPressed();
                break;
            case R.id.aq:
                {
                    // The tracking label depends on which tab is active when the button is
                    // pressed.
                    if (navigationType == 0) {
                        EventTracker.track(UserDressCenterActivity.this, "edit_from", "从素材库-解锁素材");
                    } else {
                        EventTracker.track(UserDressCenterActivity.this, "edit_from", "从素材库-奖励素材");
                    }
                    // The picked item becomes a one-element list holding its category id and
                    // dressup id, which is serialized with Gson and handed to MainActivity.
                    if (selectedItem != null) {
                        List<ClothesDressupInfo.ClothesDressupJsonDataInfo> list = new ArrayList<>();
                        list.add(new ClothesDressupInfo.ClothesDressupJsonDataInfo(selectedItem.getCategoryId(),
                                selectedItem.getDressupId()));
                        MainActivity.startWithCategory(this, MainActivity.CLOTHES_KEY, new Gson().toJson(list));
                    } else {
                        // With nothing picked, the button clears the selection in both lists.
                        if (rewardAdapter != null) rewardAdapter.select(-1, null);
                        if (selectedRewardHolder != null) selectedRewardHolder.select(-1, null);
                    }
                    break;
                }
            case R.id.lk:
                EventTracker.track(UserDressCenterActivity.this, "store_from", "从素材库");
                // Going back rather than starting a new store screen avoids stacking another store
                // activity on top of the one that opened this screen.
                if (lastActivity instanceof MatterShopActivity) {
                    onBackPressed();
                } else {
                    MatterShopActivity.start(this, "navigation_user");
                }
                break;
            case R.id.lj:
                NavigationActivity.launch(UserDressCenterActivity.this, "userBackFindChallenge");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The exit animation is set before super.onBackPressed finishes the activity.
        setExitAnimation(true, 2);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that returning from the editor or the store refetches
        // both lists and the coin balance.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static references stops them from keeping this destroyed activity, and the
        // caller stored by start, reachable.
        instance = null;
        lastActivity = null;
    }
}
