/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more, and opens a
 * comment panel when a message's reply is tapped. onCreate builds the views, the list and the
 * refresh layout, then initListeners starts the first load through loadFirstPageIfEmpty.
 * loadMessages requests the current page from CommunityApi and, on success, hands the items to
 * showMessages and advances the shared page counter. showMessages replaces or extends messageList
 * and finishes the refresh layout's pending state. The comment fragment is found or added on first
 * use and reused after that, and the back key hides it before the screen can close.
 */
package com.belribex.prettygirls.community.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.prettygirls.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.community.fragment.CommentFragment;
import com.belribex.prettygirls.community.model.MessageItem;
import com.belribex.prettygirls.community.model.MessageResponseData;
import com.belribex.prettygirls.community.widget.LoadingFooter;
import com.belribex.prettygirls.community.widget.LoadingHeader;
import com.belribex.prettygirls.friend.FriendProfileActivity;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.net.CommunityApi;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.util.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class UserMessageActivity extends BaseActivity {

    private ImageView backButton;
    private TextView emptyView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private MessageAdapter messageAdapter;
    /**
     * Stays null until the first successful load; a refresh replaces it with the server's list
     * (which may itself be null) and a load-more appends to it.
     */
    private List<MessageItem> messageList;

    private Handler handler = new Handler();
    /**
     * Next page to request: reset to 1 on refresh and raised by one after each response with a
     * payload, so after the first page it is 2 and the next load-more asks for page 2.
     */
    private int page = 1;
    /**
     * Null until the first reply tap; showMessageFragment assigns it, by lookup or by creating it.
     */
    private CommentFragment messageFragment;

    /**
     * Opens this screen with a custom enter and exit transition.
     */
    public static void start(Activity activity) {

        Intent intent = new Intent(activity, UserMessageActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ek);

        initViews();
        initListeners();
    }

    /**
     * 初始化 View
     */
    protected void initViews() {

        backButton = (ImageView) findViewById(R.id.j_);
        emptyView = (TextView) findViewById(R.id.a7p);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.u0);
        recyclerView = (RecyclerView) findViewById(R.id.zr);

        initRecyclerView();
        initRefresh();
    }

    /**
     * 初始化 RecyclerView
     */
    private void initRecyclerView() {

        messageAdapter = new MessageAdapter(this);
        messageAdapter.itemListener = new MessageAdapter.MessageItemListener() {
            @Override
            public final void onReplyClick(final String messageId) {

                // Showing the fragment first guarantees messageFragment is non-null; setting the
                // id and loading the detail are then posted 200 ms later on the handler instead of
                // running at once.
                toggleMessageFragment(true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {

                        messageFragment.setCommunityId(messageId);
                        messageFragment.loadDetail(messageId, true);
                    }
                }, 200);
            }

            @Override
            public final void onAvatarClick(String userId) {

                FriendProfileActivity.start(UserMessageActivity.this, userId);
            }
        };

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the full-list resets in showMessages redraw without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(messageAdapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, 0, 0, 0, 0, 0));
    }

    /**
     * 初始化下拉刷新
     */
    private void initRefresh() {

        // Lets the layout fire onLoadmore by itself, not only on a pull-up gesture.
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableAutoLoadmore(true);

        LoadingHeader loadingHeader = new LoadingHeader(this);
        LoadingFooter loadingFooter = new LoadingFooter(this);
        loadingHeader.setType(2);
        loadingFooter.setType(2);

        refreshLayout.setRefreshHeader(loadingHeader);
        refreshLayout.setRefreshFooter(loadingFooter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public final void onRefresh(RefreshLayout layout) {

                // The empty view is hidden while a refresh runs; showMessages shows it again if
                // the new list is empty.
                loadMessages(true);
                emptyView.setVisibility(View.GONE);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public final void onLoadmore(RefreshLayout layout) {

                loadMessages(false);
            }
        });
    }

    /**
     * 初始化监听器
     */
    protected void initListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                onBackPressed();
            }
        });
        // Runs only after every view and listener is set, because the load's callbacks touch the
        // refresh layout, the adapter and the empty view.
        loadFirstPageIfEmpty();
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {

        // While the comment panel is shown, back only hides it and the activity stays open.
        if (isFragmentShown(messageFragment)) {
            toggleMessageFragment(false);
            return;
        }

        setExitAnimation(true, 2);
        super.onBackPressed();
    }

    /**
     * 如果数据为空，加载第一页消息
     */
    private void loadFirstPageIfEmpty() {

        // Tests for null rather than empty, so an earlier load that returned no messages is not
        // repeated here.
        if (messageList == null) {
            loadMessages(true);
        }
    }

    /**
     * 加载消息
     */
    public final void loadMessages(final boolean refresh) {

        // A refresh starts over from page 1; a load-more keeps the page left by the last success.
        if (refresh) {
            page = 1;
        }

        CommunityApi.getMessages(page, new ApiCallback<ApiResponse<MessageResponseData>>() {

            @Override
            public final void onSuccess(String raw, ApiResponse<MessageResponseData> response) {

                super.onSuccess(raw, response);

                // A null payload ends the refresh or load-more as failed and leaves page and the
                // list untouched.
                if (response.getData() == null) {
                    finishFailedLoad(refresh);
                    return;
                }

                showMessages(response.getData().getMsgList(), refresh);
                // The page advances only after a payload arrives, so a failed load-more asks for
                // the same page again.
                page++;
                UnreadManager.getInstance().update(null);
            }

            @Override
            public final void onError(Call call, Exception e, int id) {

                super.onError(call, e, id);
                finishFailedLoad(refresh);
            }
        });
    }

    /** Ends the refresh or the load-more as failed. */
    private void finishFailedLoad(boolean refresh) {
        if (refreshLayout != null) {
            if (refresh) {
                refreshLayout.finishRefresh(false);
            } else {
                refreshLayout.finishLoadmore(false);
            }
        }
    }

    /**
     * 显示消息列表
     */
    private void showMessages(List<MessageItem> messages, boolean refresh) {

        // A refresh uses the server's list itself as messageList, so a later load-more appends
        // into that same list object.
        if (refresh) {
            messageList = messages;
            messageAdapter.setMessages(messageList, true);

            if (messageList == null || messageList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            } else {
                emptyView.setVisibility(View.GONE);
                if (refreshLayout != null) {
                    // Fewer than 10 items is taken as the last page: 7 items ends with no more
                    // data and stops load-more, while 10 ends a normal refresh. An empty or null
                    // list ends the refresh plainly.
                    if (messages.size() < 10) {
                        refreshLayout.finishRefreshWithNoMoreData();
                    } else {
                        refreshLayout.finishRefresh(true);
                    }
                }
            }
        } else {
            // A load-more that comes before any list exists starts from a new empty list.
            if (messageList == null) {
                messageList = new ArrayList<>();
            }
            // A null page list from the server appends nothing.
            if (messages != null) {
                messageList.addAll(messages);
            }
            messageAdapter.setMessages(messageList, true);

            if (messageList == null || messageList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                if (refreshLayout != null) {
                    refreshLayout.finishLoadmoreWithNoMoreData();
                }
            } else {
                emptyView.setVisibility(View.GONE);
                if (refreshLayout != null) {
                    // The no-more-data test uses only the new page: with pages of 10, a page of 5
                    // or a null page ends load-more for good.
                    if (messages == null || messages.size() < 10) {
                        refreshLayout.finishLoadmoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                }
            }
        }
    }

    /**
     * 显示评论消息 Fragment
     */
    private void showMessageFragment(boolean visible) {

        // The class name is the tag, so an existing fragment, such as one restored with the
        // activity, is reused instead of adding a second one.
        String fragmentName = CommentFragment.class.getName();
        messageFragment = (CommentFragment) findFragment(fragmentName);
        if (messageFragment == null) {
            messageFragment = CommentFragment.newInstance();
            int enter = R.anim.aq;
            int exit = R.anim.as;
            addFragment(messageFragment, R.id.rs, enter, exit, fragmentName, visible);
        }
    }

    /**
     * 显示或隐藏评论消息 Fragment
     */
    private void toggleMessageFragment(boolean show) {

        if (messageFragment == null) {
            // This path runs even when show is false; with no fragment yet, it finds or adds one
            // and passes show as the visible flag.
            showMessageFragment(show);
        } else {
            int enter = R.anim.aq;
            int exit = R.anim.as;
            // An existing fragment is just shown or hidden, with the same animations used when it
            // was added.
            showFragment(messageFragment, enter, exit, show);
        }
        // The listener is set again on every toggle; only onClose acts, by hiding the panel, and
        // the other callbacks do nothing.
        messageFragment.commentListener = new CommentFragment.CommentListener() {
            @Override
            public final void onClose() {

                toggleMessageFragment(false);
            }

            @Override
            public final void onCommentAdded(String messageId) {
            }

            @Override
            public final void onLikeChanged(String messageId, boolean expand) {
            }

            @Override
            public final void onCommunityDeleted(String commentId) {
            }

            @Override
            public final void onCommentDeleted(String commentId) {
            }

            @Override
            public final void onShared(String commentId) {
            }
        };
    }

    /**
     * Left empty; this screen does nothing on this update callback.
     */
    @Override
    public final void onUpdate() {

    }
}
