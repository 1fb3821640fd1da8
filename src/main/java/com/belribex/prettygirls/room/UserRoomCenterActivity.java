/*
 * Screen with two tabs: a vertical list of dressup packages and a four-column furniture grid, both
 * fetched from the server each time the screen resumes. Selecting an item in either list stores it
 * in selectedDressup and slides in a bottom panel. The panel's button opens EditRoomActivity with
 * that item serialized as JSON. actionType records which tab is showing, and it is rewritten by
 * switchTab. The two requests may finish in either order, and the tab is re-applied only after
 * both have reported. The animatingIn and animatingOut flags stop the panel animation from being
 * restarted while it is still running.
 */
package com.belribex.prettygirls.room;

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
import com.google.gson.Gson;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.bean.DressupInfo;
import com.belribex.prettygirls.bean.DressupItem;
import com.belribex.prettygirls.bean.DressupResponse;
import com.belribex.prettygirls.bean.FurnitureResponse;
import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.util.AppState;
import com.belribex.prettygirls.util.ActivityUtils;
import com.belribex.prettygirls.util.ConfigHelper;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.EventRecorder;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.util.SpaceItemDecoration;
import com.belribex.prettygirls.util.StatusBarHelper;
import com.belribex.prettygirls.room.adapter.DressupAdapter;
import com.belribex.prettygirls.room.adapter.DressupPicker;
import com.belribex.prettygirls.room.adapter.FurnitureAdapter;
import com.belribex.prettygirls.room.bean.RoomPackageItem;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import com.belribex.prettygirls.ui.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

