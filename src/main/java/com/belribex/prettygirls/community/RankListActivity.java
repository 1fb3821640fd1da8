/*
 * Shows two leaderboards, a popularity ranking and a like ranking, as switchable tabs over one
 * RecyclerView, with a header card for the user's own standing. onCreate binds the views and fires
 * four asynchronous CommunityApi requests, current and weekly data for each ranking. It then
 * records an entry event chosen from the launch label. The current-data callbacks build the
 * adapters, and the one matching the entry event shows its tab; the weekly callbacks only store
 * data. The display fields alias either data set depending on thisWeekSelected, and toggleWeek
 * rebuilds both adapters from them and redraws the selected tab.
 */
package com.belribex.prettygirls.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.community.model.RankPageData;
import com.belribex.prettygirls.community.ui.RankCurrentAdapter;
import com.belribex.prettygirls.community.ui.RankHelpDialog;
import com.belribex.prettygirls.community.ui.RankListAdapter;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.friend.FriendProfileActivity;
import com.belribex.prettygirls.net.CommunityApi;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.util.NumberFormatter2;
import com.belribex.prettygirls.widget.CircleImageView;
import com.belribex.prettygirls.widget.StrokeTextView;

import java.util.List;

import okhttp3.Call;

public class RankListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static reference to the live activity, set in onCreate and cleared in onDestroy, so it is
     * null whenever no instance is alive.
     */
    public static RankListActivity instance;
     private final String popularEventName = "week_popular_rank_show";
    private final String likeEventName = "week_like_rank_show";
    /**
     * Entry event chosen in onCreate; the current-data success handlers compare it with their
     * event name to decide which tab to show once their data arrives.
     */
    private String eventName;
   
    private String label;
    /**
     * Each pending flag stays true until its tab's show event has been recorded. onCreate clears
     * the flag matching the entry event, so onClick records each tab's event at most once per
     * activity instance.
     */
    private boolean likeEventPending = true;
    private boolean popularEventPending = true;
    private ConstraintLayout headerLayout;
    private ConstraintLayout listContainer;
    private TextView popularTab;
    private TextView likeTab;
    private ImageView backButton;
    private ImageView helpButton;
    private StrokeTextView rankText;
    private CircleImageView avatarImage;
    private TextView nameText;
    private TextView valueText;
    private TextView titleText;
    private final String inRankValue = "1";
    private int tabIndex = 0;
    /**
     * False shows the current data sets and true the weekly ones from getPopularWeekRank and
     * getLikeWeekRank. The value is also passed to both adapters and picks the header title
     * string.
     */
    private boolean thisWeekSelected = false;
    
    private TextView toggleText;
    private ImageView toggleIcon;
    private RecyclerView recyclerView;
    /**
     * Remembers which tab is up, so toggleWeek can redraw the same tab after swapping data.
     */
    private boolean popularSelected = true;
    private RankPageData popularPage;
    private RankPageData.CurrentRankInfo popularInfo;
    /**
     * The Display fields are what the screen renders. They alias either the current or the weekly
     * fields and are reassigned only in the current-data callbacks and in toggleWeek.
     */
    private RankPageData.CurrentRankInfo popularDisplayInfo;
    private List<RankPageData.RankItem> popularList;
    private List<RankPageData.RankItem> popularDisplayList;
    private RankPageData popularWeekPage;
    private RankPageData.CurrentRankInfo popularWeekInfo;
    private List<RankPageData.RankItem> popularWeekList;
    private RankListAdapter popularAdapter;

    
    /**
     * Mirrors the popular fields for the like ranking, except that its adapter is a
     * RankCurrentAdapter.
     */
    private RankPageData likePage;
    private RankPageData.CurrentRankInfo likeInfo;
    private RankPageData.CurrentRankInfo likeDisplayInfo;
    private List<RankPageData.RankItem> likeList;
    private List<RankPageData.RankItem> likeDisplayList;
    private RankPageData likeWeekPage;
    private RankPageData.CurrentRankInfo likeWeekInfo;
    private List<RankPageData.RankItem> likeWeekList;
    private RankCurrentAdapter likeAdapter;

    public RankListActivity() {
    }

    /**
     * Passes the label through the intent; onCreate uses it to pick the entry event and sends it
     * as that event's value. Also applies the custom enter transition.
     */
    public static void start(Activity activity, String label) {
        Intent intent = new Intent(activity, RankListActivity.class);
        intent.putExtra("label", label);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.aq);
        instance = this;
        bindViews();
        // The requests go out before eventName is assigned below, and their success handlers read
        // eventName when they run.
        loadRankData();
        bindListeners();
        label = getIntent().getStringExtra("label");
        // A label equal to one of these four starts on the popularity ranking and records its
        // event. Any other label, null included, starts on the like ranking. The matching pending
        // flag is cleared so that clicking that tab later does not record the event again.
        if ("从首页".equals(label) || "从我的礼物".equals(label) || "从送礼面板".equals(label)|| "从获赞榜tab切换".equals(label)) {
            eventName = "week_popular_rank_show";
            popularEventPending = false;
        } else {
            eventName = "week_like_rank_show";
            likeEventPending = false;
        }
        // The event is recorded only for a non-empty label.
        if (!TextUtils.isEmpty(label)) {
            EventTracker.track(this, eventName, label);
        }
    }

    private void bindViews() {
      
       headerLayout = (ConstraintLayout) findViewById(R.id.yk);
        listContainer = (ConstraintLayout) findViewById(R.id.cn);
       
        popularTab = (TextView) findViewById(R.id.a6p);
        likeTab = (TextView) findViewById(R.id.a93);
        recyclerView = (RecyclerView) findViewById(R.id.yb);
        backButton = (ImageView) findViewById(R.id.j_);
       
        rankText = (StrokeTextView) findViewById(R.id.a4z);
        avatarImage = (CircleImageView) findViewById(R.id.kq);
        nameText = (TextView) findViewById(R.id.a50);
        valueText = (TextView) findViewById(R.id.a51);
        titleText = (TextView) findViewById(R.id.a6l);
        titleText.setText(R.string.mi);
        helpButton = (ImageView) findViewById(R.id.p9);
        toggleText = (TextView) findViewById(R.id.a_t);
        toggleIcon = (ImageView) findViewById(R.id.qk);
        // Starting header gradient for the current data; toggleWeek swaps in a second gradient and
        // restores this one.
        ShapeBuilder.builder().gradient(GradientDrawable.Orientation.TOP_BOTTOM, "#FFDCEF", "#FFE8D3").applyTo(headerLayout);
        // Eight values give x and y radii for four corners, so the first two corners get radius 6
        // and the other two stay square.
        ShapeBuilder.builder().solid("#fffff5f9").cornerRadii(this, new float[]{6.0f, 6.0f, 6.0f, 6.0f, 0.0f, 0.0f, 0.0f, 0.0f}).applyTo(listContainer);
        ShapeBuilder.builder().stroke(2, "#ffffd6e6").radius(this, 18.0f).solid("#ffffff").applyTo(toggleText);
    }

    public final void loadRankData() {
        // Four independent requests. Responses may arrive in any order, and each success handler
        // writes only its own ranking's fields.
        CommunityApi.getPopularRank(new ApiCallback<ApiResponse<RankPageData>>() {
            @Override
            public final void onSuccess(String s, ApiResponse<RankPageData> apiResponse) {
                super.onSuccess(s, apiResponse);
                // Ignore results that arrive after the activity is gone
                if (RankListActivity.this.destroyed) {
                    return;
                }
                popularPage = apiResponse.getData();
                popularInfo = popularPage.getCurrentRankInfo();
                popularDisplayInfo = popularInfo;
                popularList = popularPage.getRankList();
                popularDisplayList = popularList;
                // False puts the adapter in its current-data mode. The adapter reaches the list
                // only when showPopularTab sets it.
                popularAdapter = new RankListAdapter(RankListActivity.this, popularDisplayList, false);
                recyclerView.setLayoutManager(new LinearLayoutManager(RankListActivity.this, LinearLayoutManager.VERTICAL, false));
                popularAdapter.onItemClickListener = new RankListAdapter.OnItemClickListener() {
                    @Override
                    public final void onItemClick(RankPageData.RankItem rankItem) {
                        FriendProfileActivity.start(RankListActivity.this, rankItem.getUid());
                    }
                };
                // Only the entry ranking is drawn when its data arrives; the other adapter waits
                // until its tab is clicked.
                if (RankListActivity.this.eventName.equals("week_popular_rank_show")) {
                    showPopularTab();
                }
            }

            @Override
            public final void onError(Call call, Exception error, int i) {
                super.onError(call, error, i);
            }
        });
        CommunityApi.getLikeRank(new ApiCallback<ApiResponse<RankPageData>>() {
            @Override
            public final void onSuccess(String s, ApiResponse<RankPageData> apiResponse) {
                super.onSuccess(s, apiResponse);
                if (RankListActivity.this.destroyed) {
                    return;
                }
               
               likePage = apiResponse.getData();
                likeInfo = likePage.getCurrentRankInfo();
             
                likeList = likePage.getRankList();
               
                likeDisplayList = likeList;
                likeDisplayInfo = likeInfo;
                likeAdapter = new RankCurrentAdapter(RankListActivity.this, likeDisplayList, false);
                // Each current-data callback installs its own vertical LinearLayoutManager on the
                // shared list, so whichever response arrives last sets the one in use.
                recyclerView.setLayoutManager(new LinearLayoutManager(RankListActivity.this, LinearLayoutManager.VERTICAL, false));
                likeAdapter.onItemClickListener = new RankCurrentAdapter.OnItemClickListener() {
                    @Override
                    public final void onItemClick(RankPageData.RankItem rankItem) {
                        FriendProfileActivity.start(RankListActivity.this, rankItem.getUid());
                    }
                };
              
                // The like tab is shown on arrival only when the entry event was the like-ranking
                // one.
                if (RankListActivity.this.eventName.equals("week_like_rank_show")) {
                    RankListActivity.this.showLikeTab();
                }
            }

            @Override
            public final void onError(Call call, Exception error, int i) {
                super.onError(call, error, i);
            }
        });
       
       
        CommunityApi.getPopularWeekRank(new ApiCallback<ApiResponse<RankPageData>>() {
            @Override
            public final void onSuccess(String s, ApiResponse<RankPageData> apiResponse) {
                super.onSuccess(s, apiResponse);
                if (RankListActivity.this.destroyed) {
                    return;
                }
                // Weekly data is only stored here; nothing is drawn until toggleWeek points the
                // display fields at it.
                popularWeekPage = apiResponse.getData();
               
                popularWeekInfo = popularWeekPage.getCurrentRankInfo();
                popularWeekList = popularWeekPage.getRankList();
            }
           
            @Override
            public final void onError(Call call, Exception error, int i) {
                super.onError(call, error, i);
            }
        });
        CommunityApi.getLikeWeekRank(new ApiCallback<ApiResponse<RankPageData>>() {
            @Override
            public final void onSuccess(String s, ApiResponse<RankPageData> apiResponse) {
                super.onSuccess(s, apiResponse);
                if (RankListActivity.this.destroyed) {
                    return;
                }
                likeWeekPage = apiResponse.getData();
                likeWeekInfo = likeWeekPage.getCurrentRankInfo();
                likeWeekList = likeWeekPage.getRankList();
            }

            @Override
            public final void onError(Call call, Exception error, int i) {
                super.onError(call, error, i);
            }
        });
       
    }

    private void bindListeners() {
        popularTab.setOnClickListener(this);
        likeTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        toggleText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tab click records that tab's show event the first time, with a label naming the
            // other tab as the source. It then shows the tab even if it is already selected.
            case R.id.a6p:
                if (popularEventPending) {
                    EventTracker.track(this, "week_popular_rank_show", "从获赞榜tab切换");
                    popularEventPending = false;
                }
                showPopularTab();
                return;
            case R.id.a93:
                if (likeEventPending) {
                    EventTracker.track(this, "week_like_rank_show", "从人气榜tab切换");
                    likeEventPending = false;
                }
                showLikeTab();
                return;
            // The toggle swaps both rankings at once, not just the visible one.
            case R.id.a_t:
                toggleWeek();
                return;
            case R.id.j_:
                onBackPressed();
                return;
            case R.id.p9:
                new RankHelpDialog(this).show();
                return;
            default:
                return;
        }
    }

     // Switches both rankings between the two weekly data sets and rebuilds the adapters
     private void toggleWeek() {
        // Switching back restores the first header gradient and points both display fields at the
        // current data.
        if (thisWeekSelected) {
            ShapeBuilder.builder().gradient(GradientDrawable.Orientation.TOP_BOTTOM, "#FFDCEF", "#FFE8D3").applyTo(headerLayout);
            toggleText.setText("上周");
            toggleIcon.setImageResource(R.drawable.a8u);
            thisWeekSelected = false;
            popularDisplayInfo = popularInfo;
            likeDisplayInfo = likeInfo;
         
            popularDisplayList = popularList;
            likeDisplayList = likeList;
        } else { 
            ShapeBuilder.builder().gradient(GradientDrawable.Orientation.TOP_BOTTOM, "#FFE2F1", "#FDEBFF").applyTo(headerLayout);
            toggleText.setText("本周");
            toggleIcon.setImageResource(R.drawable.a8h);
            thisWeekSelected = true;
            popularDisplayInfo = popularWeekInfo;
            likeDisplayInfo = likeWeekInfo;
           
            popularDisplayList = popularWeekList;
            likeDisplayList = likeWeekList;
        }
      
        // Both adapters are rebuilt rather than updated, so the week flag goes into the
        // constructors and the click listeners must be attached again below.
        likeAdapter=new RankCurrentAdapter(this, likeDisplayList, thisWeekSelected);
        popularAdapter=new RankListAdapter(this,popularDisplayList, thisWeekSelected);
       
        likeAdapter.onItemClickListener = new RankCurrentAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(RankPageData.RankItem rankItem) {
                FriendProfileActivity.start(RankListActivity.this, rankItem.getUid());
            }
        };
        popularAdapter.onItemClickListener = new RankListAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(RankPageData.RankItem rankItem) {
                FriendProfileActivity.start(RankListActivity.this, rankItem.getUid());
            }
        };
        // Redraws whichever tab was selected. For example, on the like tab, toggling to weekly
        // calls showLikeTab, which sets the new likeAdapter and rebinds the header from
        // likeWeekInfo.
        if (popularSelected) {
            showPopularTab();
            return;
        }
       
        showLikeTab();
       
    }

    @Override
    public void onBackPressed() {
        // Sets up the exit animation through the base class before the activity finishes.
        setExitAnimation(true, 2);
        super.onBackPressed();
    }

    private void showLikeTab() {

        // popularSelected is cleared here, so a later toggleWeek comes back to this tab.
        popularSelected=false;
        tabIndex = 1;
        likeTab.setBackgroundResource(R.drawable.a8j);
        likeTab.setTextColor(ContextCompat.getColor(this, R.color.rank_tab_selected));
        popularTab.setTextColor(Color.parseColor("#ffffbdd9"));
        // Resource 0 removes the other tab's selected background.
        popularTab.setBackgroundResource(0);
        valueText.setTextColor(Color.parseColor("#ffff99c2"));
        valueText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.a8i), null, null, null);
        // likeAdapter is still null if the like request has not succeeded, which leaves the list
        // empty.
        recyclerView.setAdapter(likeAdapter);
        bindLikeInfo();
       
    }

    private void showPopularTab() {

        popularSelected = true;
        tabIndex = 0;
        popularTab.setBackgroundResource(R.drawable.a8f);
        popularTab.setTextColor(ContextCompat.getColor(this, R.color.rank_tab_selected));
        likeTab.setBackgroundResource(0);
        likeTab.setTextColor(Color.parseColor("#ffffbdd9"));
        valueText.setTextColor(Color.parseColor("#F5B33F"));
        valueText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.a8e), null, null, null);
        recyclerView.setAdapter(popularAdapter);
        bindPopularInfo();
    }

    private void bindLikeInfo() {
        // When the user is in the ranking, the title depends on the week flag and the rank is
        // shown; otherwise the rank is hidden and the default title is used. Avatar, name and
        // formatted count are filled in either way.
        if (likeDisplayInfo != null) {
            if (isLikeInRank()) {
                if (thisWeekSelected) {
                    titleText.setText(R.string.mg);
                } else {
                    titleText.setText(R.string.md);
                }
                rankText.setVisibility(View.VISIBLE);
                rankText.setText(likeDisplayInfo.getRank());
            } else {
                rankText.setVisibility(View.GONE);
                titleText.setText(R.string.mi);
            }
            Glide.with(this).load(likeDisplayInfo.getAvatar()).centerCrop().dontAnimate().into(avatarImage);
            nameText.setText(likeDisplayInfo.getUserName());
            valueText.setText(NumberFormatter2.formatCount(likeDisplayInfo.getNum()));
            return;
        }
        // With no info, the value shows a placeholder string, and the name and avatar keep
        // whatever the last bind drew.
        rankText.setVisibility(View.GONE);
        titleText.setText(R.string.mi);
        valueText.setText(R.string.mk);
    }

    private void bindPopularInfo() {
        // Same steps as bindLikeInfo, reading popularDisplayInfo instead.
        if (popularDisplayInfo != null) {
            if (isPopularInRank()) {
                if (thisWeekSelected) {
                    titleText.setText(R.string.mg);
                } else {
                    titleText.setText(R.string.md);
                }
                rankText.setVisibility(View.VISIBLE);
                rankText.setText(popularDisplayInfo.getRank());
            } else {
                rankText.setVisibility(View.GONE);
                titleText.setText(R.string.mi);
            }
            // NumberFormatter2.formatCount turns the raw count into its display text.
            valueText.setText(NumberFormatter2.formatCount(popularDisplayInfo.getNum()));
            Glide.with(this).load(popularDisplayInfo.getAvatar()).centerCrop().dontAnimate().into(avatarImage);
            nameText.setText(popularDisplayInfo.getUserName());
            return;
        }
        rankText.setVisibility(View.GONE);
        titleText.setText(R.string.mi);
        valueText.setText(R.string.mk);
    }

    /**
     * Compares getInRank() with the literal "1"; null display info counts as outside the ranking.
     */
    private boolean isPopularInRank() {
        if (popularDisplayInfo == null) {
            return false;
        }
        return popularDisplayInfo.getInRank().equals("1");
    }

    /**
     * Like-ranking version of isPopularInRank, reading likeDisplayInfo.
     */
    private boolean isLikeInRank() {
        if (likeDisplayInfo == null) {
            return false;
        }
        return likeDisplayInfo.getInRank().equals("1");
    }

    @Override
    public final void onUpdate() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not keep pointing at a destroyed activity.
        instance = null;
    }
}
