/*
 * Shows who liked a community post and lets the user send friend requests to them. initListeners
 * wires the adapter callbacks and fetches the like list for the communityId passed through start.
 * A successful response fills the count label and the adapter and is kept in likeData. A friend
 * request is published over ConnectionManager, and its result arrives later on the user's
 * friend-apply topic, where handleApplyResult updates the matching row. onCreate registers the
 * listener and subscribes; onDestroy removes the listener and disconnects only if this screen
 * opened the connection.
 */
package com.belribex.prettygirls.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.prettygirls.R;
import com.google.gson.Gson;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.net.CommunityApi;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.community.adapter.LikeAdapter;
import com.belribex.prettygirls.community.bean.ApplyMessage;
import com.belribex.prettygirls.community.bean.LikeListResult;
import com.belribex.prettygirls.community.bean.LikeUser;
import com.belribex.prettygirls.connection.ConnectionManager;
import com.belribex.prettygirls.friend.FriendProfileActivity;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.square.model.NoticeMessage;
import com.belribex.prettygirls.widget.CustomToast;
import com.belribex.wmq.Message;

import okhttp3.Call;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/** 点赞列表页面 **/
public class CommunityLikeActivity extends BaseActivity {

    private ImageView               backButton;
    private TextView                likeCountView;
    private TextView                titleView;
    private RecyclerView            recyclerView;
    private LikeAdapter             adapter;

    private String                  communityId;
    /**
     * Null until the list request succeeds. Apply results that arrive before then find no row and
     * are dropped.
     */
    private LikeListResult          likeData;

