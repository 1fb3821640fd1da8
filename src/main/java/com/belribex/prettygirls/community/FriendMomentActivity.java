/*
 * Shows one user's moment feed as a two-column staggered grid under a collapsing header that holds
 * the user's avatar, name and follow button. The user id comes from the "uid" extra set by the two
 * static launchers, which send a user who is not logged in to binding instead. Each load fires a
 * user info request and a ten-item page request in parallel, and a two-party CyclicBarrier joins
 * them so the results are applied together on the UI thread. A message connection sends friend
 * requests out and brings friend-apply replies and notices in, while a local broadcast lights the
 * unread message badge. Tapping a moment opens a comment fragment whose callbacks can trigger a
 * reload.
 */
package com.belribex.prettygirls.community;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.belribex.binding.BindingActivity;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.wmq.Message;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.community.adapter.MomentAdapter;
import com.belribex.prettygirls.community.fragment.CommentFragment;
import com.belribex.prettygirls.community.message.UnreadManager;
import com.belribex.prettygirls.community.message.UserMessageActivity;
import com.belribex.prettygirls.community.model.CommunityListData;
import com.belribex.prettygirls.community.model.CommunityListData.CommunityItem;
import com.belribex.prettygirls.community.model.UserInfo;
import com.belribex.prettygirls.community.widget.LoadingFooter;
import com.belribex.prettygirls.community.widget.LoadingHeader;
import com.belribex.prettygirls.connection.ConnectionManager;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.net.CommunityApi;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.service.NewMessageReceiver;
import com.belribex.prettygirls.square.model.NoticeMessage;
import com.belribex.prettygirls.widget.CircleImageView;
import com.belribex.prettygirls.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handler serves every button wired in bindClickListeners and tells them apart by view
 * id.
 */
