package com.belribex.prettygirls.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.prettygirls.R;
import com.google.gson.Gson;
import com.belribex.im.message.ImMessage;
import com.belribex.wmq.Message;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.dialog.DialogUtil;
import com.belribex.prettygirls.friend.adapter.BaseRecyclerAdapter;
import com.belribex.prettygirls.friend.adapter.ChatAdapter;
import com.belribex.prettygirls.friend.bean.ChatMessage;
import com.belribex.prettygirls.friend.bean.ChatPayload;
import com.belribex.prettygirls.friend.bean.ChatRoom;
import com.belribex.prettygirls.friend.bean.Friend;
import com.belribex.prettygirls.friend.bean.GiftExtra;
import com.belribex.prettygirls.friend.bean.ReadReceipt;
import com.belribex.prettygirls.friend.bean.SensitiveWordConfig;
import com.belribex.prettygirls.friend.bean.ShareExtra;
import com.belribex.prettygirls.friend.bean.UserProfileData;
import com.belribex.prettygirls.friend.bean.WarningTip;
import com.belribex.prettygirls.friend.manager.FriendConfig;
import com.belribex.prettygirls.friend.util.SensitiveWordFilter;
import com.belribex.prettygirls.friend.gift.GiftPanel;
import com.belribex.prettygirls.friend.views.OffsetLinearLayoutManager;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.connection.ConnectionManager;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.network.friend.UserInfoApi;
import com.belribex.prettygirls.net.user.ProfileLoader;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.DialogHelper;
import com.belribex.prettygirls.util.EventLogger;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.util.InputUtil;
import com.belribex.prettygirls.profile.bean.ProfileInfo;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener, GiftPanel.Callback {
    private final List<ChatMessage> messages = new ArrayList<>();
    private OffsetLinearLayoutManager layoutManager;
    private ChatAdapter adapter;
    private Handler handler;
    private ChatRoom chatRoom;
    private SensitiveWordFilter wordFilter;
    private ImageView backButton;
    private TextView sendButton;
    private EditText inputEdit;
    private ConstraintLayout rootLayout;
    private ConstraintLayout inputLayout;
    private ConstraintLayout unreadLayout;
    private TextView newMsgTipView;
    private RecyclerView recyclerView;
    private View overlayView;
    private TextView titleView;
    private ImageView giftButton;
    private ImageView extraButton;
    private GiftPanel giftPanel;
    private TextView unreadBadge;
    private Friend currentUser;
    private int unreadCount;
    private int top;
    private int msgCount;
    private int tempCount;
    private Animation slideInAnim;
    private Map<String, Integer> pendingIndex = new HashMap<>();
    private ConnectionManager.MessageListener messageListener;
    private String myUid = "";
    private String peerUid = "";
    private boolean keyboardShown = false;
    private boolean hasMore = false;

    /**
     * These callbacks arrive off the UI thread, so each one posts its view work to runOnUiThread.
     */
    private ConnectionManager.ConnectionListener connectionListener = new ConnectionManager.ConnectionListener() {
        @Override
        public void onConnected(ImMessage message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Subscriptions are set up again on every connect, because a new connection
                    // starts with none.
                    subscribeSession();
                    hideMask();
                }
            });
        }

        @Override
        public void onDisconnected() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMask();
                }
            });
        }

        @Override
        public void onCountdown(ImMessage message) {
        }
    };

    public static void start(Activity activity, ChatRoom chatRoom) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("Chatroom", chatRoom);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    private List<String> topics = new ArrayList<>();
    private List<SensitiveWordConfig> filters = new ArrayList<>();
    private Map<String, WarningTip> tipMap = new HashMap<>();

    public final void showMask() {
        overlayView.setVisibility(View.VISIBLE);
    }

    public final void hideMask() {
        overlayView.setVisibility(View.INVISIBLE);
    }

    private void subscribeMessages() {
        messageListener = new ConnectionManager.MessageListener() {
            @Override
            public boolean matches(String topic) {
                return topic.contains("dg/friend/session/")
                        || topic.equals("dg/user/inbox/" + myUid + "/friend/state")
                        || topic.equals("dg/user/inbox/" + myUid + "/friend/delete")
                        || topic.equals("dg/user/inbox/" + peerUid + "/friend/delete");
            }

            @Override
            public void onMessage(final String topic, final byte[] payload) {
                // A message can arrive after the activity is destroyed, so its views must not be
                // touched then.
                if (destroyed) return;
                runOnUiThread(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        String json;
                        // Delete notices are checked against both directions of this pair, so a
                        // deletion by either side sets friendStatus to 0.
                        if (topic.equals("dg/user/inbox/" + myUid + "/friend/delete")) {
                            if (payload != null) {
                                json = new String(payload);
                                try {
                                    JSONObject obj = new JSONObject(json);
                                    int code = obj.getInt("code");
                                    if (0 == code) {
                                        JSONObject data = obj.getJSONObject("data");
                                        if (myUid.equals(data.getString("toUid")) && peerUid.equals(data.getString("fromUid"))
                                                || peerUid.equals(data.getString("toUid")) && myUid.equals(data.getString("fromUid"))) {
                                            adapter.friendStatus = 0;
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed payload on the state or delete topics is only
                                    // logged, like the session branch.
                                    Log.e("Illegal JSON", json);
                                }
                            }
                            return;
                        } else if (topic.equals("dg/user/inbox/" + myUid + "/friend/state")) {
                            if (payload != null) {
                                json = new String(payload);
                                try {
                                    JSONObject obj = new JSONObject(json);
                                    int code = obj.getInt("code");
                                    if (0 == code) {
                                        JSONObject data = obj.getJSONObject("data");
                                        int isFriend = data.getInt("isFriend");
                                        adapter.friendStatus = isFriend;
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    Log.e("Illegal JSON", json);
                                }
                            }
                            return;
                        } else if (topic.equals("dg/friend/session/" + myUid + "/" + "and/" + peerUid) || topic.equals("dg/friend/session/" + peerUid + "/" + "and/" + myUid)) {
                            if (payload != null) {
                                json = new String(payload);
                                try {
                                    JSONObject obj = new JSONObject(json);
                                    ChatMessage bean = new ChatMessage();
                                    String fromUid = obj.getString("fromUid");
                                    bean.setUid(fromUid);
                                    bean.setFromUid(fromUid);
                                    String toUid = obj.getString("toUid");
                                    bean.setUid2(toUid);
                                    // A missing or null msgType is treated as "1", a plain text
                                    // message.
                                    if (obj.isNull("msgType")) {
                                        bean.setMsgType("1");
                                    } else {
                                        bean.setMsgType(obj.getString("msgType"));
                                    }
                                    String msgId = obj.getString("msgId");
                                    bean.setMessageId(msgId);
                                    // Type "2" carries share data and type "3" carries gift data,
                                    // each in the "extra" object. A missing field throws
                                    // JSONException and the whole message is dropped by the catch
                                    // below.
                                    if ("2".equals(bean.getMsgType())) {
                                        ShareExtra shareExtra = new ShareExtra();
                                        JSONObject extra = obj.getJSONObject("extra");
                                        shareExtra.setImage(extra.getString("image"));
                                        shareExtra.setTitle(extra.getString("title"));
                                        shareExtra.setLink(extra.getString("link"));
                                        bean.setShareExtraBean(shareExtra);
                                    } else if ("3".equals(bean.getMsgType())) {
                                        GiftExtra giftExtra = new GiftExtra();
                                        JSONObject extra = obj.getJSONObject("extra");
                                        giftExtra.setGiftName(extra.getString("giftName"));
                                        giftExtra.setImage(extra.getString("image"));
                                        giftExtra.setThumb(extra.getString("thumb"));
                                        giftExtra.setPopularValue(extra.getInt("popularValue"));
                                        giftExtra.setContent(extra.getString("content"));
                                        bean.setGiftExtraBean(giftExtra);
                                        // The gift animation plays only for gifts from the peer,
                                        // not for our own echoed gifts.
                                        if (!currentUser.getUid().equals(fromUid)) {
                                            showGiftPanel(3);
                                            giftPanel.avatar = currentUser.getAvatar();
                                            playGiftAnimation(giftExtra.getGiftName(), giftExtra.getImage(), giftExtra.getPopularValue());
                                        }
                                    }
                                    // An echo of our own pending message only confirms its delivery
                                    if (!pendingIndex.containsKey(bean.getMessageId()) || !currentUser.getUid().equals(bean.getUid())) {
                                        String msg = obj.getString("msgText");
                                        // The first filter config whose word list matches the text
                                        // and that has a tip in tipMap supplies the warning, and
                                        // the search stops there.
                                        if (filters != null && tipMap != null) {
                                            Iterator filtersIterator = filters.iterator();
                                            while (filtersIterator.hasNext()) {
                                                SensitiveWordConfig filter = (SensitiveWordConfig) filtersIterator.next();
                                                String filterId = filter.getId();
                                                if (filter.getSensitivewordFilter() != null && filter.getSensitivewordFilter().containsSensitiveWord(msg, 2) && filterId != null && tipMap.containsKey(filterId) && tipMap.get(filterId) != null) {
                                                    WarningTip warningTip = tipMap.get(filterId);
                                                    if (warningTip != null) {
                                                        bean.setWarningMsg(warningTip.getTip());
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        bean.setAvatar(obj.getString("avatar"));
                                        bean.setNickname(obj.getString("nickname"));
                                        // Any non-text type shows a fixed placeholder string in
                                        // place of msgText.
                                        if (!TextUtils.isEmpty(bean.getMsgType()) && !"1".equals(bean.getMsgType())) {
                                            bean.setMsg(getString(R.string.fl));
                                        } else {
                                            bean.setMsg(msg);
                                        }
                                        long ts = obj.getLong("ts");
                                        bean.setTime(ts);
                                        bean.setStatus(1);
                                        bean.setOther(!myUid.equals(fromUid));
                                        messages.add(bean);
                                        unreadCount++;
                                    } else {
                                        if (bean.getMessageId() != null) {
                                            Integer idx = pendingIndex.get(bean.getMessageId());
                                            // The stored index is used only while it is within the
                                            // list, because the list can grow or be re-sorted
                                            // after the index was recorded.
                                            if (idx != null && idx >= 0 && idx < messages.size()) {
                                                messages.get(idx).setStatus(1);
                                                adapter.notifyDataSetChanged();
                                                pendingIndex.remove(bean.getMessageId());
                                            }
                                        }
                                    }
                                    // msgCount counts every session message received, echoes
                                    // included, and is reported in the read receipts sent from
                                    // onDestroy.
                                    msgCount++;
                                    adapter.notifyDataSetChanged();
                                    updateHasMore();
                                    // The "new messages" bar is shown only when the user has
                                    // scrolled back far enough (hasMore) and something unread has
                                    // arrived. Otherwise the list jumps to the last item.
                                    unreadLayout.setVisibility(!hasMore || unreadCount <= 0 ? View.GONE : View.VISIBLE);
                                    updateNewMsgTip();
                                    if (!hasMore) {
                                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                                    }
                                } catch (JSONException e) {
                                    Log.e("Illegal JSON", json);
                                }
                            }
                        } else if (topic.contains("dg/friend/session")) {
                            unreadBadge.setVisibility(FriendConfig.unreadTotal <= 0 ? View.GONE : View.VISIBLE);
                            // The badge text is capped the same way, so any total above 99 is
                            // shown as "...".
                            if (FriendConfig.unreadTotal > 99) {
                                unreadBadge.setText("...");
                            } else {
                                unreadBadge.setText(String.valueOf(FriendConfig.unreadTotal));
                            }
                            return;
                        } else if (topic.equals("dg/user/inbox/" + myUid + "/friend/session/offline")) {
                            if (chatRoom != null) {
                                titleView.setText(chatRoom.getNickname());
                                if (chatRoom.getUid() != null) {
                                    peerUid = chatRoom.getUid();
                                    FriendConfig.currentPeerUid = peerUid;
                                }
                                if (chatRoom.getMsgBeanList() != null) {
                                    messages.addAll(chatRoom.getMsgBeanList());
                                }
                                top = chatRoom.getTop();
                            }
                            Collections.sort(messages);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        // If already connected, subscribe now. Otherwise the onConnected callback registered below
        // subscribes once a connection is made.
        if (ConnectionManager.getInstance().isConnected()) {
            subscribeSession();
        }
        ConnectionManager.getInstance().addConnectionListener(connectionListener);
    }

    private void subscribeSession() {
        ConnectionManager.getInstance().addMessageListener(messageListener);
        ConnectionManager.getInstance().subscribe("dg/user/inbox/" + myUid + "/friend/state");
        ConnectionManager.getInstance().subscribe("dg/user/inbox/" + myUid + "/friend/delete");
        // The session topic names the uid with the smaller numeric value first
        String topic;
        int i = parseUidNumber(myUid);
        int j = parseUidNumber(peerUid);
        if (i > j) {
            topic = "dg/friend/session/" + peerUid + "/" + "and/" + myUid;
        } else {
            topic = "dg/friend/session/" + myUid + "/" + "and/" + peerUid;
        }
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
        for (int k = 0; k < topics.size(); ++k) {
            ConnectionManager.getInstance().subscribe(topics.get(k));
        }
        // Requests the current friend state for this pair; the reply arrives on the
        // .../friend/state topic handled above.
        Message request = new Message("dg/friend/state/" + myUid + "/" + "and/" + peerUid, "{}".getBytes(), Message.QOS_AT_LEAST_ONCE, false);
        ConnectionManager.getInstance().send(request);
    }

    /**
     * hasMore is true when at least 15 items follow the position the layout manager reports. For
     * example, with 40 items and a reported position of 20 the difference is 20, so hasMore is
     * true.
     */
    private void updateHasMore() {
        int i = layoutManager.findLastVisibleItemPosition();
        hasMore = adapter.getItemCount() - i >= 15;
    }

    private void updateNewMsgTip() {
        // Counts above 99 are shown as "99+"; for example 120 unread gives "99+条新消息".
        newMsgTipView.setText(((unreadCount > 99) ? "99+" : "" + unreadCount) + "条新消息");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks every cached message of this peer's room as read, so the chat list does not count
        // them as unread after leaving.
        List<ChatRoom> rooms = FriendConfig.getInstance().chatRooms;
        for (int i = 0; i < rooms.size(); ++i) {
            if (this.peerUid.equals(rooms.get(i).getUid())) {
                List<ChatMessage> beans = rooms.get(i).getMsgBeanList();
                if (beans != null) {
                    for (ChatMessage bean : beans) {
                        bean.setRead(true);
                    }
                }
                break;
            }
        }
        hideKeyboard();
        // Clearing the current peer here should come after the keyboard is hidden and before the
        // listeners are removed.
        FriendConfig.currentPeerUid = "";
        ConnectionManager.getInstance().unsubscribe("dg/user/inbox/" + myUid + "/friend/state");
        ConnectionManager.getInstance().unsubscribe("dg/user/inbox/" + myUid + "/friend/delete");
        for (int i = 0; i < topics.size(); ++i) {
            ConnectionManager.getInstance().unsubscribe(topics.get(i));
        }
        ConnectionManager.getInstance().removeMessageListener(messageListener);
        ConnectionManager.getInstance().removeConnectionListener(connectionListener);
        // Read receipts are sent only while connected and go in both directions, peer to me and me
        // to peer, with the same ts and count.
        if (ConnectionManager.getInstance().isConnected()) {
            Gson gson = new Gson();
            ReadReceipt receipt = new ReadReceipt();
            if (peerUid == null || myUid == null) {
                return;
            }
            receipt.setFromUid(peerUid);
            receipt.setToUid(myUid);
            // The stored last timestamp for the peer takes precedence. Otherwise the ts of the
            // oldest loaded message (index 0 after sorting) is used, and with no messages ts stays
            // unset.
            if (FriendConfig.lastTsMap.containsKey(peerUid) && FriendConfig.lastTsMap.get(peerUid) != null) {
                Long ts = FriendConfig.lastTsMap.get(peerUid);
                receipt.setTs(String.valueOf(ts != null ? ts : 0L));
            } else if (messages.size() > 0) {
                receipt.setTs(messages.get(0).getTime() + "");
            }
            receipt.setMsgCount(this.msgCount);
            String json = gson.toJson(receipt);
            Message request = new Message("dg/friend/session/readed", json.getBytes(), Message.QOS_AT_LEAST_ONCE, false);
            ConnectionManager.getInstance().send(request);
            receipt.setFromUid(myUid);
            receipt.setToUid(peerUid);
            json = gson.toJson(receipt);
            request = new Message("dg/friend/session/readed", json.getBytes(), Message.QOS_AT_LEAST_ONCE, false);
            ConnectionManager.getInstance().send(request);
        }
    }

    protected void initViews() {
        unreadLayout = (ConstraintLayout) findViewById(R.id.tc);
        giftButton = (ImageView) findViewById(R.id.pk);
        newMsgTipView = (TextView) findViewById(R.id.a7e);
        recyclerView = (RecyclerView) findViewById(R.id.x9);
        titleView = (TextView) findViewById(R.id.a7j);
        unreadBadge = (TextView) findViewById(R.id.a75);
        unreadBadge.setVisibility(View.GONE);
        ShapeBuilder.builder().radius(this, 10.0f).solid(0xfff77c90)
                .applyTo(unreadBadge);
        ShapeBuilder.builder()
                .radius(this, 21.0f)
                .solid(0xb3525766).applyTo(unreadLayout);
        layoutManager = new OffsetLinearLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatAdapter(this);
        adapter.messages = messages;
        recyclerView.setAdapter(adapter);
        backButton = (ImageView) findViewById(R.id.j_);
        sendButton = (TextView) findViewById(R.id.a9u);
        inputEdit = (EditText) findViewById(R.id.f0);
        rootLayout = (ConstraintLayout) findViewById(R.id.yl);
        inputLayout = (ConstraintLayout) findViewById(R.id.ud);
        inputEdit.setMaxHeight(DensityUtil.dp2px(this, 117.0f));
        // Input is limited to a weight of 999 (InputUtil.countWeight).
        InputUtil.limitLength(inputEdit, 999);
        overlayView = findViewById(R.id.em);
        extraButton = (ImageView) findViewById(R.id.n2);
        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.x);
        if (ConnectionManager.getInstance().isConnected()) {
            overlayView.setVisibility(View.INVISIBLE);
        } else {
            overlayView.setVisibility(View.VISIBLE);
        }
        ShapeBuilder.builder()
                .radius(this, 21.0f)
                .stroke(this, 1.0f, 0xffffe8f2)
                .solid(0xffffffff).applyTo(inputEdit);
        sendButton.setEnabled(true);
        ShapeBuilder.builder().radius(this, 19.0f).solid(0xffff98c5)
                .applyTo(sendButton);
        Collections.sort(messages);
        adapter.notifyDataSetChanged();
        unreadCount = 0;
        tempCount = 0;
        // The scroll runs only when there are at least two items.
        if (adapter.getItemCount() - 1 > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
        bindListeners();
    }

    private void bindListeners() {
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        unreadLayout.setOnClickListener(this);
        overlayView.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        // Touching the list closes the keyboard. Returning false lets the list still scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        // Lift the input bar and the list above the soft keyboard when it opens
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(rect);
                // The keyboard counts as open when more than a quarter of the screen height is
                // covered below the visible frame; keyboardShown keeps this from shifting the
                // views twice.
                if (rootLayout.getRootView().getHeight() - rect.bottom > screenHeight / 4) {
                    if (keyboardShown) {
                        return;
                    }
                    keyboardShown = true;
                    int[] loc = new int[2];
                    inputLayout.getLocationInWindow(loc);
                    // The shift is the distance by which the bottom of the input bar lies below
                    // the visible frame.
                    int upHeight = loc[1] + inputLayout.getHeight() - rect.bottom;
                    inputLayout.setTranslationY(-upHeight);
                    // The list is lifted and scrolled to the end only when the reported position
                    // is 4 or more, and this also clears the unread counters.
                    if (layoutManager.findLastVisibleItemPosition() >= 4) {
                        recyclerView.setTranslationY(-upHeight);
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                        unreadCount = 0;
                        tempCount = 0;
                    }
                    rootLayout.scrollTo(0, 0);
                } else {
                    keyboardShown = false;
                    inputLayout.setTranslationY(0.0f);
                    recyclerView.setTranslationY(0.0f);
                    rootLayout.scrollTo(0, 0);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reaching the last item counts as having read everything, so the bar and the
                // counters are cleared.
                if (1 + layoutManager.findLastVisibleItemPosition() == messages.size()) {
                    unreadLayout.setVisibility(View.GONE);
                    unreadCount = 0;
                    tempCount = 0;
                }
                updateHasMore();
                unreadLayout.setVisibility(!hasMore || unreadCount <= 0 ? View.GONE : View.VISIBLE);
                if (hasMore) {
                    updateNewMsgTip();
                } else {
                    tempCount = 0;
                }
                layoutManager.refreshOffset();
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setEnabled(true);
                ShapeBuilder.builder().radius(ChatActivity.this, 19.0f).solid(0xffff98c5)
                        .applyTo(sendButton);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        adapter.itemClickListener = new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object obj) {
                switch (view.getId()) {
                    case R.id.q6:
                        if (obj instanceof ChatMessage) {
                            ChatMessage msg = (ChatMessage) obj;
                            DialogHelper.runAfterCheck(ChatActivity.this, new DialogHelper.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    resendMessage(msg);
                                }
                            });
                        }
                        break;
                    case R.id.j6:
                        if (obj instanceof ChatMessage) {
                            FriendProfileActivity.startWithUnread(ChatActivity.this, ((ChatMessage) obj).getUid(), 0);
                        }
                        break;
                }
            }
        };
    }

    protected void initData() {
        msgCount = 0;
        handler = new Handler();
        Intent intent = getIntent();
        chatRoom = (ChatRoom) intent.getSerializableExtra("Chatroom");
        if (chatRoom != null) {
            titleView.setText(chatRoom.getNickname());
            if (chatRoom.getUid() != null) {
                peerUid = chatRoom.getUid();
                FriendConfig.currentPeerUid = peerUid;
            }
            if (chatRoom.getMsgBeanList() != null) {
                messages.addAll(chatRoom.getMsgBeanList());
                msgCount = messages.size();
            }
            top = chatRoom.getTop();
        }
        Collections.sort(messages);
        adapter.notifyDataSetChanged();
        // This reads chatRoom without a null check, so the activity needs a "Chatroom" extra.
        adapter.friendStatus = chatRoom.isFriend() ? 2 : 0;
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        unreadCount = 0;
        tempCount = 0;
        // A "friend" extra, if present with a name, replaces the title and peer uid taken from the
        // room.
        Friend friend = (Friend) getIntent().getSerializableExtra("friend");
        if (friend != null && friend.getName() != null) {
            titleView.setText(friend.getName());
            peerUid = friend.getUid();
            FriendConfig.currentPeerUid = peerUid;
        }
        if (peerUid != null && FriendConfig.unreadMap.containsKey(peerUid) && FriendConfig.unreadMap.get(peerUid) != null) {
            Integer n = FriendConfig.unreadMap.get(peerUid);
            int unread = n != null ? n : 0;
            // The global unread totals are changed under the map's lock, and the total is clamped
            // at 0. For example, a total of 3 minus 5 unread becomes 0.
            synchronized (FriendConfig.unreadMap) {
                FriendConfig.unreadMap.put(peerUid, 0);
                FriendConfig.unreadTotal -= unread;
                if (FriendConfig.unreadTotal < 0) {
                    FriendConfig.unreadTotal = 0;
                }
                runOnUiThread(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        unreadBadge.setVisibility(FriendConfig.unreadTotal > 0 ? View.VISIBLE : View.GONE);
                        unreadBadge.setText(String.valueOf(FriendConfig.unreadTotal));
                    }
                });
            }
        }
        currentUser = new Friend();
        currentUser.setAvatar(UserPrefs.getAvatar(this));
        currentUser.setName(UserPrefs.getNickname(this));
        currentUser.setUid(UserPrefs.getUserId());
        // myUid is set only here, after the subscriptions in onCreate have not yet run, so topic
        // strings use the real uid.
        myUid = currentUser.getUid();
        loadUserInfo();
        // These references share the manager's collections, so changes there show up here.
        wordFilter = FriendConfig.getInstance().wordFilter;
        tipMap = FriendConfig.getInstance().tipMap;
        filters = FriendConfig.getInstance().filters;
    }

    private void loadUserInfo() {
        ApiCallback<ApiResponse<UserProfileData>> callback = new ApiCallback<ApiResponse<UserProfileData>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<UserProfileData> result) {
                UserProfileData data = result.getData();
                if (data == null) {
                    return;
                }
                if (destroyed) return;
                adapter.friendStatus = data.getFriendStatus();
                adapter.notifyDataSetChanged();
                if (data.getUserInfo() != null && !TextUtils.isEmpty(data.getUserInfo().getName())) {
                    // When the room had no nickname, this peer's cached room is given the fetched
                    // name.
                    if (TextUtils.isEmpty(chatRoom.getNickname())) {
                        for (int i = 0; i < FriendConfig.getInstance().chatRooms.size(); ++i) {
                            if (peerUid.equals(FriendConfig.getInstance().chatRooms.get(i).getUid())) {
                                FriendConfig.getInstance().chatRooms.get(i).setNickname(data.getUserInfo().getName());
                            }
                        }
                    }
                    chatRoom.setNickname(data.getUserInfo().getName());
                    chatRoom.setAvatar(data.getUserInfo().getAvatar());
                    titleView.setText(data.getUserInfo().getName());
                }
            }

            @Override
            public void onError(okhttp3.Call call, Exception error, int id) {
                if (destroyed) return;
                if (error instanceof SocketTimeoutException) {
                    Toast.makeText(ChatActivity.this, getResources().getString(R.string.kc), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(ChatActivity.this, getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
            }
        };
        UserInfoApi.fetchUserInfo(callback, peerUid);
        ProfileLoader.load(new ProfileLoader.ProfileCallback() {
            @Override
            public void onSuccess(ProfileInfo profile) {
                if (destroyed) return;
                if (!TextUtils.isEmpty(profile.getAvatar())) {
                    currentUser.setAvatar(profile.getAvatar());
                }
                if (!TextUtils.isEmpty(profile.getName())) {
                    currentUser.setName(profile.getName());
                }
                // Replay at most the three latest unread gifts from the peer
                int validCount = 0;
                for (int i = messages.size() - 1; i >= 0 && validCount < 3; --i) {
                    ChatMessage msg = messages.get(i);
                    if ("3".equals(msg.getMsgType()) && !msg.isRead() && !currentUser.getUid().equals(msg.getFromUid())) {
                        ++validCount;
                        GiftExtra extra = msg.getGiftExtraBean();
                        showGiftPanel(3);
                        giftPanel.avatar = currentUser.getAvatar();
                        playGiftAnimation(extra.getGiftName(), extra.getImage(), extra.getPopularValue());
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if (destroyed) return;
                Toast.makeText(ChatActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void hideKeyboard() {
        if (inputEdit == null || destroyed) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initViews();
        initData();
        subscribeMessages();
    }

    /**
     * Status is 2 (sending) only when connected and friendStatus is 2; otherwise it is 3 (failed)
     * at once and nothing is sent.
     */
    private void resendMessage(final ChatMessage message) {
        if (ConnectionManager.getInstance().isConnected() && adapter.friendStatus == 2) {
            message.setStatus(2);
        } else {
            message.setStatus(3);
        }
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        unreadCount = 0;
        pendingIndex.put(message.getMessageId(), messages.indexOf(message));
        tempCount = 0;
        String sendTopic;
        // Uses the same smaller-uid-first rule as subscribeSession, so the resent message goes to
        // the topic this screen listens on.
        if (parseUidNumber(myUid) > parseUidNumber(peerUid)) {
            sendTopic = "dg/friend/session/" + peerUid + "/" + "and/" + myUid;
        } else {
            sendTopic = "dg/friend/session/" + myUid + "/" + "and/" + peerUid;
        }
        if (adapter.friendStatus == 2) {
            // Mark the message as failed if no echo confirms it within 10 seconds
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) return;
                    String key = message.getMessageId();
                    if (key == null || !pendingIndex.containsKey(key)) return;
                    Integer idx = pendingIndex.get(key);
                    if (idx == null || idx >= messages.size()) return;
                    // A negative index is read as 0, and an index past the end skips the check.
                    ChatMessage msg = messages.get(idx >= 0 ? idx : 0);
                    if (msg.getStatus() != 1) {
                        msg.setStatus(3);
                        messages.set(idx >= 0 ? idx : 0, msg);
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 10000L);
            String json = buildMessageJson(message.getMsg(), message.getTime() + "");
            Message request = new Message(sendTopic, json.getBytes(), Message.QOS_AT_LEAST_ONCE, false);
            ConnectionManager.getInstance().send(request);
        }
    }

    /**
     * The timestamp prefers server time so that ordering and msgId match the server's clock, and
     * falls back to the device clock.
     */
    private void sendMessage() {
        String timeStr;
        if (ConnectionManager.getInstance().getServerTime() > 0L) {
            timeStr = ConnectionManager.getInstance().getServerTime() + "";
        } else {
            timeStr = System.currentTimeMillis() + "";
        }
        long time = Long.parseLong(timeStr);
        String content = inputEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // With no display name yet, the profile is fetched again and this send is dropped; the
        // typed text stays in the box.
        if (TextUtils.isEmpty(currentUser.getName())) {
            loadUserInfo();
            return;
        }
        if (wordFilter != null) {
            content = wordFilter.filter(content, SensitiveWordFilter.replaceMode, "*");
        }
        inputEdit.setText("");
        final ChatMessage message = new ChatMessage();
        message.setTime(time);
        message.setMsg(content);
        message.setOther(false);
        message.setTop(top);
        if (ConnectionManager.getInstance().isConnected() && adapter.friendStatus == 2) {
            message.setStatus(2);
        } else {
            message.setStatus(3);
        }
        message.setAvatar(currentUser.getAvatar());
        message.setNickname(currentUser.getName());
        message.setUid(myUid);
        message.setUid2(peerUid);
        if (peerUid != null && myUid != null) {
            // The msgId is myUid, peerUid and the timestamp joined together, the same form
            // buildMessageJson sends, so the echo can be matched in pendingIndex. Two sends in the
            // same millisecond would share an id.
            message.setMessageId(myUid + peerUid + timeStr);
        } else {
            message.setMessageId("");
        }
        messages.add(message);
        // The index is taken right after adding, so it points at the last slot.
        pendingIndex.put(message.getMessageId(), messages.indexOf(message));
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        unreadCount = 0;
        tempCount = 0;
        String sendTopic;
        int i = parseUidNumber(myUid);
        int j = parseUidNumber(peerUid);
        // Uses the same ordering as subscribeSession. The resulting topic is also matched against
        // each room's topic further down.
        if (i > j) {
            sendTopic = "dg/friend/session/" + peerUid + "/" + "and/" + myUid;
        } else {
            sendTopic = "dg/friend/session/" + myUid + "/" + "and/" + peerUid;
        }
        if (adapter.friendStatus == 2) {
            // Mark the message as failed if no echo confirms it within 10 seconds
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) return;
                    String key = message.getMessageId();
                    if (key == null || !pendingIndex.containsKey(key)) return;
                    Integer idx = pendingIndex.get(key);
                    if (idx == null || idx >= messages.size()) return;
                    ChatMessage msg = messages.get(idx >= 0 ? idx : 0);
                    if (msg.getStatus() != 1) {
                        msg.setStatus(3);
                        messages.set(idx >= 0 ? idx : 0, msg);
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 10000L);
            String json = buildMessageJson(content, timeStr);
            Message request = new Message(sendTopic, json.getBytes(), Message.QOS_AT_LEAST_ONCE, false);
            ConnectionManager.getInstance().send(request);
        }
        // The message is also added to the cached room with this topic so the chat list shows it,
        // and the method returns after the first match.
        List<ChatRoom> rooms = FriendConfig.getInstance().chatRooms;
        for (int k = 0; k < rooms.size(); ++k) {
            if (sendTopic.equals(rooms.get(k).getTopic())) {
                if (rooms.get(k).getMsgBeanList() != null) {
                    rooms.get(k).getMsgBeanList().add(message);
                } else {
                    List<ChatMessage> newList = new ArrayList<>();
                    newList.add(message);
                    rooms.get(k).setMsgBeanList(newList);
                }
                rooms.get(k).setMsg(message.getMsg());
                rooms.get(k).setTime(message.getTime());
                rooms.get(k).setUid(message.getUid());
                if (myUid.equals(message.getUid())) {
                    rooms.get(k).setUid(message.getUid2());
                }
                return;
            }
        }
    }

    /**
     * Reduces a uid to its digits and reads them as an int, for ordering the two uids in a session
     * topic. Null, no digits, or a value too large for an int all give 0; for example "u120a3"
     * becomes 1203.
     */
    private static int parseUidNumber(String uid) {
        if (uid == null) return 0;
        int result = 0;
        try {
            result = Integer.parseInt(uid.replaceAll("[^\\d]", ""));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * userType and msgType are always "1" here, so every payload built by this method is a plain
     * text message.
     */
    private String buildMessageJson(String text, String time) {
        ChatPayload payload = new ChatPayload();
        payload.setFromUid(myUid);
        payload.setToUid(peerUid);
        payload.setAvatar(currentUser.getAvatar());
        payload.setNickname(currentUser.getName());
        payload.setUserType("1");
        payload.setMsgText(text);
        payload.setTs(time);
        payload.setIsTop(top + "");
        payload.setMsgType("1");
        payload.setMsgId(myUid + peerUid + time);
        // If our own name equals the room nickname, the peer's name and avatar are taken from the
        // friend list instead of the room.
        if (currentUser.getName().equals(chatRoom.getNickname())) {
            List<Friend> friends = FriendConfig.getInstance().friends;
            Iterator iter = friends.iterator();
            while (iter.hasNext()) {
                Friend friend = (Friend) iter.next();
                if (peerUid.equals(friend.getUid())) {
                    payload.setToAvatar(friend.getAvatar());
                    payload.setToNickname(friend.getName());
                    break;
                }
            }
        } else {
            payload.setToAvatar(chatRoom.getAvatar());
            payload.setToNickname(chatRoom.getNickname());
        }
        return new Gson().toJson(payload);
    }

    @Override
    public void onBackPressed() {
        setExitAnimation(true, 2);
        super.onBackPressed();
    }

    /**
     * An existing fragment with this tag is reused, for example after recreation, instead of
     * adding a second one.
     */
    private void createGiftPanel(int mode) {
        String tag = GiftPanel.class.getName();
        giftPanel = (GiftPanel) findFragment(tag);
        if (giftPanel != null) return;
        giftPanel = GiftPanel.newInstance(mode, peerUid, chatRoom.getAvatar());
        // The mode field is set to 3 after creation, whatever mode was passed in.
        giftPanel.mode = 3;
        // Mode 3 is the incoming-gift display and is added without animation; other modes slide
        // in.
        if (mode == 3) {
            addFragment(giftPanel, R.id.e1, 0, 0, tag, true);
        } else {
            addFragment(giftPanel, R.id.e1, R.anim.m, R.anim.n, tag, true);
        }
    }

    private void showGiftPanel(int mode) {
        if (TextUtils.isEmpty(peerUid)) return;
        hideKeyboard();
        if (giftPanel == null) {
            createGiftPanel(mode);
        } else {
            giftPanel.mode = mode;
            if (mode == 3) {
                showFragment(giftPanel, 0, 0, true);
            } else {
                giftPanel.avatar = chatRoom.getAvatar();
                showFragment(giftPanel, R.anim.m, R.anim.n, true);
            }
        }
        // Tracking events fire only when the panel is opened for sending (mode other than 3), not
        // when an incoming gift is shown.
        if (mode != 3) {
            EventTracker.track(this, "diamond_cost_show", "从送礼面板");
            EventLogger.log(this, "pro_expend_show", "从送礼面板");
            EventTracker.track(this, "give_gift_show", "从私聊页面");
        }
    }

    private void playGiftAnimation(String giftName, String imageUrl, int popularValue) {
        if (giftPanel != null) {
            giftPanel.playAnimation(giftName, imageUrl, popularValue);
        }
    }

    @Override
    public final void onGiftDismiss() {
    }

    @Override
    public final void onGiftRefresh() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.em:
                ConnectionManager.getInstance().reconnect();
                return;
            case R.id.tc:
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                unreadCount = 0;
                tempCount = 0;
                unreadLayout.setVisibility(View.GONE);
                return;
            case R.id.a9u:
                String content = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, getResources().getString(R.string.chat_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                long currentTime;
                if (ConnectionManager.getInstance().getServerTime() > 0L) {
                    currentTime = ConnectionManager.getInstance().getServerTime();
                } else {
                    currentTime = System.currentTimeMillis();
                }
                // While a chat ban is active, show how long it still lasts instead of sending
                long remaining = FriendConfig.banEndTime - currentTime;
                if (remaining <= 0L) {
                    DialogHelper.runAfterCheck(this, new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            sendMessage();
                        }
                    });
                    return;
                }
                // A ban with no reason text shows no dialog and sends nothing.
                if (TextUtils.isEmpty(FriendConfig.banReason)) return;
                String timeStr;
                // Over an hour shows whole hours plus the minute field, for example 5,400,000 ms
                // gives "1小时30分钟". The minute field is formatted as a Date in the local zone, so
                // it assumes a zone offset in whole hours.
                if (remaining > 3600000L) {
                    String hours = (remaining / 3600000L) + "小时";
                    String minutes = new SimpleDateFormat("m分钟", getResources().getConfiguration().locale)
                            .format(new Date(FriendConfig.banEndTime - currentTime));
                    timeStr = hours + minutes;
                } else if (remaining > 60000L) {
                    timeStr = new SimpleDateFormat("m分钟", getResources().getConfiguration().locale)
                            .format(new Date(FriendConfig.banEndTime - currentTime));
                } else {
                    timeStr = "1分钟";
                }
                DialogUtil.show(this, 4, FriendConfig.banReason + "\n" + timeStr + "后自动解除");
                return;
            case R.id.j_:
                hideKeyboard();
                onBackPressed();
                return;
            case R.id.pk:
                showGiftPanel(2);
                return;
        }
    }
}