    /**
     * True when a connection was already open in subscribeMessages. That tells onDestroy to leave
     * the connection open.
     */
    private boolean                 wasConnected;
    /**
     * Set in subscribeMessages before the listener is registered, so matches and onMessage see it
     * non-null.
     */
    private String                  friendApplyTopic;
    ConnectionManager.MessageListener messageListener = new ConnectionManager.MessageListener() {
        @Override
        public boolean matches(String topic) {
            if (TextUtils.isEmpty(topic)) {
                return false;
            }
            // Rebuilt on each call from the current user id. A user id of 42 gives
            // dg/user/inbox/42/notice/msg.
            String noticeTopic = "dg/user/inbox/" + UserPrefs.getUserId()
                    + "/notice/msg";
            if (topic.equals(noticeTopic) || topic.equals(friendApplyTopic)) {
                return true;
            }
            return false;
        }

        @Override
        public void onMessage(final String topic, final byte[] data) {
            // The handlers show toasts and update the adapter, so they run on the UI thread. The
            // payload bytes are decoded with the platform default charset.
            CommunityLikeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String text = new String(data);
                    String noticeTopic = "dg/user/inbox/"
                            + UserPrefs.getUserId() + "/notice/msg";
                    if (topic.equals(noticeTopic)) {
                        handleNotice(text);
                    }
                    if (topic.equals(friendApplyTopic)) {
                        handleApplyResult(text);
                    }
                }
            });
        }
    };

    public static void start(final Activity activity, String communityId) {
        Intent intent = new Intent(activity, CommunityLikeActivity.class);
        // This key must match the one read back in initListeners.
        intent.putExtra("communityId", communityId);
        activity.startActivity(intent);
        // Applied right after startActivity, as overridePendingTransition requires for the
        // transition to take effect.
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a6);

        initViews();
        initListeners();

        subscribeMessages();
    }

    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.j_);

        likeCountView = (TextView) findViewById(R.id.a6t);

        titleView = (TextView) findViewById(R.id.a7o);

        recyclerView = (RecyclerView) findViewById(R.id.z5);
        LinearLayoutManager manager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        // With no item animator, the single-row refresh from updateItem redraws without a change
        // animation.
        recyclerView.setItemAnimator(null);

        adapter = new LikeAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adapter.listener = new LikeAdapter.LikeAdapterListener() {
            @Override
            public void onAddFriend(LikeUser likeUser) {
                String from = UserPrefs.getUserId();
                String to = likeUser.getUid();
                StringBuilder builder = new StringBuilder();
                // The topic names both sender and target, so from u1 to u2 gives
                // dg/friend/apply/u1/to/u2. The payload is empty, so the topic carries all the
                // request data.
                builder.append("dg/friend/apply/")
                        .append(from)
                        .append("/")
                        .append("to")
                        .append("/")
                        .append(to);
                Message socketRequest = new Message();
                socketRequest.topic = builder.toString();
                socketRequest.setQos(Message.QOS_AT_LEAST_ONCE);
                socketRequest.retained = false;
                socketRequest.payload = "".getBytes();
                ConnectionManager.getInstance().send(socketRequest);
            }

            @Override
            public void onUserClick(LikeUser likeUser) {
                FriendProfileActivity.start(CommunityLikeActivity.this,
                        likeUser.getUid());
            }
        };

        // A missing extra leaves communityId null, and that null is passed to the request.
        communityId = getIntent().getStringExtra("communityId");
        showLoading(true);
        CommunityApi.getLikeList(new ApiCallback<ApiResponse<LikeListResult>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<LikeListResult> response) {
                super.onSuccess(raw, response);

                // The spinner is hidden first. A code other than "0" then leaves the list empty
                // and shows no message.
                CommunityLikeActivity.this.hideLoading();
                if (!"0".equals(response.getCode())) {
                    return;
                }
                likeData = response.getData();
                showLikeData(likeData);
            }

            @Override
            public void onError(Call call, Exception error, int id) {
                super.onError(call, error, id);

                // Skips all UI work once the activity is destroyed. A socket timeout gets its own
                // message, distinct from other failures.
                if (!CommunityLikeActivity.this.destroyed) {
                    CommunityLikeActivity.this.hideLoading();
                    if (error instanceof SocketTimeoutException) {
                        Toast.makeText(CommunityLikeActivity.this,
                                getResources().getString(R.string.kc),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CommunityLikeActivity.this,
                                getResources().getString(R.string.kb),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, communityId);
    }

    private void showLikeData(LikeListResult likeData) {
        // A total of 12 shows as 赞(12).
        likeCountView.setText("赞(" + likeData.getTotal() + ')');

        adapter.setData(likeData.getLikeUserList(), true);
    }

    /**
     * Malformed JSON or a missing field causes the message to be ignored. Only
     * code 1 with msgType apply_friend shows a toast.
     */
    private void handleNotice(String text) {
        NoticeMessage msg = null;
        try {
            msg = new NoticeMessage<>();
            JSONObject jsonObject = new JSONObject(text);
            msg.setCode(jsonObject.getInt("code"));
            msg.setMsg(jsonObject.getString("msg"));
            msg.setMsgType(jsonObject.getString("msgType"));
        } catch (JSONException e) {
            return;
        }

        if (msg.getCode() == 1) {
            String msgType = msg.getMsgType();
            if (msgType != null && "apply_friend".equals(msgType)) {
                CustomToast.makeText(this, msg.getMsg(), 2).show();
            }
        }
    }

    /**
     * Marks the matching user with type "1" and refreshes that single row. Only the first match is
     * updated. A malformed outer JSON is ignored, and errors inside the Gson step are swallowed.
     */
    private void handleApplyResult(String text) {
        NoticeMessage msg = null;
        try {
            msg = new NoticeMessage<>();
            JSONObject jsonObject = new JSONObject(text);
            msg.setCode(jsonObject.getInt("code"));
            msg.setMsg(jsonObject.getString("msg"));
            msg.setMsgType(jsonObject.getString("msgType"));
            msg.setData(jsonObject.getString("data"));
        } catch (JSONException e) {
            return;
        }

        // Only successful friend-application results are applied. The data field is itself a JSON
        // string, which Gson parses a second time.
        if ("apply_friend".equals(msg.getMsgType())
                && msg.getCode() == 0) {
            try {
                Gson gson = new Gson();
                ApplyMessage applyMessage = gson
                        .fromJson((String) msg.getData(),
                                ApplyMessage.class);

                if (applyMessage == null) {
                    return;
                }
                if (likeData != null
                        && likeData.getLikeUserList() != null) {
                    for (int i = 0; i < likeData.getLikeUserList()
                            .size(); i++) {
                        LikeUser user = likeData.getLikeUserList().get(i);
                        if (applyMessage.getToUid().equals(user.getUid())) {
                            user.setType("1");
                            adapter.updateItem(i, user);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // malformed payload, ignore
            }
        }
    }

    /**
     * Remembers whether the connection was already open. If this screen opens it, this screen also
     * closes it in onDestroy.
     */
    private void subscribeMessages() {
        friendApplyTopic = "dg/user/inbox/" + UserPrefs.getUserId()
                + "/friend/apply";
        // Connects when no connection is open, and records whether this screen opened it so
        // onDestroy knows whether to disconnect.
        if (!ConnectionManager.getInstance().isConnected()) {
            wasConnected = false;
            ConnectionManager.getInstance().connect();
        } else {
            wasConnected = true;
        }
        // The listener is added before subscribing, so messages on the new topic already have a
        // handler when they start arriving.
        ConnectionManager.getInstance().addMessageListener(messageListener);

        ConnectionManager.getInstance().subscribe(friendApplyTopic);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects only when subscribeMessages opened the connection, leaving a connection that
        // was already open in place.
        if (!wasConnected) {
            ConnectionManager.getInstance().disconnect();
        }
        ConnectionManager.getInstance().removeMessageListener(messageListener);
    }

    @Override
    public void onBackPressed() {
        // Set before super so the exit animation is already configured when the activity finishes.
        setExitAnimation(true, 2);

        super.onBackPressed();
    }

    @Override
    public final void onUpdate() {
    }
}