public class FriendMomentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle to the live screen: set in onCreate and reset to null in onDestroy, so it is
     * null whenever no instance exists.
     */
    public static FriendMomentActivity instance;
    private ImageView backButton;
    private ImageView moreButton;
    private View maskView;
    private LinearLayout myDynamicLayout;
    private LinearLayout rankLayout;
    private ConstraintLayout messageLayout;
    private ImageView messageIcon;
    private ImageView messageBadge;
    private LinearLayout moreMenuLayout;
    private RecyclerView recyclerView;
    private MomentAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ConstraintLayout headerLayout;
    private AppBarLayout appBarLayout;
    private AppBarLayout.LayoutParams appBarParams;
    private CircleImageView avatarView;
    private TextView titleView;
    private TextView followButton;

    /**
     * Profile owner whose moments are shown, read from the "uid" extra in initData; comparing it
     * with the logged-in id decides whether this is the viewer's own feed.
     */
    private String userId;
    private UserInfo userInfo;
    /**
     * userInfo and communityList are written from network callbacks and read in the barrier action
     * on the UI thread; communityList grows on load-more and is replaced on refresh.
     */
    private List<CommunityItem> communityList;
    /**
     * Server-reported total number of moments, compared with communityList's size to detect the
     * last page.
     */
    private int totalCount;
    /**
     * userLoaded and momentsLoaded record whether the latest request of each kind succeeded; the
     * barrier action applies data only when both are true.
     */
    private boolean userLoaded;
    private boolean momentsLoaded;
    private CommentFragment commentFragment;
    private NewMessageReceiver messageReceiver;
    private String inboxPath;
    /**
     * True when a connection already existed before initInbox ran, so onDestroy disconnects only a
     * connection this screen opened itself.
     */
    private boolean wasConnected;
    /**
     * 1-based page number for the moment list: reset to 1 on refresh and incremented after each
     * joined load.
     */
    private int pageIndex = 1;

    /**
     * Anything other than the exact string "true" from the login state, including null, counts as
     * logged out; putting the literal first avoids a null dereference.
     */
    public static void launchMoments(Activity activity, String userId) {
        if (!"true".equals(UserPrefs.getLoginState(activity))) {
            BindingActivity.startBindingForResult(activity);
        } else {
            Intent intent = new Intent(activity, FriendMomentActivity.class);
            intent.putExtra("uid", userId);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.aq, R.anim.ar);
        }
    }

    /**
     * Same as launchMoments, but started with request code 26 so the caller receives the RESULT_OK
     * set in onBackPressed.
     */
    public static void launchMomentsForResult(Activity activity, String userId) {
        if (!"true".equals(UserPrefs.getLoginState(activity))) {
            BindingActivity.startBindingForResult(activity);
        } else {
            Intent intent = new Intent(activity, FriendMomentActivity.class);
            intent.putExtra("uid", userId);
            activity.startActivityForResult(intent, 26);
            activity.overridePendingTransition(R.anim.aq, R.anim.ar);
        }
    }

    /**
     * initViews must run before initData, which uses followButton, recyclerView and refreshLayout;
     * initData also starts the first load, and the layout manager is attached last, in
     * setupAppBarScrollEffect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);
        instance = this;

        initViews();
        initData();
        initInbox();
        bindClickListeners();
        setupAppBarScrollEffect();
    }

    /**
     * Installs the two-column grid and links header scaling and the app bar's scroll flags to
     * scroll position.
     */
    private void setupAppBarScrollEffect() {
        final float minHeight = getResources().getDimension(R.dimen.f8);
        final float maxHeight = getResources().getDimension(R.dimen.bb);
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // offset is 0 when the bar is fully expanded and grows more negative as it
                // collapses; if maxHeight minus minHeight is 200 px, an offset of -50 gives scale
                // 0.75 and title alpha 0.25, and -200 gives scale 0 with the title fully opaque.
                float scale = 1.0f - (float) (-offset) / (float) (maxHeight - minHeight);
                headerLayout.setScaleX(scale);
                headerLayout.setScaleY(scale);
                // Moving the header by the same offset keeps it attached to the bar as the bar
                // scrolls away.
                headerLayout.setTranslationY(offset);
                titleView.setAlpha(1.0f - scale);
            }
        });

        // Scroll flags live on the layout params of the app bar's first child, so those params are
        // kept and edited in place.
        final View collapsingChild = appBarLayout.getChildAt(0);
        appBarParams = (AppBarLayout.LayoutParams) collapsingChild.getLayoutParams();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll flags stay 0 while the content is shorter than the space below the app
                // bar, so the header cannot collapse over a short list. Once the list is tall
                // enough, it scrolls and exits until collapsed. getChildAt(0) needs at least one
                // item to be laid out.
                if (recyclerView.getHeight() < getWindowManager().getDefaultDisplay().getHeight() - appBarLayout.getHeight() - recyclerView.getChildAt(0).getHeight()) {
                    appBarParams.setScrollFlags(0);
                } else {
                    appBarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                            | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                    collapsingChild.setLayoutParams(appBarParams);
                }
                // With GAP_HANDLING_NONE the grid never rebalances on its own; clearing the span
                // assignments makes it place items into columns again.
                staggeredGridLayoutManager.invalidateSpanAssignments();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide.with rejects a destroyed activity, so late scroll events after teardown
                // are ignored.
                if (destroyed) {
                    return;
                }
                // Image requests pause while the list moves and resume once it settles, so loading
                // does not compete with scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(FriendMomentActivity.this).resumeRequests();
                } else {
                    Glide.with(FriendMomentActivity.this).pauseRequests();
                }
            }
        });
        // Starts with no scroll flags, so the header stays expanded until the first scroll event
        // evaluates the list height.
        appBarParams.setScrollFlags(0);
    }

    /**
     * Looks up every view, hides the collapsed title until the header starts collapsing, sets up
     * pull-to-refresh and shows the badge if unread messages already exist.
     */
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.x8);
        appBarLayout = (AppBarLayout) findViewById(R.id.av);
        moreButton = (ImageView) findViewById(R.id.nh);
        avatarView = (CircleImageView) findViewById(R.id.mp);
        titleView = (TextView) findViewById(R.id.a_y);
        moreButton = (ImageView) findViewById(R.id.nh);
        backButton = (ImageView) findViewById(R.id.j_);
        titleView.setAlpha(0.0f);
        myDynamicLayout = (LinearLayout) findViewById(R.id.t4);
        rankLayout = (LinearLayout) findViewById(R.id.t6);
        messageLayout = (ConstraintLayout) findViewById(R.id.t5);
        messageIcon = (ImageView) findViewById(R.id.ni);
        messageBadge = (ImageView) findViewById(R.id.ng);
        maskView = findViewById(R.id.ach);
        moreMenuLayout = (LinearLayout) findViewById(R.id.t3);
        followButton = (TextView) findViewById(R.id.a3b);
        headerLayout = (ConstraintLayout) findViewById(R.id.cw);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.u0);
        initRefresh();

        if (UnreadManager.getInstance().hasUnread()) {
            showMessageIcon();
        } else {
            hideMessageIcon();
        }
    }

    private void showMessageIcon() {
        messageIcon.setVisibility(View.VISIBLE);
        messageBadge.setVisibility(View.VISIBLE);
    }

    private void hideMessageIcon() {
        messageIcon.setVisibility(View.GONE);
        messageBadge.setVisibility(View.GONE);
    }

    /**
     * Pull-down reloads from page 1 through loadData(true); reaching the bottom, including
     * automatically, appends the next page through loadData(false).
     */
    private void initRefresh() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableAutoLoadmore(true);
        LoadingHeader loadingHeader = new LoadingHeader(this);
        LoadingFooter loadingFooter = new LoadingFooter(this);
        loadingFooter.setType(3);
        refreshLayout.setRefreshHeader(loadingHeader);
        refreshLayout.setRefreshFooter(loadingFooter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                loadData(false);
            }
        });
    }

    /**
     * Reads the target user, builds the adapter with its click and like callbacks, registers the
     * new-message receiver and starts the first load.
     */
    protected void initData() {
        userId = getIntent().getStringExtra("uid");

        // Viewers never see a follow button on their own feed.
        if (UserPrefs.getUserId().equals(userId)) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }

        adapter = new MomentAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.itemClickListener = new MomentAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, CommunityItem item) {
                // On the viewer's own feed, position 1 opens the publish screen instead of the
                // comment panel.
                if (UserPrefs.getUserId().equals(userId) && position == 1) {
                    // Analytics failures are swallowed so they can never block navigation.
                    try {
                        MobclickAgent.onEvent(FriendMomentActivity.this, "community_publish_click");
                    } catch (Exception ignored) {
                    }
                    PublishActivity.startForResult(FriendMomentActivity.this);
                } else {
                    // showCommentPanel creates the fragment when needed, so commentFragment is
                    // non-null on the next two lines.
                    showCommentPanel(true);
                    commentFragment.setCommunityId(String.valueOf(item.getCommunityId()));
                    commentFragment.loadDetail(String.valueOf(item.getCommunityId()), true);
                }
            }
        };
        adapter.likeListener = new MomentAdapter.LikeListener() {
            @Override
            public void onLike(final CommunityItem item) {
                // An isLiked value of 0 sends a like; any other value sends an unlike.
                if (item.getIsLiked() == 0) {
                    CommunityApi.like(item.getCommunityId(), new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(String raw, ApiResponse data) {
                            super.onSuccess(raw, data);
                            // Matches by community id in the adapter's current list, not the
                            // clicked object, because a refresh may have replaced the list while
                            // the request was in flight; only the first match changes, for example
                            // likeNum 4 becomes 5, and the payload allows a partial rebind.
                            for (int i = 0; i < adapter.items.size(); i++) {
                                CommunityItem communityItem = adapter.items.get(i);
                                if (communityItem != null && communityItem.getCommunityId().equals(item.getCommunityId())) {
                                    communityItem.setIsLiked(1);
                                    communityItem.setLikeNum(communityItem.getLikeNum() + 1);
                                    adapter.notifyItemChanged(i, "like");
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            super.onError(call, e, id);
                        }
                    });
                } else {
                    CommunityApi.unlike(item.getCommunityId(), new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(String raw, ApiResponse data) {
                            super.onSuccess(raw, data);
                            for (int i = 0; i < adapter.items.size(); i++) {
                                CommunityItem communityItem = adapter.items.get(i);
                                if (communityItem != null && communityItem.getCommunityId().equals(item.getCommunityId())) {
                                    communityItem.setIsLiked(0);
                                    // Mirrors the like branch: clears the flag and lowers the
                                    // count by one, for example 5 becomes 4.
                                    communityItem.setLikeNum(communityItem.getLikeNum() - 1);
                                    adapter.notifyItemChanged(i, "unlike");
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            super.onError(call, e, id);
                        }
                    });
                }
            }
        };

        // Local broadcast for new user messages; the receiver only shows the badge and is
        // unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("actionUserMessageNew");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        messageReceiver = new NewMessageReceiver();
        messageReceiver.listener = new NewMessageReceiver.OnNewMessageListener() {
            @Override
            public void onNewMessage() {
                showMessageIcon();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, intentFilter);

        // The first load runs as a refresh, starting at page 1.
        loadData(true);
    }

    /**
     * Both requests run concurrently; each callback stores its result and flag, then arrives at a
     * barrier built for this call, so overlapping loads never share a barrier.
     */
    private void loadData(final boolean isRefresh) {
        // Runs once both the user info request and the moment list request have finished.
        final CyclicBarrier barrier = new CyclicBarrier(2, new Runnable() {
            @Override
            public void run() {
                // The barrier action runs on whichever thread arrives second, so view work is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            // Counts the page just requested: a refresh asks for page 1 and leaves
                            // 2, and the next load-more asks for 2 and leaves 3.
                            pageIndex++;
                            if (userLoaded && momentsLoaded) {
                                if (isRefresh) {
                                    if (refreshLayout != null) {
                                        refreshLayout.finishRefresh();
                                    }
                                } else if (communityList.size() >= totalCount) {
                                    if (refreshLayout != null) {
                                        refreshLayout.finishLoadmoreWithNoMoreData();
                                    }
                                } else if (refreshLayout != null) {
                                    refreshLayout.finishLoadmore();
                                }

                                // Views are updated only when both the profile and the list exist.
                                if (communityList == null || userInfo == null) {
                                    return;
                                }
                                // The adapter always receives the whole accumulated list along
                                // with the profile and the owner id.
                                adapter.setData(communityList, userInfo, userId);
                                Glide.with(FriendMomentActivity.this).load(userInfo.getAvatar()).dontAnimate().into(avatarView);
                                updateFollowButton(userInfo.getFriendStatus());
                                titleView.setText(userInfo.getName());
                            } else if (refreshLayout != null) {
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadmore();
                                }
                            }
                        }
                    }
                });
            }
        });

        // Must run before the list request below so that request asks for page 1.
        if (isRefresh) {
            pageIndex = 1;
        }

        // The flag is set before arriving at the barrier, so the action sees this request's
        // outcome.
        CommunityApi.getUserInfo(userId, new ApiCallback<ApiResponse<UserInfo>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<UserInfo> data) {
                super.onSuccess(raw, data);
                userInfo = data.getData();
                userLoaded = true;
                awaitThenRun(barrier);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                userLoaded = false;
                awaitThenRun(barrier);
            }
        });

        // Requests ten moments for the current pageIndex.
        CommunityApi.getUserMoments(userId, pageIndex, 10, new ApiCallback<ApiResponse<CommunityListData>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<CommunityListData> data) {
                super.onSuccess(raw, data);
                totalCount = data.getData().getTotal();
                // A refresh replaces the list with the server's first page; a load-more appends to
                // it, or starts it when no earlier load has set communityList.
                if (isRefresh || communityList == null) {
                    communityList = data.getData().getCommunityList();
                } else {
                    communityList.addAll(data.getData().getCommunityList());
                }
                momentsLoaded = true;
                awaitThenRun(barrier);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                momentsLoaded = false;
                awaitThenRun(barrier);
            }
        });
    }

    /**
     * Gives each arrival its own thread, so waiting for the other request never blocks the
     * callback's thread; the second arrival trips the barrier and runs the action.
     */
    private void awaitThenRun(final CyclicBarrier barrier) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    barrier.await();
                } catch (InterruptedException ignored) {
                } catch (BrokenBarrierException ignored) {
                }
            }
        }).start();
    }

    /**
     * autoRefresh fires the refresh listener, which reloads the feed from page 1.
     */
    public final void onRefreshFinished() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Status 0 keeps the default background; any other value gets a grey rounded shape, and status
     * 1 also gets its own label while any further value hides the button. Example: a friend-apply
     * reply calls this with 1.
     */
    private void updateFollowButton(int friendStatus) {
        // The viewer's own profile has no follow button to update.
        if (UserPrefs.getUserId().equals(userId)) {
            return;
        }

        if (friendStatus == 0) {
            followButton.setBackgroundResource(R.drawable.v3);
        } else {
            ShapeBuilder.builder()
                    .solid("#ffc9cdd3")
                    .stroke(this, 2.0f, "#ffffffff")
                    .radius(this, 11.0f)
                    .applyTo(followButton);

            if (friendStatus == 1) {
                followButton.setText(R.string.fg);
            } else {
                followButton.setVisibility(View.GONE);
            }
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        maskView.setOnClickListener(this);
        myDynamicLayout.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        followButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a3b:
                // A friend request is published only for another user with friend status 0.
                // Nothing is sent until userInfo has loaded.
                if (!UserPrefs.getUserId().equals(userId) && userInfo != null && userInfo.getFriendStatus() == 0) {
                    Message request = new Message();
                    // The topic carries the sender's id and the target's id; the payload is empty,
                    // delivery is at least once, and the message is not retained, so later
                    // subscribers never receive it.
                    request.topic = "dg/friend/apply/" + UserPrefs.getUserId() + "/to/" + userId;
                    request.setQos(Message.QOS_AT_LEAST_ONCE);
                    request.retained = false;
                    request.payload = "".getBytes();
                    ConnectionManager.getInstance().send(request);
                    return;
                }
                break;
            case R.id.ach:
                hideMoreMenu();
                break;
            // On the viewer's own feed this only closes the menu; otherwise it opens a new screen
            // for the viewer's own id.
            case R.id.t4:
                hideMoreMenu();
                if (UserPrefs.getUserId().equals(userId)) {
                    return;
                }
                try {
                    MobclickAgent.onEvent(this, "community_my_dynamic_click");
                } catch (Exception ignored) {
                }
                launchMoments(this, UserPrefs.getUserId());
                break;
            case R.id.t5:
                try {
                    MobclickAgent.onEvent(this, "community_message_click");
                } catch (Exception ignored) {
                }
                // The badge is cleared before the message list opens.
                hideMessageIcon();
                UserMessageActivity.start(this);
                hideMoreMenu();
                break;
            case R.id.t6:
                RankListActivity.start(this, "从动态");
                hideMoreMenu();
                break;
            case R.id.j_:
                // Routes through onBackPressed so an open comment panel is closed instead of
                // leaving the screen.
                onBackPressed();
                break;
            case R.id.nh:
                try {
                    MobclickAgent.onEvent(this, "community_more_click");
                } catch (Exception ignored) {
                }
                showMoreMenu();
                break;
        }
    }

    /**
     * Builds the friend-apply inbox topic for the logged-in user, connects only when no connection
     * exists, then registers the listener and subscribes.
     */
    private void initInbox() {
        inboxPath = "dg/user/inbox/" + UserPrefs.getUserId() + "/friend/apply";
        if (!ConnectionManager.getInstance().isConnected()) {
            wasConnected = false;
            ConnectionManager.getInstance().connect();
        } else {
            wasConnected = true;
        }
        ConnectionManager.getInstance().addMessageListener(messageListener);
        ConnectionManager.getInstance().subscribe(inboxPath);
    }

    /**
     * Accepts this user's notice topic and the friend-apply inbox topic; an empty or null topic
     * never matches.
     */
    ConnectionManager.MessageListener messageListener = new ConnectionManager.MessageListener() {
        @Override
        public final boolean matches(String topic) {
            if (TextUtils.isEmpty(topic)) {
                return false;
            }
            return topic.equals("dg/user/inbox/" + UserPrefs.getUserId() + "/notice/msg") || topic.equals(inboxPath);
        }

        @Override
        public final void onMessage(final String topic, final byte[] payload) {
            // Messages may arrive off the UI thread, so handling is posted to it; the payload is
            // decoded with the platform default charset.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String payloadString = new String(payload);
                    if (topic.equals("dg/user/inbox/" + UserPrefs.getUserId() + "/notice/msg")) {
                        showApplyNotice(payloadString);
                    }

                    if (topic.equals(inboxPath)) {
                        handleFriendApplied(payloadString);
                    }
                }
            });
        }
    };

    /**
     * Parses code, msg and msgType; getInt and getString throw when a key is missing, so a payload
     * without all three is dropped. A toast appears only when code is 1 and msgType is
     * "apply_friend".
     */
    private void showApplyNotice(String payload) {
        NoticeMessage notice;
        try {
            notice = new NoticeMessage<>();

            JSONObject jsonObject = new JSONObject(payload);
            notice.setCode(jsonObject.getInt("code"));
            notice.setMsg(jsonObject.getString("msg"));
            notice.setMsgType(jsonObject.getString("msgType"));
        } catch (JSONException e) {
            // Malformed or incomplete JSON is dropped.
            return;
        }
        if (notice.getCode() == 1) {
            if (notice.getMsgType() != null && "apply_friend".equals(notice.getMsgType())) {
                CustomToast.makeText(this, notice.getMsg(), 2).show();
            } else {
                return;
            }
        }
    }

    /**
     * A reply with msgType "apply_friend" and code 0 switches the follow button to status 1;
     * anything else leaves it unchanged.
     */
    private void handleFriendApplied(String payload) {
        NoticeMessage notice;
        try {
            notice = new NoticeMessage<>();

            JSONObject jsonObject = new JSONObject(payload);
            notice.setCode(jsonObject.getInt("code"));
            notice.setMsg(jsonObject.getString("msg"));
            notice.setMsgType(jsonObject.getString("msgType"));
        } catch (JSONException e) {
            return;
        }
        if ("apply_friend".equals(notice.getMsgType()) && notice.getCode() == 0) {
            updateFollowButton(1);
        }
    }

    /**
     * Reuses a comment fragment already registered under its class-name tag before creating and
     * adding a new one into the container.
     */
    private void addCommentPanel(boolean visible) {
        String tag = CommentFragment.class.getName();
        commentFragment = (CommentFragment) findFragment(tag);
        if (commentFragment == null) {
            commentFragment = CommentFragment.newInstance();
            addFragment(commentFragment, R.id.rs, R.anim.aq, R.anim.as,
                    tag, visible);
        }
    }

    /**
     * Shows the panel when visible is true and hides it otherwise; each call replaces the
     * fragment's listener with a fresh one bound to this screen.
     */
    private void showCommentPanel(boolean visible) {
        if (commentFragment == null) {
            addCommentPanel(visible);
        } else {
            showFragment(commentFragment,
                    R.anim.aq,
                    R.anim.as,
                    visible);
        }

        commentFragment.commentListener = new CommentFragment.CommentListener() {
            @Override
            public void onClose() {
                showCommentPanel(false);
            }

            @Override
            public void onCommentAdded(String communityId) {
            }

            @Override
            public void onCommunityDeleted(String communityId) {
                showCommentPanel(true);
                loadData(true);
                if (CommunityMainActivity.instance != null) {
                    CommunityMainActivity.instance.removeCommunity(communityId);
                }
            }

            @Override
            public void onLikeChanged(String communityId, boolean liked) {
                // A like change made inside the panel reloads the feed from page 1.
                loadData(true);
            }

            @Override
            public void onCommentDeleted(String commentId) {
            }

            @Override
            public void onShared(String communityId) {
            }
        };
    }

    @Override
    public final void onUpdate() {
        // no-op
    }

    private void showMoreMenu() {
        moreMenuLayout.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);
    }

    private void hideMoreMenu() {
        moreMenuLayout.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // An open comment panel is hidden first; a second back press leaves the screen.
        if (isFragmentShown(commentFragment)) {
            showCommentPanel(false);
            return;
        }

        setExitAnimation(true, 2);
        // The launchMomentsForResult caller receives RESULT_OK for request code 26.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the broadcast receiver and clears the static handle.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        instance = null;

        // The shared connection is closed only when this screen opened it in initInbox.
        if (!wasConnected) {
            ConnectionManager.getInstance().disconnect();
        }

        ConnectionManager.getInstance().removeMessageListener(messageListener);
    }
}
