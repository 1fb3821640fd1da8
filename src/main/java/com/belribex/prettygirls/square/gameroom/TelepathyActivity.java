/*
 * Runs one room of a guessing game over a publish/subscribe connection. It subscribes to topics
 * built from the room id and publishes player actions to topics that also carry the current game
 * and round ids. handleMessage dispatches progress messages by msgType, keeps the roster, and
 * moves the screen through showPhase: 1 waiting room, 2 subject choice, 3 guessing, 4 result.
 * Membership events seen before the room detail wait in pendingPeople. After a resubscription, or
 * when the room was opened by id alone, a recovery snapshot is requested, and round messages
 * arriving meanwhile are buffered for restoreFromSnapshot to merge.
 */
package com.belribex.prettygirls.square.gameroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.belribex.im.message.ImMessage;
import com.belribex.wmq.Message;
import com.belribex.commons.app.ActivityHelper;
import com.belribex.commons.widget.drawable.FrameAnimationDrawable;
import com.belribex.commons.widget.drawable.loader.ResourceFrameLoader;
import com.belribex.prettygirls.LoadingAnimator;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.dialog.DialogUtil;
import com.belribex.prettygirls.dialog.ExitDialog;
import com.belribex.prettygirls.model.DressupItem;
import com.belribex.prettygirls.model.RankData;
import com.belribex.prettygirls.connection.ConnectionManager;
import com.belribex.prettygirls.replay.ReplayManager;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.RankFactory;
import com.belribex.prettygirls.util.EventRecorder;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.util.PrefsUtil;
import com.belribex.prettygirls.util.SpaceItemDecoration;
import com.belribex.prettygirls.square.adapter.OptionAdapter;
import com.belribex.prettygirls.square.dialog.AnswerDialog;
import com.belribex.prettygirls.square.dialog.FriendDialog;
import com.belribex.prettygirls.square.dialog.SubjectDialog;
import com.belribex.prettygirls.square.dialog.SubjectSelectDialog;
import com.belribex.prettygirls.square.dialog.WaitingDialog;
import com.belribex.prettygirls.square.model.AgainGameEvent;
import com.belribex.prettygirls.square.model.ChatMessage;
import com.belribex.prettygirls.square.model.FriendApplyData;
import com.belribex.prettygirls.square.model.NoticeMessage;
import com.belribex.prettygirls.square.model.OptionInfo;
import com.belribex.prettygirls.square.model.OptionItem;
import com.belribex.prettygirls.square.model.PublishInfo;
import com.belribex.prettygirls.square.model.PublishResult;
import com.belribex.prettygirls.square.model.RankEntry;
import com.belribex.prettygirls.square.model.ReadyChangeInfo;
import com.belribex.prettygirls.square.model.RoomBrief;
import com.belribex.prettygirls.square.model.RoomDetail;
import com.belribex.prettygirls.square.model.RoomMember;
import com.belribex.prettygirls.square.model.SelectSubjectRequest;
import com.belribex.prettygirls.square.model.SubjectInfo;
import com.belribex.prettygirls.square.model.SubjectItem;
import com.belribex.prettygirls.square.model.TipItem;
import com.belribex.prettygirls.square.model.AnswerRequest;
import com.belribex.prettygirls.square.model.FriendInfo;
import com.belribex.prettygirls.square.recovery.entity.DressupEntry;
import com.belribex.prettygirls.square.recovery.entity.RoomMemberData;
import com.belribex.prettygirls.square.recovery.entity.ExitRequest;
import com.belribex.prettygirls.square.recovery.entity.RoomSnapshot;
import com.belribex.prettygirls.square.gameroom.replay.ReplayResult;
import com.belribex.prettygirls.square.gameroom.panel.DressupRenderer;
import com.belribex.prettygirls.square.gameroom.panel.ScorePanel;
import com.belribex.prettygirls.square.gameroom.entity.ConnectionEvent;
import com.belribex.prettygirls.square.gameroom.entity.DeleteMemberEvent;
import com.belribex.prettygirls.square.gameroom.entity.DressupIdInfo;
import com.belribex.prettygirls.square.gameroom.entity.DressupSubmit;
import com.belribex.prettygirls.square.gameroom.entity.MatchRoomData;
import com.belribex.prettygirls.square.gameroom.entity.MemberExitEvent;
import com.belribex.prettygirls.square.gameroom.entity.MemberReadyInfo;
import com.belribex.prettygirls.square.gameroom.entity.ReadyInfo;
import com.belribex.prettygirls.square.gameroom.entity.RoomMemberInfo;
import com.belribex.prettygirls.square.gameroom.entity.RoomSettingEvent;
import com.belribex.prettygirls.square.gameroom.entity.UserCheckInfo;
import com.belribex.prettygirls.widget.CustomToast;
import com.belribex.prettygirls.widget.LDImageView;
import com.belribex.prettygirls.widget.RoundFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TelepathyActivity extends BaseActivity implements View.OnClickListener,
        ActivityHelper.Listener {

    /**
     * Set in onCreate and set back to null in onDestroy, so other code can reach the live room
     * screen but must check it for null first.
     */
    public static TelepathyActivity instance;

    private ImageView ivBack;
    private TextView tvStatus;
    private TextView tvTip;
    private TextView tvCountdown;
    private ImageView ivCountdownBg;
    private ConstraintLayout layoutSubject;
    private ImageView ivDressupAvatar;
    private TextView tvSubjectName;
    private ImageView ivPublish;
    private LDImageView ivDressup;
    private ImageView ivDressupBg;
    private TextView tvStartHint;
    private RoundFrameLayout layoutPublishHint;
    private TextView tvClose;
    private RecyclerView rvOptions;
    /**
     * The progress, session, exit and detail topics are fixed for the room and are built once in
     * parseIntent. The answer, subject selection, quit and again topics are rebuilt at send time
     * because they embed gameId and roundId, which change between rounds.
     */
    private String progressTopic;
    private String sessionTopic;
    private String userInfoTopic;
    private String friendApplyTopic;
    private String exitTopic;
    private String detailTopic;
    private String selectSubjectTopic;
    private String answerTopic;
    private String quitTopic;
    private String againTopic;
    /**
     * Non-null only when the screen was started through startByRoomInfo. It decides whether
     * registerTopics asks for the room detail, and whether the first progress subscription sends a
     * ready message instead of a recovery request.
     */
    private RoomBrief roomInfo;
    public String privateType;
    public String roomId;
    /**
     * Null until a requested room_detail reply or a snapshot fills it. The membership cases in
     * handleMessage take different paths depending on whether it is set yet.
     */
    public RoomDetail roomDetail;
    /**
     * Both ids come from subject, option or publish-result messages and from snapshots. Every
     * per-round topic reads them at send time.
     */
    private String gameId;
    private String roundId;
    /**
     * Set when the local player picks a subject, or from a snapshot. showPhase passes it to the
     * chat fragment as the round title in phase 3.
     */
    private String telepathyTitle;
    /**
     * Captured once at construction. Later code compares against this value, while some topics
     * read UserPrefs again at send time.
     */
    private String userId = UserPrefs.getUserId();
    /**
     * Scores received in the current round. receive_user_score appends to it, skip_publish_result
     * clears it, and updateTipText counts its wrong answers.
     */
    private List<RoomMember> scoreList = new ArrayList<>();
    /**
     * The roster read in phase 2 to find the selector's avatar and name. It is filled from
     * roomDetail.getPeopleList() on room_detail and on restore, and it must be set before phase 2
     * runs for a guesser.
     */
    private List<RoomMemberInfo> peopleList;
    private SubjectInfo subjectInfo;
    private OptionInfo optionInfo;
    private PublishInfo publishInfo;
    /**
     * Member data from a snapshot. The delayed task in ensurePeopleFragmentPlaceholder hands it to
     * the people fragment once and then sets it to null, so it is not added twice.
     */
    private List<RoomMemberData> peopleInfoList;
    private ScorePanel peopleBoard;
    /**
     * True from start_game or a restored snapshot until game_one_person or a rank result. It
     * decides whether back asks for confirmation, whether exitRoom sends quit or exit, and whether
     * a disconnect ends the screen.
     */
    private boolean gameStarted = false;
    /**
     * Frame animations built lazily on first use and then reused for every later countdown or
     * publish button.
     */
    private FrameAnimationDrawable greyDrawable;
    private FrameAnimationDrawable blurDrawable;
    private List<RankData.RankItem> dressupImages;
    private SubjectSelectDialog subjectSelectDialog;
    private SubjectDialog subjectDialog;
    private AnswerDialog answerDialog;
    private FriendDialog friendDialog;
    /**
     * Background color for the dressup area in phase 3, read once from resources in initViews.
     */
    private int highlightColor;
    /**
     * Main-thread handler for the delayed tasks: publish button reveal, restored dressup render,
     * fragment fills and chat reset.
     */
    private Handler handler = new Handler();
    /**
     * After each onStatusChanged call this holds visible || animate from that call.
     */
    private boolean keyboardShown = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when a recovery snapshot is requested and cleared by restoreFromSnapshot. While it is
     * set, get_subject, receive_options and receive_publish_answer are buffered instead of shown.
     */
    private boolean subjectPending = false;
    private OptionAdapter optionAdapter;
    /**
     * Fragments are looked up by class-name tag before they are created, so an existing instance
     * is reused.
     */
    private GameFragment gameRoomFragment;
    private PeopleFragment peopleFragment;
    private ChatFragment telepathyFragment;
    private List<ChatMessage> chatMessages = new ArrayList<>();
    /**
     * The three durations are seconds parsed from message strings and multiplied by 1000 for
     * timers and delays.
     */
    private long hiddenOptionSeconds;
    private long playTimeSeconds;
    private long thinkTimeSeconds;
    /**
     * While subjectPending is set, this keeps the type of the last buffered message, and that type
     * replaces the snapshot's own msgType. The buffered payloads are merged later in arrival
     * order, so later ones overwrite fields set by earlier ones.
     */
    private String pendingMsgType;
    private List<Object> pendingMessages = new ArrayList<>();
    /**
     * True while the grey countdown animation runs. It stops each timer tick from restarting the
     * animation, and hideImage clears it.
     */
    private boolean dressupShown = false;
    private ExitDialog confirmDialog;
    /**
     * Dressup entries from a phase-3 snapshot. showPhase renders the selector's entry and then
     * clears the list, so a later phase 3 does not render it again.
     */
    private List<DressupEntry> dressupList;
    private List<RankEntry> rankList;
    private WaitingDialog waitingDialog;
    private ExitDialog quitDialog;
    /**
     * Auto-start settings from the room detail. They default to 6 and 5 when missing or not
     * numeric and are then passed to the score panel.
     */
    private String isAuto;
    private int autoStartNum;
    private int startGameNum;
    private int autoStartWaitTime;
    /**
     * Limits the ready message to one per screen. The first progress subscription sends it, and
     * every later one requests recovery instead.
     */
    private boolean readySent = false;
    /**
     * Holds joins (RoomMemberInfo) and leaves (MemberExitEvent, DeleteMemberEvent) that arrive
     * before roomDetail exists. A leave removes a buffered join for the same uid, and a join is
     * dropped if a leave for that uid is already buffered. Whatever is left is applied when
     * room_detail arrives.
     */
    private List<Object> pendingPeople = new ArrayList<>();
    /**
     * Tip strings for phase 3. They are copied from receive_options or from a snapshot and passed
     * to the chat fragment.
     */
    private List<String> dressupTips = new ArrayList<>();
    /**
     * Set just before each room detail request. A room_detail message is applied only while this
     * is set, and any room_detail message clears it.
     */
    private boolean roomDetailPending = false;

    ConnectionManager.TopicListener topicListener = new ConnectionManager.TopicListener() {
        // Reacts to subscription confirmations. For a screen started with a room brief, the first
        // confirmation of the progress topic sends a ready message and returns, skipping the rest
        // of the array. Any other confirmation shows loading, starts buffering, and asks for a
        // recovery snapshot of the room.
        @Override
        public final void onTopics(String[] topics) {
            if (topics == null) return;
            for (String t : topics) {
                if (progressTopic.equals(t)) {
                    if (roomInfo != null && !readySent) {
                        readySent = true;
                        Message request = new Message();
                        // The ready topic reads the user id from UserPrefs at send time, unlike
                        // the userId field used elsewhere.
                        request.topic = "dg/telepathy/" + roomId + "/ready/" + UserPrefs.getUserId();
                        request.setQos(Message.QOS_AT_LEAST_ONCE);
                        request.retained = false;
                        ReadyInfo content = new ReadyInfo();
                        content.setReadyType(1);
                        content.setPostype(roomInfo.getPostype());
                        request.payload = new Gson().toJson(content).getBytes();
                        ConnectionManager.getInstance().send(request);
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(true);
                        }
                    });
                    // The buffer is reset before the request, so only round messages that arrive
                    // after it are merged into the snapshot.
                    subjectPending = true;
                    pendingMsgType = null;
                    pendingMessages.clear();
                    Message request = new Message();
                    request.setQos(Message.QOS_AT_LEAST_ONCE);
                    request.retained = false;
                    request.topic = "dg/room/get/recover/" + UserPrefs.getUserId();
                    request.payload = "{\"getBase\": \"0\"}".getBytes();
                    ConnectionManager.getInstance().send(request);
                }
            }
        }
    };

    ConnectionManager.MessageListener messageListener = new ConnectionManager.MessageListener() {
        // Selects the topics that reach onMessage: the room's progress and chat topics, the user's
        // info and friend-apply inboxes, and the notice inbox. The notice inbox name is rebuilt
        // from UserPrefs on each call. Empty or null topics never match.
        @Override
        public final boolean matches(String topic) {
            if (TextUtils.isEmpty(topic)) return false;
            return topic.equals(progressTopic)
                    || topic.equals(sessionTopic)
                    || topic.equals(userInfoTopic)
                    || topic.equals(friendApplyTopic)
                    || topic.equals("dg/user/inbox/" + UserPrefs.getUserId() + "/notice/msg");
        }

        // The body is decoded with the platform default charset. Handling is posted to the UI
        // thread because every branch touches views or fields shared with the phase logic. The
        // branches test topics in the same order as matches.
        @Override
        public final void onMessage(final String topic, final byte[] body) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    String data = new String(body);
                    if (topic.equals(progressTopic)) {
                        NoticeMessage<String> message;
                        try {
                            // Each of code, msg, msgType and data must be present, because the
                            // JSONObject getters throw on a missing key. A non-string data value
                            // comes back as its JSON text, which the parsers in handleMessage then
                            // read.
                            message = new NoticeMessage<>();
                            JSONObject obj = new JSONObject(data);
                            message.setCode(obj.getInt("code"));
                            message.setMsg(obj.getString("msg"));
                            message.setMsgType(obj.getString("msgType"));
                            message.setData(obj.getString("data"));
                        } catch (JSONException e) {
                            // throw IllegalArgumentException instead of JSONException
                            throw new IllegalArgumentException("Illegal JSON: " + data + "\nMessage: "
                                    + e.getMessage());
                        }
                        // success
                        if (message.getCode() == 0 && message.getMsgType() != null) {
                            handleMessage(message);
                        }
                    } else if (topic.equals(sessionTopic)) {
                        handleChatMessage(data);
                    } else if (topic.equals(userInfoTopic)) {
                        handleUserInfoMessage(data);
                    } else if (topic.equals(friendApplyTopic)) {
                        handleFriendApply(data);
                    } else if (topic.equals("dg/user/inbox/" + UserPrefs.getUserId() + "/notice/msg")) {
                        handleNoticeMessage(data);
                    }
                }
            });
        }
    };

    private ConnectionManager.ConnectionListener connectionListener
            = new ConnectionManager.ConnectionListener() {
        // A successful reconnect dismisses both the countdown dialog and the leave-or-wait dialog.
        @Override
        public final void onConnected(final ImMessage message) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    hideWaitingDialog();
                    if (quitDialog != null) quitDialog.dismiss();
                }
            });
        }

        // Maps the reconnect counter to dialogs, with seconds = count - 1. Counts 2 to 4 show 1 to
        // 3 as the waiting dialog's title. Count 5 (seconds 4) replaces that dialog with the leave
        // confirmation. A count of 1, or of 6 or more, changes nothing.
        @Override
        public final void onCountdown(final ImMessage message) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    int seconds = message.count - 1;
                    if (seconds > 0 && seconds < 5) {
                        if (seconds < 4) {
                            showWaitingDialog(String.valueOf(seconds), "3");
                        }
                        if (seconds == 4) {
                            hideWaitingDialog();
                            showLeaveConfirmDialog();
                        }
                    }
                }
            });
        }

        // Before a game starts, a lost connection ends the screen with result 30001. During a
        // game, only the local player is marked offline with "1", the same flag that
        // gaming_user_disconnect uses.
        @Override
        public final void onDisconnected() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (!gameStarted) {
                        exitWithResult();
                        return;
                    }
                    if (peopleFragment != null) peopleFragment.setConnectionState(userId, "1");
                }
            });
        }
    };

    /**
     * Both starters use request code 10001, so the caller receives this screen's result, such as
     * 30001 after a disconnect before the game.
     */
    public static void startByRoomId(Activity activity, String roomId) {
        Intent intent = new Intent(activity, TelepathyActivity.class);
        intent.putExtra("roomId", roomId);
        activity.startActivityForResult(intent, 10001);
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    /**
     * Starting with a brief also makes registerTopics request the room detail and makes the first
     * progress subscription send a ready message.
     */
    public static void startByRoomInfo(Activity activity, RoomBrief roomInfo) {
        Intent intent = new Intent(activity, TelepathyActivity.class);
        intent.putExtra("roomInfo", roomInfo);
        activity.startActivityForResult(intent, 10001);
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    @Override
    public void onCreate(Bundle saved) {
        // parseIntent must run before registerTopics because it builds the topic strings that get
        // subscribed. initViews must run before bindClicks because it finds the views that get
        // listeners.
        super.onCreate(saved);
        setContentView(R.layout.av);
        instance = this;
        parseIntent();
        initViews();
        bindClicks();
        registerTopics();
    }

    @Override
    public void onDestroy() {
        // Listeners are removed here, but topics are unsubscribed only through exitRoom. The timer
        // is cancelled so its ticks stop touching views after destroy.
        super.onDestroy();
        instance = null;
        readySent = false;
        ConnectionManager.getInstance().removeTopicListener(topicListener);
        ConnectionManager.getInstance().removeMessageListener(messageListener);
        ConnectionManager.getInstance().removeConnectionListener(connectionListener);
        hideImage(ivCountdownBg);
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The chat fragment's pause is forwarded whenever the fragment exists, but its resume only
        // when it is shown.
        if (telepathyFragment != null) telepathyFragment.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFragmentShown(telepathyFragment)) telepathyFragment.onResume();
    }

    private void parseIntent() {
        // When both extras are present, the brief's room id wins. privateType is known only from a
        // brief until a room_setting or a snapshot sets it.
        roomInfo = (RoomBrief) getIntent().getParcelableExtra("roomInfo");
        roomId = getIntent().getStringExtra("roomId");
        if (roomInfo != null) {
            roomId = roomInfo.getRoomId();
            privateType = roomInfo.getPrivateType();
        }
        // The room topics use the userId field captured at construction, while the two inbox
        // topics read UserPrefs again. All uid comparisons in the handlers use the field.
        progressTopic = "dg/telepathy/" + roomId + "/progress";
        exitTopic = "dg/telepathy/" + roomId + "/exit/" + userId; // 主动退出
        detailTopic = "dg/telepathy/" + roomId + "/detail/" + userId;
        sessionTopic = "dg/telepathy/" + roomId + "/session";  // 聊天
        userInfoTopic = "dg/user/inbox/" + UserPrefs.getUserId() + "/user/info";
        friendApplyTopic = "dg/user/inbox/" + UserPrefs.getUserId() + "/friend/apply";
    }

    protected void initViews() {
        ivBack = (ImageView) findViewById(R.id.j_);
        tvStatus = (TextView) findViewById(R.id.a_y);
        tvTip = (TextView) findViewById(R.id.aa0);
        tvCountdown = (TextView) findViewById(R.id.a4v);
        ivCountdownBg = (ImageView) findViewById(R.id.kh);
        layoutSubject = (ConstraintLayout) findViewById(R.id.sg);
        ivDressupAvatar = (ImageView) findViewById(R.id.lq);
        tvSubjectName = (TextView) findViewById(R.id.a5u);
        ivPublish = (ImageView) findViewById(R.id.j4);
        ivDressup = (LDImageView) findViewById(R.id.li);
        ivDressupBg = (ImageView) findViewById(R.id.jc);
        tvStartHint = (TextView) findViewById(R.id.a4t);
        layoutPublishHint = (RoundFrameLayout) findViewById(R.id.ub);
        tvClose = (TextView) findViewById(R.id.a3h);
        // Backgrounds are built in code: an oval for the countdown and a rounded shape for the
        // subject panel.
        ShapeBuilder countdownBuilder = ShapeBuilder.builder().solid(-1).stroke(this, 2.0F, -13601);
        countdownBuilder.shape = GradientDrawable.OVAL;
        countdownBuilder.applyTo(tvCountdown);
        ShapeBuilder.builder().solid(-1).stroke(this, 2.0F, -13088).radius(this, 38.0F).applyTo(layoutSubject);
        initOptionList();
        // Any action on the score panel resets the game fragment if it exists.
        peopleBoard = new ScorePanel(this, new ScorePanel.Listener() {
            @Override
            public final void onAction() {
                if (gameRoomFragment != null) gameRoomFragment.reset();
            }
        });
        highlightColor = getResources().getColor(R.color.by);
    }

    private void initOptionList() {
        rvOptions = (RecyclerView) findViewById(R.id.yp);
        optionAdapter = new OptionAdapter(this);
        // A click records an event, marks the option selected, and publishes the answer for the
        // current round. The adapter supplies optionInfo, so the answer names the selector and the
        // telepathy id of the bound options.
        optionAdapter.listener = new OptionAdapter.Listener() {
            @Override
            public final void onOptionClick(int position, OptionItem option, OptionInfo optionInfo) {
                EventRecorder.getInstance().record(TelepathyActivity.this, 11);
                optionAdapter.markSelected(position);
                AnswerRequest params = new AnswerRequest();
                params.setOptionId(option.getOptionId());
                params.setSelectSubjectUid(optionInfo.getSelectUid());
                params.setTelepathyId(optionInfo.getTelepathyId());
                // The answer topic is rebuilt on each click from the roomId, gameId and roundId
                // current at that moment.
                answerTopic = "dg/telepathy/" + roomId + "/" + gameId + "/" + roundId + "/answer/" + userId; // 答题
                ConnectionManager.getInstance().send(buildRequestWithBody(answerTopic, new Gson().toJson(params)));
            }
        };
        // Options are laid out two per row. Item animations are off, so markSelected redraws
        // without change animations. Each item gets 7dp of spacing on every side.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvOptions.setLayoutManager(layoutManager);
        rvOptions.setItemAnimator(null);
        rvOptions.setAdapter(optionAdapter);
        int padding = DensityUtil.dp2px(this, 7.0F);
        rvOptions.addItemDecoration(new SpaceItemDecoration(padding, padding, padding, padding, 0, 0, 0, 0));
    }

    /**
     * phase picks the stage, and role says whether the local player chose the subject (1) or
     * guesses (2); phase 1 passes 0. Each call first hides all stage views, dialogs and overlays
     * and then shows only what the stage needs, so every stage starts from the same blank screen.
     * Phase values outside 1 to 4 leave everything hidden.
     */
    private void showPhase(int phase, int role) {
        showGameRoomFragment();
        dismissSubjectDialog();
        dismissPublishDialog();
        dismissAnswerDialog();
        dismissFriendDialog();

        // The publish button's drawable is cleared and its animation stopped as well as hidden, so
        // a later showRingImage starts from nothing.
        peopleBoard.setShown(false);
        toggleTelepathyFragment(false, true);
        togglePeopleFragment(false);
        tvCountdown.setVisibility(View.GONE);
        tvTip.setVisibility(View.GONE);
        tvStartHint.setVisibility(View.GONE);
        layoutSubject.setVisibility(View.GONE);
        ivPublish.setVisibility(View.GONE);
        ivPublish.setImageDrawable(null);
        LoadingAnimator.stopAnimation(ivPublish);
        ivDressup.setAnimateEnabled(true);
        ivDressup.setVisibility(View.GONE);
        ivDressupBg.setVisibility(View.GONE);
        layoutPublishHint.setVisibility(View.GONE);
        switch (phase) {
            case 1:
                // 准备阶段
                peopleBoard.setShown(true);
                return;
            case 2:
                // 选题阶段
                gameId = subjectInfo.getGameId();
                roundId = subjectInfo.getRoundId();
                // The previous timer is cancelled and the grey animation cleared, so two timers
                // never write the countdown text.
                if (countDownTimer != null) {
                    hideImage(ivCountdownBg);
                    countDownTimer.cancel();
                }
                // The extra 100 ms lets integer division show the full time at the first tick.
                // With a 30-second think time the timer starts at 30100 ms and shows 30, then 29,
                // and so on.
                countDownTimer = new CountDownTimer(thinkTimeSeconds * 1000L + 100L, 1000L) {
                    @Override
                    public final void onTick(long millisUntilFinished) {
                        tvCountdown.setText(String.format(getResources().getString(R.string.qb), String.valueOf(millisUntilFinished / 1000L)));
                        // From 5 seconds left the grey animation starts once; dressupShown keeps
                        // later ticks from restarting it.
                        if (millisUntilFinished <= 5000L && !dressupShown) {
                            showGreyImage(ivCountdownBg);
                        }
                    }

                    @Override
                    public final void onFinish() {
                        hideImage(ivCountdownBg);
                    }
                };
                countDownTimer.start();
                tvCountdown.setVisibility(View.VISIBLE);
                togglePeopleFragment(true);
                tvStatus.setText(getResources().getString(R.string.qe));
                // The selector gets the subject dialog. Every other player sees the selector's
                // avatar and name, looked up by uid in peopleList, and sees nothing there if that
                // uid is not in the roster.
                switch (role) {
                    case 1:
                        showSubjectDialog();
                        return;
                    case 2:
                        for (RoomMemberInfo people : peopleList) {
                            if (people != null && people.getUid().equals(subjectInfo.getSelectUid())) {
                                layoutSubject.setVisibility(View.VISIBLE);
                                Glide.with(PrettyGirlsApplication.instance)
                                        .load(people.getAvatar())
                                        .asBitmap()
                                        .placeholder(R.drawable.aa7)
                                        .into(ivDressupAvatar);
                                tvSubjectName.setText(people.getUserName());
                                return;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 3:
                // 心灵感应阶段
                gameId = optionInfo.getGameId();
                roundId = optionInfo.getRoundId();
                if (countDownTimer != null) {
                    hideImage(ivCountdownBg);
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(playTimeSeconds * 1000L + 100L, 1000L) {
                    @Override
                    public final void onTick(long millisUntilFinished) {
                        tvCountdown.setText(String.format(getResources().getString(R.string.qb), String.valueOf(millisUntilFinished / 1000L)));
                        if (millisUntilFinished < 5000L && !dressupShown) {
                            showGreyImage(ivCountdownBg);
                        }
                    }

                    @Override
                    public final void onFinish() {
                        hideImage(ivCountdownBg);
                    }
                };
                countDownTimer.start();
                tvCountdown.setVisibility(View.VISIBLE);
                togglePeopleFragment(true);
                tvStatus.setText(getResources().getString(R.string.q4));
                // At the start of a round scoreList is usually empty, so wrongNum is 0 and the
                // first tip shows unless the roster is empty.
                updateTipText();
                // The selector gets the start hint and the chat fragment. Guessers get the options
                // bound at once, and the publish button with its ring animation appears after
                // hiddenOptionSeconds; a value of 10 posts it with a 10000 ms delay.
                switch (role) {
                    case 1:
                        tvStartHint.setVisibility(View.VISIBLE);
                        toggleTelepathyFragment(true, true);
                        break;
                    case 2:
                        optionAdapter.bind(optionInfo);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                EventRecorder.getInstance().record(TelepathyActivity.this, 0);
                                ivPublish.setVisibility(View.VISIBLE);
                                showRingImage(ivPublish);
                            }
                        }, hiddenOptionSeconds * 1000L);
                        break;
                    default:
                        break;
                }
                // Both roles see the dressup view on the highlight background. If the chat
                // fragment exists, it gets the play time, the title and the tips.
                ivDressup.setVisibility(View.VISIBLE);
                ivDressupBg.setVisibility(View.VISIBLE);
                ivDressupBg.setBackgroundColor(highlightColor);
                if (telepathyFragment != null) {
                    telepathyFragment.startTimer(playTimeSeconds);
                    telepathyFragment.open(telepathyTitle, 0);
                    telepathyFragment.init(dressupTips, -1);
                }
                // dressupList is set only by a phase-3 restore. The selector's entry is rendered
                // 400 ms later with animation off, and the list is then cleared. Once the list is
                // non-empty, the method returns whether or not a match is found.
                if (dressupList != null && dressupList.size() > 0) {
                    for (final DressupEntry dressup : dressupList) {
                        if (optionInfo != null && optionInfo.getSelectUid().equals(dressup.getUid())) {
                            // 造型效果
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    if (telepathyFragment != null) {
                                        telepathyFragment.showDressup(dressup.getDressupId());
                                        telepathyFragment.open(telepathyTitle, 0);
                                    }
                                    ivDressup.setAnimateEnabled(false);
                                    DressupRenderer.render(ivDressup, ivDressupBg, dressupImages,
                                            dressup.getDressupId(), screenWidth, screenHeight);
                                    dressupList.clear();
                                }
                            }, 400L);
                            return;
                        }
                    }
                    return;
                }
                break;
            case 4:
                // 结果公布
                togglePeopleFragment(true);
                switch (role) {
                    case 1:
                        showAnswerDialog(publishInfo);
                        return;
                    case 2:
                        showPublishDialog(publishInfo);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Any running animation on the view is stopped before the shared ring animation is attached
     * and started.
     */
    private void showRingImage(ImageView ivImg) {
        LoadingAnimator.stopAnimation(ivImg);
        ivImg.setVisibility(View.VISIBLE);
        if (blurDrawable == null) {
            blurDrawable = new FrameAnimationDrawable(new ResourceFrameLoader(this, R.drawable.cf));
        }
        ivImg.setImageDrawable(blurDrawable);
        LoadingAnimator.startAnimation(ivImg);
    }

    /**
     * Same pattern with the grey animation. It also sets dressupShown, so the countdown ticks
     * start it only once.
     */
    private void showGreyImage(ImageView ivImg) {
        LoadingAnimator.stopAnimation(ivImg);
        ivImg.setVisibility(View.VISIBLE);
        if (greyDrawable == null) {
            greyDrawable = new FrameAnimationDrawable(new ResourceFrameLoader(this, R.drawable.b2));
        }
        ivImg.setImageDrawable(greyDrawable);
        LoadingAnimator.startAnimation(ivImg);
        dressupShown = true;
    }

    /**
     * Stops and hides the animation and clears dressupShown, which lets the next timer start it
     * again.
     */
    private void hideImage(ImageView ivImg) {
        LoadingAnimator.stopAnimation(ivImg);
        ivImg.setVisibility(View.GONE);
        dressupShown = false;
    }

    /**
     * The dialog is built once and reused. Confirming publishes an again request for the current
     * game. Cancelling opens the friend dialog with each rank entry that has the local uid, or
     * with null when there are no ranks; if ranks exist but none matches, no friend dialog opens.
     */
    private void ensureExitDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ExitDialog(this, getResources().getString(R.string.gt),
                    getResources().getString(R.string.gr),
                    getResources().getString(R.string.gs));
            confirmDialog.setCancelable(false);
            confirmDialog.listener = new ExitDialog.Listener() {
                @Override
                public final void onConfirm() {
                    againTopic = "dg/telepathy/" + roomId + "/" + gameId + "/" + "again" + "/" + userId;  // 再来一局
                    ConnectionManager.getInstance().send(buildRequest(againTopic));
                }

                @Override
                public final void onCancel() {
                    if (rankList != null && rankList.size() != 0) {
                        for (RankEntry rank : rankList) {
                            if (rank != null && userId.equals(rank.getUid())) {
                                showFriendDialog(rank);
                            }
                        }
                        return;
                    }
                    showFriendDialog(null);
                }
            };
        }
        confirmDialog.show();
    }

    /**
     * Built once together with its listener. Refresh publishes a subject request for the current
     * round, and a reply whose change count is below 3 only refreshes this dialog's list in
     * handleMessage. Selecting publishes the chosen telepathy id and keeps the subject title for
     * phase 3.
     */
    private void showSubjectDialog() {
        if (subjectDialog == null) {
            subjectDialog = new SubjectDialog(this);
            subjectDialog.listener = new SubjectDialog.Listener() {
                @Override
                public final void onRefresh() {
                    // 换一批
                    String topic = "dg/telepathy/" + roomId + "/" + gameId + "/" + roundId + "/subject/" + userId;
                    ConnectionManager.getInstance().send(buildRequest(topic));
                }

                @Override
                public final void onSubjectSelected(SubjectItem subjectItem) {
                    EventRecorder.getInstance().record(TelepathyActivity.this, 2);
                    selectSubjectTopic = "dg/telepathy/" + roomId + "/" + gameId + "/" + roundId + "/select/subject/" + userId; // 选题
                    SelectSubjectRequest params = new SelectSubjectRequest();
                    params.setTelepathyId(subjectItem.getTelepathyId());
                    ConnectionManager.getInstance().send(buildRequestWithBody(selectSubjectTopic, new Gson().toJson(params)));
                    telepathyTitle = subjectItem.getTitle();
                }
            };
        }
        subjectDialog.show();
        // Each show reloads the subjects, the change count and the think time from the current
        // subjectInfo.
        subjectDialog.setSubjects(subjectInfo.getSubjectList(), subjectInfo.getChangeNum());
        subjectDialog.setThinkTime(thinkTimeSeconds);
    }

    private void dismissSubjectDialog() {
        if (subjectDialog == null) return;
        subjectDialog.dismiss();
    }

    /**
     * Shown in phase 4 to players who did not choose the subject. The dialog is kept and rebound
     * to each new result.
     */
    private void showPublishDialog(PublishInfo publishInfo) {
        if (subjectSelectDialog == null) {
            subjectSelectDialog = new SubjectSelectDialog(this);
        }
        subjectSelectDialog.show();
        subjectSelectDialog.bind(publishInfo);
    }

    private void dismissPublishDialog() {
        if (subjectSelectDialog == null) return;
        subjectSelectDialog.dismiss();
    }

    /**
     * Shown in phase 4 to the player who chose the subject, and rebound to each new result.
     */
    private void showAnswerDialog(PublishInfo publishInfo) {
        if (answerDialog == null) {
            answerDialog = new AnswerDialog(this);
        }
        answerDialog.show();
        answerDialog.bind(publishInfo);
    }

    private void dismissAnswerDialog() {
        if (answerDialog == null) return;
        answerDialog.dismiss();
    }

    /**
     * The end-of-game dialog, built once. Apply publishes a friend request from this player to the
     * chosen uid with an empty JSON body. Exit and again each record an analytics event, and
     * failures there are swallowed so they never block the action.
     */
    private void showFriendDialog(RankEntry rank) {
        if (friendDialog == null) {
            friendDialog = new FriendDialog(this);
            friendDialog.listener = new FriendDialog.Listener() {
                @Override
                public final void onApply(FriendInfo friend) {
                    String applyTopic = "dg/friend/apply/" + userId + "/to/" + friend.getUid();  // 加好友
                    ConnectionManager.getInstance().send(buildRequest(applyTopic));
                }

                @Override
                public final void onExit() {  // 退出房间
                    try {
                        MobclickAgent.onEvent(TelepathyActivity.this, "square_soul_end_quit");
                    } catch (Exception e) {
                    }
                    exitRoom();
                }

                @Override
                public final void onAgain() {  // 再来一局
                    try {
                        MobclickAgent.onEvent(TelepathyActivity.this, "square_soul_end_again");
                    } catch (Exception e) {
                    }
                    // ReplayManager runs the again request. onStart publishes it. A null result
                    // shows a generic toast, and a result whose toast flag is "0" shows its
                    // content. Results that arrive after destroy are ignored.
                    ReplayManager.getInstance().request(new ReplayManager.Callback() {
                        @Override
                        public final void onStart() {
                            againTopic = "dg/telepathy/" + roomId + "/" + gameId + "/" + "again" + "/" + userId; // 再来一局
                            ConnectionManager.getInstance().send(buildRequest(againTopic));
                        }

                        @Override
                        public final void onResult(ReplayResult result) {
                            if (destroyed) return;
                            if (result == null) {
                                CustomToast.makeText(TelepathyActivity.this,
                                        getResources().getString(R.string.nn), 2000).show();
                                return;
                            }
                            if ("0".equals(result.getToast())) {
                                CustomToast.makeText(TelepathyActivity.this,
                                        result.getContent(), 2000).show();
                            }
                        }
                    });
                }
            };
        }
        friendDialog.show();
        friendDialog.bind(rank);
    }

    private void dismissFriendDialog() {
        if (friendDialog == null) return;
        friendDialog.dismiss();
    }

    /**
     * The back arrow, the publish button, the hint close and the start hint all route to onClick.
     */
    private void bindClicks() {
        ivBack.setOnClickListener(this);
        ivPublish.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        tvStartHint.setOnClickListener(this);
    }

    /**
     * Listeners are added before the subscriptions, and topicListener acts on progressTopic
     * confirmations. The room detail is requested only for a brief start, with roomDetailPending
     * set so the reply is accepted. The connection listener is added last.
     */
    private void registerTopics() {
        ConnectionManager.getInstance().addTopicListener(topicListener);
        ConnectionManager.getInstance().addMessageListener(messageListener);
        ConnectionManager.getInstance().subscribe(progressTopic);
        ConnectionManager.getInstance().subscribe(sessionTopic);
        ConnectionManager.getInstance().subscribe(userInfoTopic);
        ConnectionManager.getInstance().subscribe(friendApplyTopic);
        if (roomInfo != null) {
            roomDetailPending = true;
            ConnectionManager.getInstance().send(buildRequest(detailTopic));
        }
        ConnectionManager.getInstance().addConnectionListener(connectionListener);
    }

    /**
     * Runs on the UI thread for code-0 progress messages. Cases that parse their data with Gson
     * rethrow malformed JSON as IllegalArgumentException. Unknown types are ignored.
     */
    private void handleMessage(NoticeMessage<String> message) {
        switch (message.getMsgType()) {
            case "room_detail":
                // A reply that arrives without a request is ignored. The numeric settings fall
                // back to 3, 6 and 5 when missing or not numeric.
                if (roomDetailPending) {
                    roomDetail = RoomDetail.parse(message.getData());
                    peopleList = roomDetail.getPeopleList();
                    try {
                        startGameNum = Integer.parseInt(roomDetail.getStartGameNum());
                    } catch (Exception e) {
                        startGameNum = 3;
                    }
                    try {
                        autoStartNum = Integer.parseInt(roomDetail.getAutoStartNum());
                    } catch (Exception e) {
                        autoStartNum = 6;
                    }
                    try {
                        autoStartWaitTime = Integer.parseInt(roomDetail.getAutoStartWaitTime());
                    } catch (Exception e) {
                        autoStartWaitTime = 5;
                    }
                    isAuto = roomDetail.getIsAuto();
                    // Buffered events are replayed in order. A join is added unless its uid is
                    // already in the list. A leave removes every entry with that uid, and j--
                    // keeps the index on the element that slid into place. For example, roster [a,
                    // b] with buffered [join c, exit a] becomes [b, c].
                    if (pendingPeople.size() > 0) {
                        for (int i = 0; i < pendingPeople.size(); i++) {
                            if (pendingPeople.get(i) instanceof RoomMemberInfo) {
                                boolean contained = false;
                                for (RoomMemberInfo people : peopleList) {
                                    if (people.getUid().equals(((RoomMemberInfo) pendingPeople.get(i)).getUid())) {
                                        contained = true;
                                    }
                                }
                                if (!contained) {
                                    peopleList.add((RoomMemberInfo) pendingPeople.get(i));
                                }
                            } else if (pendingPeople.get(i) instanceof MemberExitEvent) {
                                for (int j = 0; j < peopleList.size(); j++) {
                                    if (peopleList.get(j).getUid().equals(((MemberExitEvent) pendingPeople.get(i)).getExitUid())) {
                                        peopleList.remove(j);
                                        j--;
                                    }
                                }
                            } else if (pendingPeople.get(i) instanceof DeleteMemberEvent) {
                                for (int j = 0; j < peopleList.size(); j++) {
                                    if (peopleList.get(j).getUid().equals(((DeleteMemberEvent) pendingPeople.get(i)).getDeleteToUid())) {
                                        peopleList.remove(j);
                                        j--;
                                    }
                                }
                            }
                        }
                        pendingPeople.clear();
                    }
                    // The score panel gets the settings and the roster before phase 1 shows it.
                    // The people fragment is updated too if it already exists.
                    peopleBoard.setStartGameNum(startGameNum);
                    peopleBoard.setAutoStart(isAuto, autoStartNum, autoStartWaitTime);
                    peopleBoard.setPlayers(peopleList);
                    showPhase(1, 0);
                    if (peopleFragment != null) peopleFragment.setPlayers(peopleList);
                }
                roomDetailPending = false;
                break;
            // Builds a member from the join data. Before the room detail arrives, the member is
            // buffered unless a leave for the same uid is already buffered. Afterward it is
            // appended straight to the detail's list. The score panel gets the member in either
            // case.
            case "match_room":
                RoomMemberInfo entering;
                try {
                    Type type = new TypeToken<MatchRoomData>() {
                    }.getType();
                    MatchRoomData matchData = new Gson().fromJson(message.getData(), type);
                    entering = new RoomMemberInfo("");
                    entering.setReadyType(matchData.getReadyType());
                    entering.setAvatar(matchData.getAvatar());
                    entering.setPostype(matchData.getPostype());
                    entering.setPreview(matchData.getPreview());
                    entering.setUid(matchData.getUid());
                    entering.setUserName(matchData.getName());
                    entering.setUserType(matchData.getUserType());
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                if (roomDetail == null) {
                    boolean contained = false;
                    for (int i = 0; i < pendingPeople.size(); i++) {
                        if (pendingPeople.get(i) instanceof MemberExitEvent) {
                            if (entering.getUid().equals(((MemberExitEvent) pendingPeople.get(i)).getExitUid())) {
                                contained = true;
                            }
                        } else if (pendingPeople.get(i) instanceof DeleteMemberEvent) {
                            if (entering.getUid().equals(((DeleteMemberEvent) pendingPeople.get(i)).getDeleteToUid())) {
                                contained = true;
                            }
                        }
                    }
                    if (!contained) {
                        pendingPeople.add(entering);
                    }
                } else {
                    roomDetail.getPeopleList().add(entering);
                    if (peopleFragment != null) {
                        peopleFragment.setPlayers(roomDetail.getPeopleList());
                    }
                }
                peopleBoard.addPlayer(entering);
                break;
            // Handled the same way as match_room, for a player admitted to the room.
            case "agree_join_room":
                RoomMemberInfo agreeEntering;
                try {
                    Type type = new TypeToken<MatchRoomData>() {
                    }.getType();
                    MatchRoomData matchData = new Gson().fromJson(message.getData(), type);
                    agreeEntering = new RoomMemberInfo("");
                    agreeEntering.setReadyType(matchData.getReadyType());
                    agreeEntering.setAvatar(matchData.getAvatar());
                    agreeEntering.setPostype(matchData.getPostype());
                    agreeEntering.setPreview(matchData.getPreview());
                    agreeEntering.setUid(matchData.getUid());
                    agreeEntering.setUserName(matchData.getName());
                    agreeEntering.setUserType(matchData.getUserType());
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                if (roomDetail == null) {
                    boolean contained = false;
                    for (int i = 0; i < pendingPeople.size(); i++) {
                        if (pendingPeople.get(i) instanceof MemberExitEvent) {
                            if (agreeEntering.getUid().equals(((MemberExitEvent) pendingPeople.get(i)).getExitUid())) {
                                contained = true;
                            }
                        } else if (pendingPeople.get(i) instanceof DeleteMemberEvent) {
                            if (agreeEntering.getUid().equals(((DeleteMemberEvent) pendingPeople.get(i)).getDeleteToUid())) {
                                contained = true;
                            }
                        }
                    }
                    if (!contained) {
                        pendingPeople.add(agreeEntering);
                    }
                } else {
                    roomDetail.getPeopleList().add(agreeEntering);
                    if (peopleFragment != null) {
                        peopleFragment.setPlayers(roomDetail.getPeopleList());
                    }
                }
                peopleBoard.addPlayer(agreeEntering);
                break;
            // Nothing is done for this type on this screen.
            case "close_room_and_exit":
                break;
            // Before the room detail arrives, the leave removes any buffered join for that uid and
            // is buffered itself only if there was none. Afterward the first roster entry with
            // that uid is removed and the score panel is updated.
            case "member_exit":
                MemberExitEvent exiting;
                try {
                    Type type = new TypeToken<MemberExitEvent>() {
                    }.getType();
                    exiting = new Gson().fromJson(message.getData(), type);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                if (roomDetail == null) {
                    boolean contained = false;
                    for (int i = 0; i < pendingPeople.size(); i++) {
                        if (pendingPeople.get(i) instanceof RoomMemberInfo) {
                            if (exiting.getExitUid().equals(((RoomMemberInfo) pendingPeople.get(i)).getUid())) {
                                pendingPeople.remove(i);
                                i--;
                                contained = true;
                            }
                        }
                    }
                    if (!contained) {
                        pendingPeople.add(exiting);
                    }
                } else {
                    for (int i = 0; i < roomDetail.getPeopleList().size(); i++) {
                        if (roomDetail.getPeopleList().get(i).getUid().equals(exiting.getExitUid())) {
                            roomDetail.getPeopleList().remove(i);
                            break;
                        }
                    }
                    peopleBoard.removeMember(exiting);
                    if (peopleFragment != null) peopleFragment.setPlayers(roomDetail.getPeopleList());
                }
                break;
            // Handled like member_exit using deleteToUid, except that the score panel is told in
            // both cases.
            case "delete_member":
                DeleteMemberEvent deleteUser;
                try {
                    Type type = new TypeToken<DeleteMemberEvent>() {
                    }.getType();
                    deleteUser = new Gson().fromJson(message.getData(), type);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                if (roomDetail == null) {
                    boolean contained = false;
                    for (int i = 0; i < pendingPeople.size(); i++) {
                        if (pendingPeople.get(i) instanceof RoomMemberInfo) {
                            if (deleteUser.getDeleteToUid().equals(((RoomMemberInfo) pendingPeople.get(i)).getUid())) {
                                pendingPeople.remove(i);
                                i--;
                                contained = true;
                            }
                        }
                    }
                    if (!contained) {
                        pendingPeople.add(deleteUser);
                    }
                } else {
                    for (int i = 0; i < roomDetail.getPeopleList().size(); i++) {
                        if (roomDetail.getPeopleList().get(i).getUid().equals(deleteUser.getDeleteToUid())) {
                            roomDetail.getPeopleList().remove(i);
                            break;
                        }
                    }
                    if (peopleFragment != null) peopleFragment.setPlayers(roomDetail.getPeopleList());
                }
                peopleBoard.deleteMember(deleteUser);
                break;
            // A removal during a game updates only the people fragment and the score panel;
            // roomDetail's list keeps the member.
            case "game_delete_member":
                MemberExitEvent exitUser;
                try {
                    Type type = new TypeToken<MemberExitEvent>() {
                    }.getType();
                    exitUser = new Gson().fromJson(message.getData(), type);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                if (peopleFragment != null) peopleFragment.removePlayer(exitUser.getExitUid());
                peopleBoard.removeMember(exitUser);
                break;
            // Connection flags are strings: "1" marks a player offline and "0" marks them back
            // online.
            case "gaming_user_disconnect":
                ConnectionEvent offline;
                try {
                    Type type = new TypeToken<ConnectionEvent>() {
                    }.getType();
                    offline = new Gson().fromJson(message.getData(), type);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                if (peopleFragment != null) peopleFragment.setConnectionState(offline.getUid(), "1");
                break;
            case "gaming_user_connect":
                ConnectionEvent online;
                try {
                    Type type = new TypeToken<ConnectionEvent>() {
                    }.getType();
                    online = new Gson().fromJson(message.getData(), type);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                if (peopleFragment != null) peopleFragment.setConnectionState(online.getUid(), "0");
                break;
            // The game ends. The ranking is kept for the exit dialog, which offers another game or
            // the friend dialog.
            case "game_one_person":
                gameStarted = false;
                List<RankEntry> entries;
                try {
                    Type type = new TypeToken<List<RankEntry>>() {
                    }.getType();
                    entries = new Gson().fromJson(message.getData(), type);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                rankList = entries;
                ensureExitDialog();
                break;
            case "member_ready": {
                MemberReadyInfo ready;
                try {
                    Type type = new TypeToken<MemberReadyInfo>() {
                    }.getType();
                    ready = new Gson().fromJson(message.getData(), type);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                peopleBoard.updateMemberReady(ready);
                break;
            }
            // Room settings update privateType and the score panel.
            case "room_setting":
                RoomSettingEvent setting;
                try {
                    Type type = new TypeToken<RoomSettingEvent>() {
                    }.getType();
                    setting = new Gson().fromJson(message.getData(), type);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                privateType = setting.getPrivateType();
                peopleBoard.applySetting(setting);
                break;
            // A new game starts. The dressup image table is rebuilt from RankFactory and is used
            // for rendering in phase 3.
            case "start_game":
                gameStarted = true;
                dressupImages = RankFactory.create();
                break;
            // Buffered while a snapshot is pending. Otherwise a change count below 3 is a
            // refreshed batch for the selector's open dialog and does not change phase. A count of
            // 3 or more starts phase 2 with cleared scores and role 1 for the selector. For
            // example, changeNum 2 only refreshes the list, while changeNum 3 starts the stage.
            case "get_subject":
                subjectInfo = SubjectInfo.parse(message.getData());
                if (subjectInfo == null) {
                    throw new NullPointerException("you must set not null data," +
                            "before showSelectTopicDialog");
                }
                if (subjectPending) {
                    pendingMsgType = "get_subject";
                    pendingMessages.add(subjectInfo);
                    break;
                }
                if (subjectInfo.getChangeNum() < 3) {
                    if (userId.equals(subjectInfo.getSelectUid()) && subjectDialog != null) {
                        subjectDialog.setSubjects(subjectInfo.getSubjectList(), subjectInfo.getChangeNum());
                    }
                    break;
                }
                if (peopleFragment != null) peopleFragment.clearScores();
                // getThinkTs must hold a decimal integer, or parseLong throws.
                thinkTimeSeconds = Long.parseLong(subjectInfo.getThinkTs());
                showPhase(2, userId.equals(subjectInfo.getSelectUid()) ? 1 : 2);
                break;
            // The skip types are used as snapshot msgTypes by restoreFromSnapshot. As live
            // messages they are ignored.
            case "skip_think_subject":
                break;
            // Buffered under "skip_think_subject", the snapshot type that restoreFromSnapshot maps
            // to phase 3. Otherwise the selector is marked in the people fragment, the play and
            // hidden-option times are parsed as seconds, and phase 3 starts with role 1 for the
            // selector.
            case "receive_options":
                optionInfo = OptionInfo.parse(message.getData());
                dressupTips.clear();
                dressupTips.addAll(optionInfo.getDressupTips());
                if (optionInfo == null) {
                    throw new NullPointerException("you must set not null data,before SelectAnswerAdapter setDataSet");
                }
                if (subjectPending) {
                    pendingMsgType = "skip_think_subject";
                    pendingMessages.add(optionInfo);
                    break;
                }
                if (peopleFragment != null) {
                    peopleFragment.setSelectUid(optionInfo.getSelectUid());
                }
                playTimeSeconds = Long.parseLong(optionInfo.getPlayTs());
                hiddenOptionSeconds = Long.parseLong(optionInfo.getHiddenOptionTs());
                showPhase(3, userId.equals(optionInfo.getSelectUid()) ? 1 : 2);
                break;
            case "skip_play_game":
                break;
            case "receive_publish_answer":
                publishInfo = PublishInfo.parse(message.getData());
                if (publishInfo == null) {
                    throw new NullPointerException("you must set not null data,before showPublishDialog");
                }
                if (subjectPending) {
                    // Buffered under "skip_play_game", the snapshot msgType that
                    // restoreFromSnapshot maps to phase 4.
                    pendingMsgType = "skip_play_game";
                    pendingMessages.add(publishInfo);
                    break;
                }
                // The player who chose the subject gets role 1. The people fragment's select uid
                // is then reset to empty.
                showPhase(4, userId.equals(publishInfo.getSelectSubjectUid()) ? 1 : 2);
                if (peopleFragment != null) {
                    peopleFragment.setSelectUid("");
                }
                break;
            // Clears this round's scores. Only a next action of "rank" ends the game: the ids are
            // updated, and the friend dialog opens with the local player's rank entry, or with
            // null when the list is empty.
            case "skip_publish_result":
                scoreList.clear();
                PublishResult result = PublishResult.parse(message.getData());
                if ("rank".equals(result.getNextAction())) {
                    gameId = result.getCurrentGameId();
                    roundId = result.getCurrentRoundId();
                    gameStarted = false;
                    List<RankEntry> ranks = result.getRankList();
                    if (ranks == null || ranks.size() == 0) {
                        showFriendDialog(null);
                        return;
                    }
                    for (RankEntry entry : ranks) {
                        if (entry != null && userId.equals(entry.getUid())) {
                            showFriendDialog(entry);
                        }
                    }
                }
                break;
            // Ready changes during the ranking go only to the score panel.
            case "change_ready_in_rank":
                ReadyChangeInfo readyChange;
                try {
                    Type type = new TypeToken<ReadyChangeInfo>() {
                    }.getType();
                    readyChange = new Gson().fromJson(message.getData(), type);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                peopleBoard.updateReady(readyChange.getReadyInfo());
                break;
            // Renders the dressup ids with animation on, unlike the restored path in showPhase,
            // which turns it off. dressupImages must already have been built by start_game or a
            // restore.
            case "receive_dressup_id_json":
                DressupIdInfo dressup;
                try {
                    Type type = new TypeToken<DressupIdInfo>() {
                    }.getType();
                    dressup = new Gson().fromJson(message.getData(), type);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                List<String> dressupIdList = dressup.getDressupIdList();
                ivDressup.setAnimateEnabled(true);
                DressupRenderer.render(ivDressup, ivDressupBg, dressupImages, dressupIdList, screenWidth, screenHeight);
                break;
            // When the score belongs to the local player, their publish button, animation and hint
            // are closed. Every score is added for the tip calculation and passed to the people
            // fragment.
            case "receive_user_score":
                RoomMember player;
                try {
                    Type type = new TypeToken<RoomMember>() {
                    }.getType();
                    player = new Gson().fromJson(message.getData(), type);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                if (userId.equals(player.getUid())) {
                    ivPublish.setVisibility(View.GONE);
                    ivPublish.setImageDrawable(null);
                    LoadingAnimator.stopAnimation(ivPublish);
                    layoutPublishHint.setVisibility(View.GONE);
                }
                scoreList.add(player);
                updateTipText();
                if (peopleFragment != null) peopleFragment.addScore(player);
                break;
            // Only the local player's own again event triggers a new room detail request. Its
            // reply goes back through room_detail and phase 1.
            case "again_game":
                AgainGameEvent event = AgainGameEvent.parse(message.getData());
                if (event == null) return;
                if (userId.equals(event.getUid())) {
                    roomDetailPending = true;
                    ConnectionManager.getInstance().send(buildRequest(detailTopic));
                }
                break;
            default:
                break;
        }
    }

    // picks the second tip when at least half of the players answered wrong
    private void updateTipText() {
        if (scoreList == null || roomDetail == null || roomDetail.getPeopleList() == null
                || optionInfo == null || optionInfo.getTipsList() == null) return;
        int wrongNum = 0;
        for (RoomMember score : scoreList) {
            if (score == null) continue;
            if (!"true".equals(score.getIsRight())) wrongNum++;
        }
        // wrongNum << 1 doubles the count, so the second tip shows once wrong answers reach half
        // the roster. With 5 players, 3 wrong gives 6 ≥ 5 and 2 wrong gives 4 < 5. Any score whose
        // isRight is not "true" counts as wrong, null scores are skipped, and with only one tip
        // the first is shown either way.
        boolean useSecondTip = (wrongNum << 1) >= roomDetail.getPeopleList().size();
        if (useSecondTip) {
            if (optionInfo.getTipsList().size() > 1) {
                TipItem tips = optionInfo.getTipsList().get(1);
                if (tips == null) return;
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(tips.getTip());
                return;
            }
            if (optionInfo.getTipsList().size() > 0) {
                TipItem tips = optionInfo.getTipsList().get(0);
                if (tips == null) return;
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(tips.getTip());
            }
            return;
        }
        if (optionInfo.getTipsList().size() > 0) {
            TipItem tips = optionInfo.getTipsList().get(0);
            if (tips == null) return;
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(tips.getTip());
        }
    }

    /**
     * Sets result 30001, which onDisconnected uses before a game starts, and then leaves the room.
     */
    private void exitWithResult() {
        setResult(30001);
        exitRoom();
    }

    /**
     * Chat messages that parse to null are dropped.
     */
    private void handleChatMessage(String data) {
        ChatMessage message = ChatMessage.parse(data);
        if (message == null) return;
        appendChatMessage(message);
    }

    /**
     * Malformed or empty applications are dropped. Only one sent by the local player is passed on,
     * and only when the friend dialog exists.
     */
    private void handleFriendApply(String data) {
        NoticeMessage<FriendApplyData> message;
        try {
            Type type = new TypeToken<NoticeMessage<FriendApplyData>>() {
            }.getType();
            message = new Gson().fromJson(data, type);
        } catch (Exception e) {
            return;
        }
        if (message == null || message.getData() == null) return;
        FriendApplyData friend = message.getData();
        if (userId.equals(friend.getFromUid())) {
            if (friendDialog == null) return;
            friendDialog.showApply(friend);
        }
    }

    /**
     * A code-0 check_user_info shows the user card on the score panel when it is visible,
     * otherwise on the people fragment when that is shown. Code 1 shows msg as a toast. Missing
     * keys throw IllegalArgumentException.
     */
    private void handleUserInfoMessage(String data) {
        NoticeMessage<String> message;
        try {
            message = new NoticeMessage<>();
            JSONObject obj = new JSONObject(data);
            message.setCode(obj.getInt("code"));
            message.setMsg(obj.getString("msg"));
            message.setMsgType(obj.getString("msgType"));
            message.setData(obj.getString("data"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Illegal JSON: " + data);
        }
        if (message.getCode() == 0 && message.getMsgType() != null) {
            if ("check_user_info".equals(message.getMsgType())) {
                UserCheckInfo userCheck;
                try {
                    Type type = new TypeToken<UserCheckInfo>() {
                    }.getType();
                    userCheck = new Gson().fromJson(message.getData(), type);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                if (BaseActivity.isVisible(peopleBoard.view)) {
                    peopleBoard.showUserCard(userCheck);
                } else if (isFragmentShown(peopleFragment)) {
                    peopleFragment.showUserCard(userCheck);
                }
            }
        }
        if (message.getCode() == 1) {
            CustomToast.makeText(this, message.getMsg(), 2).show();
        }
    }

    /**
     * data is not read here. A code-1 notice with a listed type shows its msg as a toast, and
     * malformed JSON is ignored.
     */
    private void handleNoticeMessage(String data) {
        NoticeMessage<String> message;
        try {
            message = new NoticeMessage<>();
            JSONObject obj = new JSONObject(data);
            message.setCode(obj.getInt("code"));
            message.setMsg(obj.getString("msg"));
            message.setMsgType(obj.getString("msgType"));
        } catch (JSONException e) {
            return;
        }
        if (message.getCode() == 1 && message.getMsgType() != null) {
            if (isNotifyType(message.getMsgType())) {
                CustomToast.makeText(this, message.getMsg(), 2).show();
            }
        }
    }

    /**
     * The msgTypes for which code-1 notices are shown as toasts.
     */
    private static boolean isNotifyType(String type) {
        return "receive_options".equals(type)
                || "receive_user_score".equals(type)
                || "receive_publish_answer".equals(type)
                || "start_game".equals(type)
                || "get_subject".equals(type)
                || "skip_think_subject".equals(type)
                || "skip_play_game".equals(type)
                || "receive_publish_answer".equals(type)
                || "skip_publish_result".equals(type)
                || "change_ready_in_rank".equals(type)
                || "invite_member".equals(type)
                || "room_detail".equals(type)
                || "close_room_and_exit".equals(type)
                || "room_setting".equals(type)
                || "match_room".equals(type)
                || "delete_member".equals(type)
                || "create_room".equals(type)
                || "member_ready".equals(type)
                || "apply_friend".equals(type)
                || "again_game".equals(type);
    }

    /**
     * The start hint reopens the chat fragment without the delayed reset (main is false). The
     * publish button records an event and shows the hint overlay, and the close text hides it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.j_:
                onBackPressed();
                break;
            case R.id.a4t:
                if (gameRoomFragment != null) {
                    gameRoomFragment.reset();
                }
                toggleTelepathyFragment(true, false);
                break;
            case R.id.j4:
                EventRecorder.getInstance().record(this, 2);
                if (gameRoomFragment != null) {
                    gameRoomFragment.reset();
                }
                layoutPublishHint.setVisibility(View.VISIBLE);
                break;
            case R.id.a3h:
                layoutPublishHint.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * An open chat fragment closes first. While the score panel is shown, back does nothing, and
     * the back arrow calls this method too. During a game, a new confirmation dialog is built on
     * each press; otherwise the room is left at once.
     */
    @Override
    public void onBackPressed() {
        if (isFragmentShown(telepathyFragment)) {
            toggleTelepathyFragment(false, false);
        } else if (peopleBoard.isShown()) {
        } else {
            if (gameStarted) {
                ExitDialog dialog = new ExitDialog(this, (getResources().getString(R.string.mc)),
                        (getResources().getString(R.string.mb)),
                        (getResources().getString(R.string.ma)));
                dialog.listener = new ExitDialog.Listener() {
                    @Override
                    public final void onConfirm() {
                        EventTracker.track(TelepathyActivity.this,
                                "square_soul_quit_confirm", "游戏中-第" + roundId + "轮");
                        exitRoom();
                    }

                    @Override
                    public final void onCancel() {
                    }
                };
                dialog.show();
            } else {
                EventTracker.track(this, "square_soul_quit_confirm", "准备阶段");
                exitRoom();
            }
        }
    }

    /**
     * During a game, a quit request is stored in preferences if the connection is down; then quit
     * is published and the topics are dropped. Otherwise the exit topic is published. The
     * superclass back handling is called so this class's dialogs are skipped.
     */
    public final void exitRoom() {
        if (gameStarted) {
            if (!ConnectionManager.getInstance().isConnected()) {
                sendExitRequest();
            }
            sendQuitAndUnsubscribe();
        } else {
            unsubscribeTopics();
        }
        setExitAnimation(true, 2);
        super.onBackPressed();
    }

    /**
     * Sent at-least-once, not retained, with an empty JSON object as the body.
     */
    private static Message buildRequest(String topic) {
        Message request = new Message();
        request.setQos(Message.QOS_AT_LEAST_ONCE);
        request.retained = false;
        request.topic = topic;
        request.payload = "{}".getBytes();
        return request;
    }

    /**
     * Same settings as buildRequest, with the given JSON as the body.
     */
    private static Message buildRequestWithBody(String topic, String body) {
        Message request = new Message();
        request.setQos(Message.QOS_AT_LEAST_ONCE);
        request.retained = false;
        request.topic = topic;
        request.payload = body.getBytes();
        return request;
    }

    /**
     * Chat goes at-most-once, unlike the requests. The sender is looked up in the room detail
     * roster for avatar and name, and null is returned when the sender is not in it. roomDetail
     * must be set.
     */
    private Message buildChatRequest(String id, String text) {
        Message request = new Message();
        request.setQos(Message.QOS_AT_MOST_ONCE);
        request.retained = false;
        request.topic = sessionTopic;
        for (RoomMemberInfo people : roomDetail.getPeopleList()) {
            if (id.equals(people.getUid())) {
                ChatMessage message = new ChatMessage();
                message.setFromUid(id);
                message.setToUid("0");
                message.setAvatar(people.getAvatar());
                message.setNickname(people.getUserName());
                message.setUserType("1");
                message.setMsgType("1");
                message.setMsgText(text);
                message.setIsTop("0");
                request.payload = new Gson().toJson(message).getBytes();
                return request;
            }
        }
        return null;
    }

    /**
     * Before a game, only the progress and user info topics are unsubscribed, and then the fixed
     * exit topic is published.
     */
    private void unsubscribeTopics() {
        ConnectionManager.getInstance().unsubscribe(progressTopic);
        ConnectionManager.getInstance().unsubscribe(userInfoTopic);
        ConnectionManager.getInstance().send(buildRequest(exitTopic));
    }

    /**
     * The quit topic embeds the current game and round ids, unlike the exit topic.
     */
    private void sendQuitAndUnsubscribe() {
        ConnectionManager.getInstance().unsubscribe(progressTopic);
        ConnectionManager.getInstance().unsubscribe(userInfoTopic);
        quitTopic = "dg/telepathy/" + roomId + "/" + gameId + "/" + roundId + "/quit/" + userId;
        ConnectionManager.getInstance().send(buildRequest(quitTopic));
    }

    /**
     * Reuses a fragment found by tag or adds a new one. The roster and the snapshot member data
     * are filled in 300 ms later, and peopleInfoList is cleared once added. The listener is
     * reattached on each call.
     */
    private void ensurePeopleFragmentPlaceholder() {
        String tag = PeopleFragment.class.getName();
        peopleFragment = (PeopleFragment) findFragment(tag);
        if (peopleFragment == null) {
            peopleFragment = PeopleFragment.newInstance(1);
            addFragment(peopleFragment, R.id.sk, 0, 0, tag, true);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (roomDetail != null) {
                    peopleFragment.setPlayers(roomDetail.getPeopleList());
                }
                if (peopleInfoList != null && peopleInfoList.size() > 0) {
                    peopleFragment.addPeopleInfos(peopleInfoList);
                    peopleInfoList = null;
                }
            }
        }, 300L);
        peopleFragment.listener = new PeopleFragment.Listener() {
            @Override
            public final void onCheckUser(RoomMemberInfo member) {
                // Both requests publish an empty body at-least-once. Applying also shows a
                // confirmation dialog.
                Message request = new Message();
                request.topic = "dg/user/check/" + UserPrefs.getUserId() + "/to/" + member.getUid();
                request.setQos(Message.QOS_AT_LEAST_ONCE);
                request.retained = false;
                request.payload = "".getBytes();
                ConnectionManager.getInstance().send(request);
            }

            @Override
            public final void onApplyFriend(UserCheckInfo info) {
                Message request = new Message();
                request.topic = "dg/friend/apply/" + UserPrefs.getUserId() + "/to/" + info.getUid(); // 加好友
                request.setQos(Message.QOS_AT_LEAST_ONCE);
                request.retained = false;
                request.payload = "".getBytes();
                ConnectionManager.getInstance().send(request);
                DialogUtil.show(TelepathyActivity.this, 1, getResources().getString(R.string.nm));
            }
        };
    }

    /**
     * Creating the fragment counts as showing it, and hiding a fragment that does not exist does
     * nothing.
     */
    private void togglePeopleFragment(boolean show) {
        if (peopleFragment == null) {
            if (!show) return;
            ensurePeopleFragmentPlaceholder();
            return;
        }
        showFragment(peopleFragment, 0, 0, show);
    }

    private void ensureGameRoomFragment() {
        String tag = GameFragment.class.getName();
        gameRoomFragment = (GameFragment) findFragment(tag);
        if (gameRoomFragment == null) {
            gameRoomFragment = GameFragment.newInstance();
            addFragment(gameRoomFragment, R.id.rk, 0, 0, tag, true);
        }
    }

    /**
     * The listener is reassigned on every call, so a fragment found by tag also reports chat to
     * this screen.
     */
    private void showGameRoomFragment() {
        if (gameRoomFragment == null) {
            ensureGameRoomFragment();
        } else {
            showFragment(gameRoomFragment, 0, 0, true);
        }
        gameRoomFragment.listener = gameRoomListener;
    }

    /**
     * Chat is sent only once the roster exists, because buildChatRequest looks the sender up in
     * it.
     */
    private GameFragment.Listener gameRoomListener = new GameFragment.Listener() {
        @Override
        public final void onChat(String text) {
            if (roomDetail == null || roomDetail.getPeopleList() == null) return;
            ConnectionManager.getInstance().send(buildChatRequest(userId, text));
        }
    };

    /**
     * Every message goes into the full history given to the game fragment. The chat fragment gets
     * only the new message, and only when it is shown and able to show messages. A user type of
     * "2" is passed as a flag.
     */
    private void appendChatMessage(ChatMessage message) {
        if (destroyed) return;
        chatMessages.add(message);
        if (gameRoomFragment != null) {
            gameRoomFragment.setMessages(chatMessages);
        }
        if (!isFragmentShown(telepathyFragment)) return;
        if (telepathyFragment.canShowMessages()) {
            telepathyFragment.showMessage(message.getNickname(), message.getMsgText(),
                    message.getAvatar(), "2".equals(message.getUserType()));
        }
    }

    /**
     * Only onSelect acts: it publishes the chosen dressup ids for the current round with
     * at-least-once delivery.
     */
    private void ensureTelepathyFragment() {
        String tag = ChatFragment.class.getName();
        telepathyFragment = (ChatFragment) findFragment(tag);
        if (telepathyFragment == null) {
            telepathyFragment = ChatFragment.newInstance(2);
            addFragment(telepathyFragment, R.id.gb, R.anim.aq, R.anim.ar, tag, true);
        }
        telepathyFragment.listener = new ChatFragment.Listener() {
            @Override
            public final void onClose() {
                toggleTelepathyFragment(false, false);
            }

            @Override
            public final void onPreview(DressupItem dressup) {
            }

            @Override
            public final void onSubmit(List<String> dressupList, boolean isNew) {
            }

            @Override
            public final void onApply(DressupItem dressup) {
            }

            @Override
            public final void onBackground(BitmapDrawable bitmap) {
            }

            @Override
            public final void onSelect(List<String> list) {
                Message request = new Message();
                request.topic = "dg/telepathy/" + roomId + "/" + gameId + "/" + roundId + "/send/dressup/" + UserPrefs.getUserId();
                request.setQos(Message.QOS_AT_LEAST_ONCE);
                request.retained = false;
                DressupSubmit sendInfo = new DressupSubmit();
                sendInfo.setDressupIdList(list);
                request.payload = new Gson().toJson(sendInfo).getBytes();
                ConnectionManager.getInstance().send(request);
            }
        };
    }

    /**
     * main is true when the call comes from showPhase. Hiding then also hides the input, and
     * showing schedules a reset after 200 ms. When the fragment does not exist yet,
     * ensureTelepathyFragment adds it, which counts as showing.
     */
    private void toggleTelepathyFragment(boolean show, boolean main) {
        if (telepathyFragment == null) {
            if (show) {
                ensureTelepathyFragment();
            }
        } else if (show) {
            showFragment(telepathyFragment, R.anim.aq, R.anim.ar, true);
        } else {
            showFragment(telepathyFragment, R.anim.ap, R.anim.as, false);
        }
        if (!show && main && telepathyFragment != null) {
            telepathyFragment.setInputVisible(false);
        }
        if (show && main && telepathyFragment != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    telepathyFragment.reset();
                }
            }, 200L);
        }
    }

    /**
     * Net effect: keyboardShown becomes visible || animate.
     */
    @Override
    public final void onStatusChanged(boolean visible, boolean animate) {
        if (!keyboardShown && (visible || animate)) {
            keyboardShown = true;
        }
        if (keyboardShown && !visible && !animate) {
            keyboardShown = false;
        }
    }

    /**
     * Called with a recovery snapshot. Buffered messages are merged first, because they can change
     * the snapshot's msgType and the fields read below. msgType picks the stage: get_subject gives
     * phase 2 with the remaining time, skip_think_subject gives phase 3, and skip_play_game gives
     * phase 4. Other types restore only the ids and the roster.
     */
    public final void restoreFromSnapshot(final RoomSnapshot message) {
        gameStarted = true;
        subjectPending = false;
        hideLoading();
        applySnapshotMessage(message);
        privateType = message.getPrivateType();
        roomId = message.getRoomId();
        gameId = message.getGameId();
        roundId = message.getRoundId();
        try {
            startGameNum = Integer.parseInt(message.getStartGameNum());
        } catch (Exception e) {
            startGameNum = 3;
        }
        roomDetail = toRoomInfo(message);
        peopleList = roomDetail.getPeopleList();
        telepathyTitle = message.getTelepathyTitle();
        subjectInfo = toSubjectInfo(message);
        peopleInfoList = message.getPeopleList();
        dressupTips.clear();
        dressupTips.addAll(message.getDressupTips());
        dressupImages = RankFactory.create();
        // The score panel gets the restored roster 400 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                peopleBoard.setStartGameNum(startGameNum);
                peopleBoard.setPlayers(roomDetail.getPeopleList());
            }
        }, 400L);
        if ("get_subject".equals(message.getMsgType())) {
            thinkTimeSeconds = Long.parseLong(message.getResidueTs());
            showPhase(2, userId.equals(subjectInfo.getSelectUid()) ? 1 : 2);
            return;
        }
        optionInfo = toOptionInfo(message);
        if (peopleFragment != null) {
            peopleFragment.setSelectUid(optionInfo.getSelectUid());
        }
        if ("skip_think_subject".equals(message.getMsgType())) {
            playTimeSeconds = Long.parseLong(message.getResidueTs());
            // The publish button appears hiddenOptionTs seconds into the round, so the remaining
            // delay is residue minus (play - hidden). With play 60, hidden 20 and residue 50, the
            // delay is 50 - 40 = 10 s. With residue 30 it would be -10, clamped to 0, so the
            // button shows at once.
            long hideDelay = Long.parseLong(message.getPlayTs()) - Long.parseLong(message.getHiddenOptionTs());
            long remaining = playTimeSeconds - hideDelay;
            if (remaining > 0L) {
                hiddenOptionSeconds = remaining;
            } else {
                hiddenOptionSeconds = 0L;
            }
            // Consumed and cleared by showPhase when it renders the selector's dressup.
            dressupList = message.getDressupIdList();
            showPhase(3, userId.equals(optionInfo.getSelectUid()) ? 1 : 2);
            return;
        }
        publishInfo = toPublishInfo(message);
        if ("skip_play_game".equals(message.getMsgType())) {
            // Phase 4 uses the remaining time as its publish time.
            publishInfo.setPublishTs(message.getResidueTs());
            showPhase(4, userId.equals(publishInfo.getSelectSubjectUid()) ? 1 : 2);
            if (peopleFragment != null) {
                peopleFragment.setSelectUid("");
            }
        }
    }

    /**
     * The buffered type replaces the snapshot's msgType. Each buffered payload copies its fields
     * over the snapshot, with residueTs set to that payload's full duration. When the snapshot has
     * a dressup list, a publish result also puts its dressup ids onto the selector's entry, or
     * adds an entry if none exists.
     */
    private void applySnapshotMessage(RoomSnapshot message) {
        if (!TextUtils.isEmpty(pendingMsgType)) {
            message.setMsgType(pendingMsgType);
        }
        if (pendingMessages == null || pendingMessages.size() <= 0) return;
        for (Object cache : pendingMessages) {
            if (cache instanceof SubjectInfo) {
                SubjectInfo data = (SubjectInfo) cache;
                message.setRoomId(data.getRoomId());
                message.setGameId(data.getGameId());
                message.setRoundId(data.getRoundId());
                message.setSelectUid(data.getSelectUid());
                message.setThinkTs(data.getThinkTs());
                message.setSelectNum(data.getChangeNum());
                message.setSubjectList(data.getSubjectList());
                message.setResidueTs(data.getThinkTs());
            } else if (cache instanceof OptionInfo) {
                OptionInfo data = (OptionInfo) cache;
                message.setRoomId(data.getRoomId());
                message.setGameId(data.getGameId());
                message.setRoundId(data.getRoundId());
                message.setSelectUid(data.getSelectUid());
                message.setTelepathyId(data.getTelepathyId());
                message.setPlayTs(data.getPlayTs());
                message.setHiddenOptionTs(data.getHiddenOptionTs());
                message.setOptionList(data.getOptionList());
                message.setTipsList(data.getTipsList());
                message.setResidueTs(data.getPlayTs());
            } else if (cache instanceof PublishInfo) {
                PublishInfo data = (PublishInfo) cache;
                message.setRightAnswerNum(data.getRightAnswerNum());
                message.setRightOption(data.getRightOption());
                message.setPublishTs(data.getPublishTs());
                message.setSelectUid(data.getSelectSubjectUid());
                message.setSelectUserName(data.getSelectSubjectUserName());
                message.setSelectUserScore(data.getSelectSubjectUserScore());
                message.setResidueTs(data.getPublishTs());
                List<DressupEntry> dressupList = message.getDressupIdList();
                if (dressupList != null) {
                    boolean contained = false;
                    for (DressupEntry dressup : dressupList) {
                        if (dressup == null) continue;
                        if (message.getSelectUid().equals(dressup.getUid())) {
                            dressup.setDressupId(data.getDressupIdList());
                            data.setDressupIdList(dressup.getDressupId());
                            contained = true;
                            break;
                        }
                    }
                    if (!contained) {
                        DressupEntry dressup = new DressupEntry();
                        dressup.setUid(data.getSelectSubjectUid());
                        dressup.setDressupId(data.getDressupIdList());
                        dressupList.add(dressup);
                    }
                }
                message.setDressupIdList(dressupList);
            }
        }
    }

    /**
     * Null members are skipped. Only uid, user type, position type, name, avatar and out flag are
     * copied. The snapshot's people list must not be null.
     */
    private static RoomDetail toRoomInfo(RoomSnapshot message) {
        RoomDetail info = new RoomDetail();
        info.setRoomId(message.getRoomId());
        info.setPrivateType(message.getPrivateType());
        List<RoomMemberInfo> peopleList = new ArrayList<>();
        for (RoomMemberData people : message.getPeopleList()) {
            if (people == null) continue;
            RoomMemberInfo member = new RoomMemberInfo();
            member.setUid(people.getUid());
            member.setUserType(people.getUserType());
            member.setPostype(people.getPostype());
            member.setUserName(people.getUserName());
            member.setAvatar(people.getAvatar());
            member.setIsOut(people.getIsOut());
            peopleList.add(member);
        }
        info.setPeopleList(peopleList);
        return info;
    }

    /**
     * The change count comes from the snapshot's selectNum.
     */
    private static SubjectInfo toSubjectInfo(RoomSnapshot message) {
        SubjectInfo info = new SubjectInfo();
        info.setRoomId(message.getRoomId());
        info.setGameId(message.getGameId());
        info.setRoundId(message.getRoundId());
        info.setSelectUid(message.getSelectUid());
        info.setThinkTs(message.getThinkTs());
        info.setChangeNum(message.getSelectNum());
        info.setSubjectList(message.getSubjectList());
        return info;
    }

    private static OptionInfo toOptionInfo(RoomSnapshot message) {
        OptionInfo info = new OptionInfo();
        info.setRoomId(message.getRoomId());
        info.setGameId(message.getGameId());
        info.setRoundId(message.getRoundId());
        info.setSelectUid(message.getSelectUid());
        info.setTelepathyId(message.getTelepathyId());
        info.setPlayTs(message.getPlayTs());
        info.setHiddenOptionTs(message.getHiddenOptionTs());
        info.setOptionList(message.getOptionList());
        info.setTipsList(message.getTipsList());
        return info;
    }

    /**
     * The dressup ids come from the entry whose uid is the selector's; without a list or a match
     * they stay unset.
     */
    private static PublishInfo toPublishInfo(RoomSnapshot message) {
        PublishInfo info = new PublishInfo();
        info.setRightAnswerNum(message.getRightAnswerNum());
        info.setRightOption(message.getRightOption());
        info.setPublishTs(message.getPublishTs());
        info.setSelectSubjectUid(message.getSelectUid());
        info.setSelectSubjectUserName(message.getSelectUserName());
        info.setSelectSubjectUserScore(message.getSelectUserScore());
        List<DressupEntry> dressupList = message.getDressupIdList();
        if (dressupList == null) return info;
        for (DressupEntry dressup : dressupList) {
            if (dressup == null) continue;
            if (message.getSelectUid().equals(dressup.getUid())) {
                info.setDressupIdList(dressup.getDressupId());
                break;
            }
        }
        return info;
    }

    /**
     * Built once. Confirming stores the quit request and leaves the room; cancelling disconnects.
     */
    private void showLeaveConfirmDialog() {
        if (quitDialog == null) {
            ExitDialog dialog = new ExitDialog(this,
                    getResources().getString(R.string.ou),
                    getResources().getString(R.string.ot),
                    getResources().getString(R.string.ow),
                    false);
            dialog.listener = new ExitDialog.Listener() {
                @Override
                public final void onConfirm() {
                    sendExitRequest();
                    exitRoom();
                }

                @Override
                public final void onCancel() {
                    ConnectionManager.getInstance().disconnect();
                }
            };
            quitDialog = dialog;
        }
        quitDialog.show();
    }

    /**
     * Stores the quit topic, with cancelReconnect set, as JSON in preferences under the user id.
     * Nothing is published here.
     */
    private void sendExitRequest() {
        ExitRequest request = new ExitRequest();
        request.setCancelReconnect(true);
        request.setExitTopic("dg/telepathy/" + roomId + "/" + gameId + "/" +
                roundId + "/quit/" + userId);
        PrefsUtil.put(this, userId, new Gson().toJson(request));
    }

    /**
     * Reuses one dialog and updates its text in place when it is already showing.
     */
    private void showWaitingDialog(String title, String content) {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(this);
        }
        if (waitingDialog.isShowing()) {
            waitingDialog.update(title, content);
            return;
        }
        waitingDialog.update(title, content).show();
    }

    private void hideWaitingDialog() {
        if (waitingDialog != null) waitingDialog.dismiss();
    }

    @Override
    public final void onUpdate() {
    }
}