public class UserRoomCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by both start methods. The furniture-store click uses it to go back instead of stacking
     * another ShopRoomActivity. It is cleared in onDestroy.
     */
    private static Activity launchingActivity;

    /**
     * Static handle to the live screen, assigned in onCreate and cleared in onDestroy.
     */
    public static UserRoomCenterActivity instance;
    private ImageView firstTabIcon;
    /**
     * Set by the furniture response handler and never reset. Together with firstListLoaded, it
     * gates the re-application of the tab.
     */
    private boolean secondListLoaded;
    private String initialPackageId;
    private ImageView backButton;
    private ImageView secondTabIcon;
    private ImageView secondTabNewBadge;
    private ImageView firstTabNewBadge;
    private TextView secondTabText;
    private View firstListEmptyView;
    private View secondListEmptyView;
    private TextView findChallengeText;
    private TextView furnitureStoreText;
    private TextView secondTabLabel;
    private TextView firstTabLabel;
    private FrameLayout panelContainer;
    private ConstraintLayout firstTabLayout;
    private Animation panelEnterAnimation;
    private ConstraintLayout secondTabLayout;
    private TextView firstTabText;
    /**
     * 0 means the dressup tab and 1 means the furniture tab. It comes from the "actionType" extra,
     * defaulting to 0, and every switchTab call overwrites it.
     */
    private int actionType;
    private FurnitureAdapter furnitureAdapter;
    private DressupPicker dressupPicker;
    private Animation panelExitAnimation;
    private Button actionButton;
    /**
     * Written by both adapter listeners. When it is non-null, the action button opens the editor;
     * when it is null, the button clears both selections.
     */
    private DressupInfo selectedDressup;
    private boolean secondListEmpty;
    private boolean firstListEmpty;
    private RecyclerView dressupRecycler;
    private boolean firstListLoaded;
    private RecyclerView furnitureRecycler;
    private DressupAdapter dressupAdapter;
    /**
     * True from the enter animation's start until its end. It is needed because the panel only
     * becomes VISIBLE at the end, so the visibility check alone would allow a second start.
     */
    public boolean animatingIn = false;
    public boolean animatingOut = false;

    /**
     * Opens the screen on the furniture tab with no package to scroll to.
     */
    public static void startWithActionType(Activity activity) {
        launchingActivity = activity;
        Intent intent = new Intent(activity, UserRoomCenterActivity.class);
        intent.putExtra("actionType", 1);
        intent.putExtra("packageId", (String) null);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    /**
     * No extras are passed, so actionType reads as 0 and the dressup tab opens.
     */
    public static void start(Activity activity) {
        launchingActivity = activity;
        activity.startActivity(new Intent(activity, UserRoomCenterActivity.class));
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.setColor(this, getResources().getColor(R.color.et));
        ActivityUtils.setStatusBarStyle(this, 7);

        setContentView(R.layout.ax);

        instance = this;

        // Must run before initViews, which calls switchTab with the actionType read here.
        readIntentExtras();

        initViews();
        // The animations are created after initViews, so the listeners installed there must not
        // fire before this point.
        initAnimations();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        actionType = intent.getIntExtra("actionType", 0);
        initialPackageId = intent.getStringExtra("packageId");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.b2:
                onBackPressed();
                break;

            // Second tab
            case R.id.bq:
                // A visible furniture list means that tab is already active, so a repeated click
                // is ignored.
                if (furnitureRecycler.getVisibility() == View.VISIBLE) {
                    return;
                }
                switchTab(false);
                break;

            // First tab
            case R.id.bw:
                if (dressupRecycler.getVisibility() == View.VISIBLE) {
                    return;
                }
                switchTab(true);
                break;

            // Go to room
            case R.id.bg: {

                // The tracking label depends on the tab that is currently active.
                if (actionType == 0) {
                    EventTracker.track(this, "room_from", "从素材库-解锁素材");
                } else {
                    EventTracker.track(this, "room_from", "从素材库-奖励素材");
                }

                // The single selection is wrapped in a one-element list of id and thumb, then
                // passed to the editor as a JSON string.
                if (selectedDressup != null) {
                    List<RoomPackageItem.DressupItem> dressupItemList = new ArrayList<>();
                    dressupItemList.add(new RoomPackageItem.DressupItem(selectedDressup.getDressupId(), selectedDressup.getThumb()));
                    String json = new Gson().toJson(dressupItemList);
                    EditRoomActivity.startWithDressIdList(this, json);
                } else {
                    // With nothing selected, the button just resets the selection in both lists.
                    if (furnitureAdapter != null)
                        furnitureAdapter.select(-1, null);
                    if (dressupPicker != null)
                        dressupPicker.select(-1, null);
                }
                break;
            }

            // Find challenge
            case R.id.a6e:
                NavigationActivity.launch(this, "userBackFindChallenge");
                break;

            // Furniture store
            case R.id.a6f:
                EventTracker.track(this, "furniture_store_from", "从家具素材库");
                // If the store opened this screen, going back returns to that same store activity.
                if (launchingActivity instanceof ShopRoomActivity) {
                    onBackPressed();
                } else {
                    ShopRoomActivity.start(this, "navigation_user", "", "");
                }
                break;

            default:
                break;

        }

    }

    protected void initViews() {

        // Tabs
        firstTabLayout = findViewById(R.id.bw);
        secondTabLayout = findViewById(R.id.bq);
        firstTabIcon = findViewById(R.id.ie);
        secondTabIcon = findViewById(R.id.i1);
        firstTabText = findViewById(R.id.abc);
        secondTabText = findViewById(R.id.ab8);

        backButton = findViewById(R.id.b2);

        // Empty lists
        secondListEmptyView = findViewById(R.id.acm);
        firstListEmptyView = findViewById(R.id.acn);

        // The store link sits inside the first list's empty view, and the challenge link inside
        // the second's.
        furnitureStoreText = firstListEmptyView.findViewById(R.id.a6f);
        findChallengeText = secondListEmptyView.findViewById(R.id.a6e);
        ConfigHelper.init(this);
        // INVISIBLE hides the link but keeps its space in the layout.
        findChallengeText.setVisibility(ConfigHelper.isFindChallengeEnabled() ? View.VISIBLE : View.INVISIBLE);

        firstTabLabel = findViewById(R.id.a7q);
        firstTabLabel.setText(getResources().getString(R.string.rq));
        firstTabNewBadge = findViewById(R.id.abh);
        secondTabLabel = findViewById(R.id.a7r);
        secondTabLabel.setText(getResources().getString(R.string.rr));
        secondTabNewBadge = findViewById(R.id.x3);

        // Go to room button
        actionButton = findViewById(R.id.bg);

        // Panel holding the go to room button
        panelContainer = findViewById(R.id.fk);

        ShapeBuilder.builder()
                .gradient(GradientDrawable.Orientation.TOP_BOTTOM, "#00FFFFFF", "#CCFFFFFF", "#FFFFFFFF")
                .applyTo(panelContainer);

        // Two drawables are given per icon. switchTab later picks between them with setImageLevel
        // 0 or 1.
        ShapeBuilder.image()
                .drawable(this, R.drawable.a6r)
                .drawable(this, R.drawable.a6q)
                .into(firstTabIcon);

        ShapeBuilder.image()
                .drawable(this, R.drawable.a6m)
                .drawable(this, R.drawable.a6k)
                .into(secondTabIcon);

        // Dressup list
        dressupRecycler = findViewById(R.id.yg);
        LinearLayoutManager dressupLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        dressupRecycler.setLayoutManager(dressupLayoutManager);
        dressupRecycler.setHasFixedSize(true);
        dressupRecycler.setItemAnimator(null);
        int listSpace = DensityUtil.dp2px(this, getResources().getInteger(R.integer.a5));
        SpaceItemDecoration dressupItemDecoration = new SpaceItemDecoration(0, listSpace, 0, listSpace, 0, 0, 0, 0);
        dressupRecycler.addItemDecoration(dressupItemDecoration);
        dressupAdapter = new DressupAdapter(this);
        dressupRecycler.setAdapter(dressupAdapter);

        // Furniture list
        furnitureRecycler = findViewById(R.id.ya);
        // Four columns per row. The furniture handler pads the list to match.
        GridLayoutManager furnitureLayoutManager = new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false);

        int space = DensityUtil.dp2px(this, 4.0F);
        SpaceItemDecoration furnitureItemDecoration = new SpaceItemDecoration(space, space, space, space);
        furnitureRecycler.addItemDecoration(furnitureItemDecoration);

        furnitureRecycler.setLayoutManager(furnitureLayoutManager);
        furnitureRecycler.setHasFixedSize(true);
        furnitureRecycler.setItemAnimator(null);
        furnitureAdapter = new FurnitureAdapter(this);
        furnitureRecycler.setAdapter(furnitureAdapter);

        // Applies the starting tab before any data arrives. The response handlers apply it again
        // once both lists have loaded.
        switchTab(actionType == 0);

        firstTabLayout.setOnClickListener(this);
        secondTabLayout.setOnClickListener(this);
        // Both selected states are fixed here no matter which tab switchTab has just shown.
        firstTabLayout.setSelected(true);
        secondTabLayout.setSelected(false);

        backButton.setOnClickListener(this);
        furnitureStoreText.setOnClickListener(this);
        findChallengeText.setOnClickListener(this);

        actionButton.setOnClickListener(this);

        // A non-null pick shows the panel if it is hidden and not already entering. A null pick
        // hides it if it is shown and not already leaving. The picker is kept so switchTab can
        // clear it later.
        dressupAdapter.listener = new DressupAdapter.OnSelectListener() {
            @Override
            public final void onSelect(DressupInfo dressupInfo, DressupPicker picker) {
                selectedDressup = dressupInfo;
                dressupPicker = picker;
                if (selectedDressup != null) {
                    EventRecorder.getInstance().record(UserRoomCenterActivity.this, 2);
                    if (panelContainer.getVisibility() == View.INVISIBLE
                            && !animatingIn) {
                        panelContainer.startAnimation(panelEnterAnimation);
                    }
                } else {
                    if (panelContainer.getVisibility() == View.VISIBLE
                            && !animatingOut) {
                        panelContainer.startAnimation(panelExitAnimation);
                    }
                }
            }
        };
        // This listener gets no picker, so dressupPicker keeps whatever the dressup list last
        // supplied.
        furnitureAdapter.listener = new FurnitureAdapter.OnSelectListener() {
            @Override
            public final void onSelect(DressupInfo dressupInfo) {
                selectedDressup = dressupInfo;
                if (selectedDressup != null) {
                    EventRecorder.getInstance().record(UserRoomCenterActivity.this, 2);
                    if (panelContainer.getVisibility() == View.INVISIBLE
                            && !animatingIn) {
                        panelContainer.startAnimation(panelEnterAnimation);
                    }
                } else {
                    if (panelContainer.getVisibility() == View.VISIBLE
                            && !animatingOut) {
                        panelContainer.startAnimation(panelExitAnimation);
                    }
                }
            }
        };
    }

    /**
     * Clears the app's refresh flag, shows the loading state, retracts the panel if it is showing,
     * and then fires both requests. Each callback hides the loading state independently.
     */
    private void loadDressupLists() {

        AppState.setNeedRefresh(this, false);

        showLoading(true);

        // The furniture selection is cleared only when the panel was actually visible and not
        // already leaving.
        if (panelContainer.getVisibility() == View.VISIBLE && !animatingOut) {
            panelContainer.startAnimation(panelExitAnimation);
            if (furnitureAdapter != null) {
                furnitureAdapter.select(-1, null);
            }
        }

        ApiClient.getDressupPackages(new StringCallback() {
            @Override
            public final void onResponse(String response, int id) {
                handleResponse(response);
            }

            @Override
            public final void onError(Call call, Exception e, int i) {
                // On failure the loaded flag stays unset, so the tab is not re-applied by this
                // request.
                hideLoading();
            }

            private void handleResponse(String response) {
                hideLoading();
                // Set before the null check, so an empty body still counts as loaded for the tab
                // gate below.
                firstListLoaded = true;
                if (response == null) {
                    return;
                }
                DressupResponse dressupResponse = new Gson().fromJson(response, DressupResponse.class);
                if (dressupResponse != null) {
                    List<DressupItem> dressupList = dressupResponse.getData().getDressupList();
                    if (dressupList != null && dressupList.size() > 0) {
                        // One blank DressupItem is appended after the real packages. For example,
                        // 5 packages give the adapter 6 rows.
                        dressupList.add(new DressupItem());
                        dressupAdapter.setData(dressupList, true);
                        firstListEmpty = false;
                        firstListEmptyView.setVisibility(View.GONE);

                        int scrollTo = 0;
                        // The last matching package wins, and with no match or no id the list
                        // stays at 0. For example, ids [a, b, a] with "a" requested scroll to
                        // position 2.
                        if (!TextUtils.isEmpty(initialPackageId)) {
                            for (int i = 0; i < dressupList.size(); i++) {
                                DressupItem item = dressupList.get(i);
                                if (initialPackageId.equals(item.getPackageId())) {
                                    scrollTo = i;
                                }
                            }
                        }
                        dressupRecycler.scrollToPosition(scrollTo);
                    } else {
                        firstListEmptyView.setVisibility(View.VISIBLE);
                        firstListEmpty = true;
                    }
                    // The string comparison tolerates a null isNew.
                    if ("1".equals(dressupResponse.getData().getIsNew())) {
                        firstTabNewBadge.setVisibility(View.VISIBLE);
                    }
                }
                // Because switchTab rewrites actionType, this re-applies the tab that is currently
                // showing, which refreshes the empty views and badges against the new data.
                if (firstListLoaded && secondListLoaded) {
                    switchTab(actionType == 0);
                }
            }
        });

        ApiClient.getFurniturePackages(new StringCallback() {
            @Override
            public final void onResponse(String response, int id) {
                handleResponse(response);
            }

            @Override
            public final void onError(Call call, Exception e, int i) {
                hideLoading();
            }

            private void handleResponse(String response) {
                hideLoading();
                secondListLoaded = true;
                if (response == null) {
                    return;
                }
                FurnitureResponse furnitureResponse = new Gson().fromJson(response, FurnitureResponse.class);
                if (furnitureResponse != null) {
                    List<FurnitureResponse.FurnitureItem> dressupList =
                            furnitureResponse.getData().getDressupList();
                    if (dressupList != null && dressupList.size() > 0) {
                        // Four blank cells fill one extra grid row. For example, 6 items become 10
                        // cells across 3 rows of 4.
                        dressupList.add(new FurnitureResponse.FurnitureItem("", "", ""));
                        dressupList.add(new FurnitureResponse.FurnitureItem("", "", ""));
                        dressupList.add(new FurnitureResponse.FurnitureItem("", "", ""));
                        dressupList.add(new FurnitureResponse.FurnitureItem("", "", ""));
                        furnitureAdapter.setData(dressupList, true);
                        // Any selection from before the reload is dropped, since the data has been
                        // replaced.
                        furnitureAdapter.select(-1, null);
                        secondListEmpty = false;
                        secondListEmptyView.setVisibility(View.GONE);
                    } else {
                        // Shown at once even if the dressup tab is active. The later switchTab
                        // call hides it again when that tab is showing.
                        secondListEmptyView.setVisibility(View.VISIBLE);
                        // The find-challenge link follows the config when the furniture list is
                        // empty.
                        findChallengeText.setVisibility(ConfigHelper.isFindChallengeEnabled() ? View.VISIBLE : View.INVISIBLE);
                        secondListEmpty = true;
                    }
                    if ("1".equals(furnitureResponse.getData().getIsNew())) {
                        secondTabNewBadge.setVisibility(View.VISIBLE);
                    }
                }
                // Same gate as the dressup handler, so whichever response arrives second triggers
                // the re-application.
                if (firstListLoaded && secondListLoaded) {
                    switchTab(actionType == 0);
                }
            }
        });
    }

    @Override
    public final void onUpdate() {
        // Reloading through this hook resets the need-refresh flag through loadDressupLists.
        loadDressupLists();
    }

    private void initAnimations() {
        panelEnterAnimation = AnimationUtils.loadAnimation(this, R.anim.aa);
        panelExitAnimation = AnimationUtils.loadAnimation(this, R.anim.ab);
        // The panel's visibility changes only when an animation ends. During either animation, the
        // view keeps its previous visibility.
        panelEnterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
                animatingIn = true;
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                animatingIn = false;
                panelContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }
        });
        panelExitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
                animatingOut = true;
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                animatingOut = false;
                panelContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * A selected tab gets an opaque white fill with 8dp corners. An unselected tab gets a
     * transparent fill with a 2dp half-opaque white border and the same corners.
     */
    private void styleTab(ConstraintLayout layout, boolean selected) {
        if (selected) {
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
     * Only lists known to be empty have their empty views toggled, because the response handlers
     * already hide the empty view of a non-empty list. Opening a tab also removes its "new" badge,
     * and the other list's selection is cleared.
     */
    private void switchTab(boolean first) {

        if (first) {
            if (secondListEmpty) {
                secondListEmptyView.setVisibility(View.GONE);
            }
            if (firstListEmpty) {
                firstListEmptyView.setVisibility(View.VISIBLE);
            }
            if (firstTabNewBadge.getVisibility() == View.VISIBLE) {
                firstTabNewBadge.setVisibility(View.GONE);
            }

            styleTab(firstTabLayout, true);
            styleTab(secondTabLayout, false);

            actionType = 0;

            firstTabIcon.setImageLevel(0);
            firstTabIcon.setAlpha(255);

            secondTabIcon.setImageLevel(1);
            // 179 out of 255 dims the inactive icon to about 70% opacity.
            secondTabIcon.setAlpha(179);

            firstTabText.setTextColor(getResources().getColor(R.color.f4));
            secondTabText.setTextColor(getResources().getColor(R.color.f3));

            dressupRecycler.setVisibility(View.VISIBLE);
            furnitureRecycler.setVisibility(View.INVISIBLE);

            // Clears the hidden furniture list's selection so that it does not carry over into the
            // dressup tab.
            if (furnitureAdapter != null) {
                furnitureAdapter.select(-1, null);
            }
        } else {
            if (secondListEmpty) {
                secondListEmptyView.setVisibility(View.VISIBLE);
            }
            if (firstListEmpty) {
                firstListEmptyView.setVisibility(View.GONE);
            }
            if (secondTabNewBadge.getVisibility() == View.VISIBLE) {
                secondTabNewBadge.setVisibility(View.GONE);
            }

            styleTab(firstTabLayout, false);
            styleTab(secondTabLayout, true);

            actionType = 1;

            firstTabIcon.setImageLevel(1);
            firstTabIcon.setAlpha(179);

            secondTabIcon.setImageLevel(0);
            secondTabIcon.setAlpha(255);

            firstTabText.setTextColor(getResources().getColor(R.color.f3));
            secondTabText.setTextColor(getResources().getColor(R.color.f4));

            dressupRecycler.setVisibility(View.INVISIBLE);
            furnitureRecycler.setVisibility(View.VISIBLE);

            // dressupPicker stays null until the dressup listener has run at least once.
            if (dressupPicker != null)
                dressupPicker.select(-1, null);
        }
    }

    @Override
    public void onBackPressed() {
        // The exit transition is set before super, which finishes the activity.
        setExitAnimation(true, 2);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so both lists are always
        // fetched fresh.
        loadDressupLists();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both statics are cleared so they no longer reference the finished screen or the activity
        // that opened it.
        instance = null;
        launchingActivity = null;
    }
}
