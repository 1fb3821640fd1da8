/*
 * Runs the screen for one multiplayer memory dress-up room. It subscribes to the room's progress
 * and chat topics and to this user's inbox topics through the shared ConnectionManager. Each
 * incoming message is handled on the UI thread and drives a four-stage UI through showStage: room
 * setup, preview, dressing and round result. handleMessage updates roomDetail, scoreMap and the
 * timing fields that showStage reads, so those fields must be set before a stage is shown.
 * Membership changes that arrive before the room detail wait in pendingMembers. After a ready
 * message has been sent, or when no room info was passed in, the screen asks for a recovery
 * snapshot, buffers game events, and rebuilds its state in onRoomSnapshot.
 */
package com.belribex.prettygirls.square.gameroom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.cameras.prettygirls.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.belribex.commons.app.ActivityHelper;
import com.belribex.commons.widget.drawable.FrameAnimationDrawable;
import com.belribex.commons.widget.drawable.loader.ResourceFrameLoader;
import com.belribex.prettygirls.LoadingAnimator;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.connection.ConnectionManager;
import com.belribex.prettygirls.dialog.DialogUtil;
import com.belribex.prettygirls.dialog.ExitDialog;
import com.belribex.prettygirls.model.DressupItem;
import com.belribex.prettygirls.model.RankData;
import com.belribex.prettygirls.replay.ReplayManager;
import com.belribex.prettygirls.square.adapter.PlayerAdapter;
import com.belribex.prettygirls.square.dialog.FriendDialog;
import com.belribex.prettygirls.square.dialog.LoadingDialog;
import com.belribex.prettygirls.square.dialog.WaitingDialog;
import com.belribex.prettygirls.square.model.AgainGameEvent;
import com.belribex.prettygirls.square.model.ChatMessage;
import com.belribex.prettygirls.square.entity.DressupScore;
import com.belribex.prettygirls.square.model.FriendApplyData;
import com.belribex.prettygirls.square.model.FriendInfo;
import com.belribex.prettygirls.square.model.NoticeMessage;
import com.belribex.prettygirls.square.entity.PlayerRow;
import com.belribex.prettygirls.square.model.RankEntry;
import com.belribex.prettygirls.square.model.ReadyChangeInfo;
import com.belribex.prettygirls.square.model.RoomBrief;
import com.belribex.prettygirls.square.model.RoomDetail;
import com.belribex.prettygirls.square.entity.SkipDressupEvent;
import com.belribex.prettygirls.square.entity.SkipGameResultEvent;
import com.belribex.prettygirls.square.entity.SkipThinkEvent;
import com.belribex.prettygirls.square.entity.StartGameEvent;
import com.belribex.prettygirls.square.entity.SubjectEvent;
import com.belribex.prettygirls.square.entity.SubjectInfo2;
import com.belribex.prettygirls.square.gameroom.entity.ConnectionEvent;
import com.belribex.prettygirls.square.gameroom.entity.DeleteMemberEvent;
import com.belribex.prettygirls.square.gameroom.entity.DressupSubmit;
import com.belribex.prettygirls.square.gameroom.entity.MatchRoomData;
import com.belribex.prettygirls.square.gameroom.entity.MemberExitEvent;
import com.belribex.prettygirls.square.gameroom.entity.MemberReadyInfo;
import com.belribex.prettygirls.square.gameroom.entity.ReadyInfo;
import com.belribex.prettygirls.square.gameroom.entity.RoomMemberInfo;
import com.belribex.prettygirls.square.gameroom.entity.RoomSettingEvent;
import com.belribex.prettygirls.square.gameroom.entity.UserCheckInfo;
import com.belribex.prettygirls.square.gameroom.panel.DressupRenderer;
import com.belribex.prettygirls.square.gameroom.panel.ScorePanel;
import com.belribex.prettygirls.square.gameroom.replay.ReplayResult;
import com.belribex.prettygirls.square.recovery.entity.DressupEntry;
import com.belribex.prettygirls.square.recovery.entity.ExitRequest;
import com.belribex.prettygirls.square.recovery.entity.RoomMemberData;
import com.belribex.prettygirls.square.recovery.entity.RoomSnapshot;
import com.belribex.prettygirls.square.recovery.entity.ScoreEntry;
import com.belribex.prettygirls.square.recovery.entity.ScorePost;
import com.belribex.prettygirls.util.BitmapUtil;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.EventRecorder;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.util.PrefsUtil;
import com.belribex.prettygirls.util.RankFactory;
import com.belribex.prettygirls.util.SpaceItemDecoration;
import com.belribex.prettygirls.widget.CustomToast;
import com.belribex.prettygirls.widget.LDImageView;
import com.belribex.im.message.ImMessage;
import com.belribex.wmq.Message;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives clicks for the back button and the ready hint, and ActivityHelper foreground and
 * background callbacks, which only update pageVisible.
 */
public class MemoryActivity extends BaseActivity implements View.OnClickListener, ActivityHelper.Listener {

    /**
     * Assigned in onCreate and set back to null in onDestroy. This gives other code a reference to
     * the live room screen.
     */
    public static MemoryActivity instance;
    private ConstraintLayout countdownLayout;
    private ImageView countdownImage;
    private ImageView backgroundImage;
    private TextView countdownText;
    private ImageView backButton;
    private TextView titleText;
    private ImageView previewImage;
    private LinearLayout loadingLayout;
    private ImageView timerImage;
    private TextView readyHint;
    private GameFragment gameFragment;
    private LDImageView dressupView;
    private ChatFragment chatFragment;
    private RecyclerView playerList;
    private PlayerAdapter playerAdapter;
    private ImageView backgroundView;
    private ScorePanel scorePanel;
    private ResultFragment resultFragment;
    /**
     * True while the low-time frame animation plays on timerImage. showLoading sets it and
     * hideLoading clears it. Each countdown tick checks it, so the animation starts once when
     * fewer than 5000 ms remain, not on every tick.
     */
    private boolean timerVisible = false;
    /**
     * Extra milliseconds added after the dressing phase when the result-stage countdown is
     * computed. See the send_dressup_result and skip_dressup cases for the full formula.
     */
    private long roundDurationMs = 16000L;
    private ExitDialog exitDialog;
    private String sessionTopic;
    private String progressTopic;
    private String exitTopic;
    private String quitTopic;
    private String againTopic;
    /**
     * Set just before a detail request is sent. A room_detail message is applied only while this
     * is true, and every room_detail message clears it, so replies that were not requested are
     * ignored.
     */
    private boolean roomDetailPending = false;
    /**
     * True from start_game, or from a recovery snapshot, until a final rank result arrives. It
     * decides whether back, disconnect and exitRoom take the pre-game exit path or the in-game
     * quit path.
     */
    private boolean gameStarted = false;

    private int totalRound;
    private String gameId;
    private String roundId;
    private List<PlayerRow> playerRows = new ArrayList<>();
    /**
     * Latest dressing score per uid for the current round. It is cleared on each get_subject and
     * on each recovery snapshot.
     */
    private HashMap<String, DressupScore> scoreMap = new HashMap<>();
    private Handler handler;
    private SubjectEvent subjectData;
    private SkipGameResultEvent gameResult;
    private CountDownTimer mainCountdown;
    private CountDownTimer startCountdown;
    private int backgroundColor;

    public RoomDetail roomDetail;

    private long roundStartTime;

    private LoadingDialog loadingDialog;

    /**
     * thinkTs and playTs are in seconds and are multiplied by 1000 for the timers. residueThinkMs
     * is the length in milliseconds of the intro countdown in stage 2.
     */
    private long thinkTs;
    private long residueThinkMs;
    private long playTs;

    private FriendDialog friendDialog;
    private AnimatorSet scaleAnimator;
    private FrameAnimationDrawable defaultLoadingDrawable;
    private FrameAnimationDrawable progressDrawable;
    private String userId = UserPrefs.getUserId();
    private String userInboxTopic;
    private String detailTopic;
    private String friendApplyTopic;
    /**
     * Set once the ready message has been published for this room. After that, a further report of
     * the progress topic triggers a recovery request instead of a second ready. onDestroy resets
     * it.
     */
    private boolean exiting = false;
    /**
     * While true, the five game-flow message types are stored in bufferedEvents and not applied.
     * pendingMsgType remembers the type of the last stored event. onRoomSnapshot turns buffering
     * off and folds both into the snapshot.
     */
    private boolean bufferingEvents = false;
    private String pendingMsgType;
    private List<Object> bufferedEvents = new ArrayList<>();

    private List<RankData.RankItem> rankItems;
    /**
     * Outfit entries from a recovery snapshot taken during dressing. Stage 3 restores this user's
     * entry and then clears the list.
     */
    private List<DressupEntry> dressupList;
    /**
     * Length in milliseconds of the stage 4 timer. Set by the score handlers and by recovery just
     * before showStage(4).
     */
    private long countdownRemainingMs;
    /**
     * Holds RoomMemberInfo joins, MemberExitEvent exits and DeleteMemberEvent removals that arrive
     * while roomDetail is still null. They are replayed in order when the room detail is applied.
     */
    private List<Object> pendingMembers = new ArrayList<>();
    /**
     * Hints followed by answer ids for the current subject, passed to the chat fragment in stage
     * 3. showDressupNum stays -1 when it is unknown or fails to parse during recovery.
     */
    private List<String> dressupTips = new ArrayList<>();
    private int showDressupNum = -1;
    private RoomBrief roomInfo;
    public String roomId;
    public String privateType;

    /**
     * Room settings read from the room detail or the snapshot. When a value fails to parse,
     * startGameNum falls back to 3, autoStartNum to 6 and autoStartWaitTime to 5.
     */
    private int startGameNum;
    private int autoStartNum;
    private int autoStartWaitTime;
    private String isAuto;
    /**
     * Seeded from the application foreground flag in initListeners and afterwards kept by
     * onStatusChanged.
     */
    private boolean pageVisible = false;

    private WaitingDialog waitingDialog;


    /**
     * Connection callbacks can arrive off the UI thread, so each one moves its work onto the UI
     * thread before it touches dialogs or fragments.
     */
    ConnectionManager.ConnectionListener connectionListener = new ConnectionManager.ConnectionListener() {

        // message.count is shifted down by one. Shifted values 1 to 3 show the waiting dialog as
        // that number out of "3", and 4 swaps it for the quit confirmation. Example: a count of 3
        // shows "2" of "3", a count of 5 opens showQuitConfirm, and counts of 1 or 6 and above
        // change nothing.
        @Override
        public void onCountdown(final ImMessage message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int count = message.count - 1;
                    if (count > 0 && count < 5) {
                        if (count < 4) {
                            showWaitingDialog(String.valueOf(count), "3");
                        }

                        if (count == 4) {
                            dismissWaitingDialog();
                            showQuitConfirm();
                        }
                    }
                }
            });
        }

        // On reconnect, closes both the waiting dialog and any open exit dialog, so a pending quit
        // prompt goes away once the link is back.
        @Override
        public void onConnected(ImMessage message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissWaitingDialog();
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                }
            });
        }

        // Losing the connection before the game starts leaves the room with result code 30002.
        // During a game the screen stays open, and this user is only marked with state "1", the
        // same value that gaming_user_disconnect uses for others.
        @Override
        public void onDisconnected() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!gameStarted) {
                        finishWithResult();
                    } else if (peopleFragment != null) {
                        peopleFragment.setConnectionState(userId, "1");
                    }
                }
            });

        }
    };

    /**
     * Both launchers start this screen for a result with request code 10002 and the same
     * transition animations. This one passes only an id, so roomInfo stays null and the screen
     * joins through recovery.
     */
    public static void startWithRoomId(Activity activity, String roomId) {
        Intent intent = new Intent(activity, MemoryActivity.class);
        intent.putExtra("roomId", roomId);
        activity.startActivityForResult(intent, 10002);
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    /**
     * Passes the full RoomBrief. A non-null roomInfo makes subscribeTopics request the room detail
     * and makes the first progress-topic report send a ready message.
     */
    public static void startWithRoomInfo(Activity activity, RoomBrief roomInfo) {
        Intent intent = new Intent(activity, MemoryActivity.class);
        intent.putExtra("roomInfo", roomInfo);
        activity.startActivityForResult(intent, 10002);
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    /**
     * The order matters. readIntentExtras builds the topic strings that subscribeTopics uses.
     * bindViews must run before initListeners attaches click listeners. initListeners creates the
     * Handler that message handlers post to, before any subscription can deliver a message.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ak);
        instance = this;

        readIntentExtras();
        bindViews();

        initListeners();
        subscribeTopics();
    }

    /**
     * roomId from the intent takes precedence. The RoomBrief is read for the id and privateType
     * only when no id string was passed, and in that case roomInfo must not be null.
     */
    private void readIntentExtras() {
        roomInfo = getIntent().getParcelableExtra("roomInfo");

        roomId = getIntent().getStringExtra("roomId");
        if (TextUtils.isEmpty(roomId)) {
            roomId = roomInfo.getRoomId();
            privateType = roomInfo.getPrivateType();
        }

        // Example: with room r1 and user u1 these are dg/memory/r1/progress, dg/memory/r1/exit/u1,
        // dg/memory/r1/detail/u1 and dg/memory/r1/session. Progress and session are shared by the
        // room, while exit and detail are per user.
        progressTopic = "dg/memory/" + roomId + "/progress";
        exitTopic = "dg/memory/" + roomId + "/exit/" + userId;
        detailTopic = "dg/memory/" + roomId + "/detail/" + userId;
        sessionTopic = "dg/memory/" + roomId + "/session";
        userInboxTopic = "dg/user/inbox/" + UserPrefs.getUserId() + "/user/info";
        friendApplyTopic = "dg/user/inbox/" + UserPrefs.getUserId() + "/friend/apply";
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.j_);
        titleText = (TextView) findViewById(R.id.a_y);
        countdownText = (TextView) findViewById(R.id.a4v);
        timerImage = (ImageView) findViewById(R.id.kh);
        previewImage = (ImageView) findViewById(R.id.oc);
        loadingLayout = (LinearLayout) findViewById(R.id.to);
        readyHint = (TextView) findViewById(R.id.a4t);
        countdownLayout = (ConstraintLayout) findViewById(R.id.d1);
        countdownImage = (ImageView) findViewById(R.id.kk);
        backgroundImage = (ImageView) findViewById(R.id.kr);
        dressupView = (LDImageView) findViewById(R.id.li);
        backgroundView = (ImageView) findViewById(R.id.jc);

        // The shape type is set to OVAL after the builder calls and before applyTo, so the
        // countdown text gets a round filled background with a 2.0 stroke.
        ShapeBuilder countdownBackground = ShapeBuilder.builder().solid(-1).stroke(this, 2.0F, -13601);
        countdownBackground.shape = GradientDrawable.OVAL;
        countdownBackground.applyTo(countdownText);

        initRecyclerView();

        // The score panel's only callback resets the game fragment, which may still be null before
        // the first showStage.
        scorePanel = new ScorePanel(this, new ScorePanel.Listener() {
            @Override
            public void onAction() {
                if (gameFragment != null) {
                    gameFragment.reset();
                }
            }
        });

        // Kept in a field because the chat fragment's onApply with a null item restores this same
        // colour.
        backgroundColor = getResources().getColor(R.color.by);

        backgroundView.setBackgroundColor(backgroundColor);
    }

    /**
     * A 3-column grid for round results. The item animator is turned off, so full row replacements
     * through setRows do not animate. The first four decoration arguments apply 7 dp of spacing
     * converted to pixels.
     */
    private void initRecyclerView() {
        playerList = (RecyclerView) findViewById(R.id.yz);

        playerAdapter = new PlayerAdapter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        playerList.setLayoutManager(layoutManager);
        playerList.setItemAnimator(null);
        playerList.setAdapter(playerAdapter);

        int spacing = DensityUtil.dp2px(this, 7.0F);
        SpaceItemDecoration decoration = new SpaceItemDecoration(spacing, spacing, spacing, spacing, 0, 0, 0, 0);
        playerList.addItemDecoration(decoration);
    }

    /**
     * First hides every stage-specific view, fragment and dialog, then shows only what the
     * requested stage needs, so any stage can be entered directly, as recovery does. The game
     * fragment is always shown and bound. Stage 1 shows the score panel, 2 the preview with its
     * timers, 3 the dressing view and chat fragment, and 4 the result grid. Any other value leaves
     * only the game fragment.
     */
    private void showStage(int stage) {
        showGameFragmentAndBind();
        scorePanel.setShown(false);
        toggleChatFragment(false, true);
        toggleResultFragment(false);
        togglePeopleFragment(false);

        readyHint.setVisibility(View.GONE);
        countdownLayout.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        playerList.setVisibility(View.GONE);

        // Clears the previous outfit before hiding the view, so stage 3 always starts from an
        // empty dressup view unless a recovered outfit is re-applied.
        dressupView.clearDressup(true);
        dressupView.setVisibility(View.GONE);

        backgroundView.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);


        // Entering any stage closes the between-rounds progress dialog and the end-of-game friend
        // dialog.
        dismissLoadingDialog();
        dismissFriendDialog();

        switch (stage) {
            case 1:// 回忆宫设置
                scorePanel.setShown(true);
                break;

            case 2: // 回忆宫开始
                countdownLayout.setVisibility(View.VISIBLE);

                // Built once and reused. It scales countdownImage from 0 past 1.1 back to 1 while
                // fading it in over 1000 ms, which matches the 1000 ms tick of the intro timer.
                if (scaleAnimator == null) {
                    scaleAnimator = new AnimatorSet();
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(countdownImage, "scaleX", 0.0f, 1.1f, 1f);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(countdownImage, "scaleY", 0.0f, 1.1f, 1f);
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(countdownImage, "alpha", 0.0f, 1f);
                    scaleAnimator.setDuration(1000);
                    scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    scaleAnimator.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);

                }

                // Cancels any intro countdown from an earlier stage 2, so only one intro timer
                // drives countdownImage.
                if (startCountdown != null) {
                    startCountdown.cancel();
                }

                // get_subject sets this to 3000 ms. A value of zero or less skips the intro and
                // shows the preview image at once.
                if (residueThinkMs > 0) {

                    startCountdown = new CountDownTimer(residueThinkMs, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                            if (millisUntilFinished > 2000) {

                                EventRecorder.getInstance().record(MemoryActivity.this, 3);
                                scaleAnimator.cancel();
                                countdownImage.setImageResource(R.drawable.vl);
                                scaleAnimator.start();
                            } else if (millisUntilFinished > 1000) {
                                EventRecorder.getInstance().record(MemoryActivity.this, 3);
                                scaleAnimator.cancel();
                                countdownImage.setImageResource(R.drawable.vk);
                                scaleAnimator.start();

                            } else {
                                EventRecorder.getInstance().record(MemoryActivity.this, 3);
                                scaleAnimator.cancel();
                                countdownImage.setImageResource(R.drawable.vj);
                                scaleAnimator.start();
                            }

                        }

                        @Override
                        public void onFinish() {
                            countdownLayout.setVisibility(View.GONE);
                            showSpinner(backgroundImage);
                        }
                    }.start();
                } else {
                    countdownLayout.setVisibility(View.GONE);
                    previewImage.setVisibility(View.VISIBLE);
                }

                // Only one phase timer runs at a time. The old one is cancelled and its low-time
                // animation hidden before it is replaced.
                if (mainCountdown != null) {
                    hideLoading(timerImage);
                    mainCountdown.cancel();
                }
                // The extra 100 ms makes the first tick show the whole number of seconds. Example:
                // thinkTs 10 gives 10100 ms, the first tick prints 10100 / 1000 = 10, and the
                // low-time animation starts once fewer than 5000 ms remain.
                mainCountdown = new CountDownTimer(thinkTs * 1000 + 100, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        countdownText.setText(String.format(getResources().getString(R.string.ju), millisUntilFinished / 1000L + ""));
                        if (millisUntilFinished < 5000 && !timerVisible) {
                            showLoading(timerImage);
                        }
                    }

                    @Override
                    public void onFinish() {
                        hideLoading(timerImage);
                    }
                };
                mainCountdown.start();

                countdownText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.jr));
                togglePeopleFragment(true);
                loadingLayout.setVisibility(View.VISIBLE);
                // loadingLayout stays visible until the preview bitmap arrives. The listener hides
                // it on success and returns false, so Glide still hands the bitmap to the target
                // below. On a load error it also returns false and nothing hides loadingLayout.
                Glide.with(this)
                        .load(subjectData.getSubjectInfo().getPreview())
                        .asBitmap()
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public final boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean fromMemoryCache, boolean isFirstResource) {
                                return hideLoadingLayout();
                            }

                            private boolean hideLoadingLayout() {
                                loadingLayout.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public final boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                showPreview(resource);
                            }

                            // Scales the bitmap to the screen width and keeps its aspect ratio.
                            // Example: a 540x960 bitmap on a 1080-pixel-wide screen has ratio 2.0
                            // and becomes 1080x1920.
                            private void showPreview(Bitmap bitmap) {
                                int canvasWidth = screenWidth;

                                int originalWidth = bitmap.getWidth();
                                int originalHeight = bitmap.getHeight();
                                float scaleRatio = (float) canvasWidth / originalWidth;
                                int canvasHeight = (int) (originalHeight * scaleRatio);
                                Bitmap newBitmap = BitmapUtil.scaleBitmap(bitmap, canvasWidth, canvasHeight);
                                previewImage.setImageBitmap(newBitmap);
                            }
                        });

                break;
            // The dressing stage uses playTs in the same way stage 2 uses thinkTs: it is converted
            // to milliseconds with 100 ms added.
            case 3:  // 回忆宫答题
                if (mainCountdown != null) {
                    hideLoading(timerImage);
                    mainCountdown.cancel();
                }
                mainCountdown = new CountDownTimer(playTs * 1000 + 100, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        countdownText.setText(String.format(getResources().getString(R.string.ju), millisUntilFinished / 1000L + ""));
                        if (millisUntilFinished < 5000 && !timerVisible) {
                            showLoading(timerImage);
                        }
                    }

                    @Override
                    public void onFinish() {
                        hideLoading(timerImage);
                    }
                };
                mainCountdown.start();

                countdownText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.jo));
                togglePeopleFragment(true);
                readyHint.setVisibility(View.VISIBLE);
                dressupView.setVisibility(View.VISIBLE);
                backgroundView.setVisibility(View.VISIBLE);
                // Shows the chat fragment with a reset. That queues chatFragment.reset on the
                // handler 200 ms ahead. The timer start posted here uses the same 200 ms delay and
                // is queued after it, so it runs after the reset.
                toggleChatFragment(true, true);
                if (chatFragment != null) {
                    chatFragment.init(dressupTips, showDressupNum);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatFragment.startTimer(playTs);
                        }
                    }, 200);
                }

                // dressupList is set only by recovery into stage 3. The loop finds this user's
                // saved outfit and, after 400 ms (later than the 200 ms reset), restores it in the
                // chat fragment and on the dressup view. It then clears the list, so a later stage
                // 3 does not restore it again.
                if (dressupList != null && dressupList.size() > 0) {
                    for (final DressupEntry entry : dressupList) {
                        if (UserPrefs.getUserId().equals(entry.getUid())) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (chatFragment != null) {
                                        chatFragment.showDressup(entry.getDressupId());
                                    }
                                    dressupView.clearDressup(true);
                                    DressupRenderer.render(dressupView, backgroundView, rankItems, entry.getDressupId(), screenWidth, screenHeight);
                                    dressupList.clear();
                                }
                            }, 400);
                            break;
                        }
                    }
                }
                break;
            // The result stage counts down from countdownRemainingMs as given, with no offset
            // added. That value must be set before this stage is shown.
            case 4: // 回忆宫结果
                if (mainCountdown != null) {
                    hideLoading(timerImage);
                    mainCountdown.cancel();
                }
                mainCountdown = new CountDownTimer(countdownRemainingMs, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        countdownText.setText(String.format(getResources().getString(R.string.ju), millisUntilFinished / 1000L + ""));
                        if (millisUntilFinished < 5000 && !timerVisible) {
                            showLoading(timerImage);
                        }
                    }

                    @Override
                    public void onFinish() {
                        hideLoading(timerImage);
                    }
                };
                mainCountdown.start();

                countdownText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.jn));
                togglePeopleFragment(true);
                playerList.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * progressDrawable is created once and keeps its listener. Starting the animation makes
     * previewImage visible, and ending it stops and hides the target view. Any animation already
     * on the view is stopped first, so a second call restarts the animation cleanly.
     */
    private void showSpinner(final ImageView targetView) {
        EventRecorder.getInstance().record(this, 5);
        LoadingAnimator.stopAnimation(targetView);

        targetView.setVisibility(View.VISIBLE);

        if (progressDrawable == null) {
            progressDrawable = new FrameAnimationDrawable(new ResourceFrameLoader(this, R.drawable.bv));
            progressDrawable.listener = new FrameAnimationDrawable.AnimatedDrawableListener() {
                @Override
                public void onAnimationProgress(int index) {
                }

                @Override
                public void onAnimationStart() {
                    previewImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd() {
                    LoadingAnimator.stopAnimation(targetView);
                    targetView.setVisibility(View.GONE);

                }
            };
        }
        targetView.setImageDrawable(progressDrawable);

        LoadingAnimator.startAnimation(targetView);
    }

    /**
     * Stops any running animation before starting again, so calling this twice restarts the frames
     * instead of stacking them. The drawable is created on first use and then shared by every
     * phase timer.
     */
    private void showLoading(ImageView imageView) {
        LoadingAnimator.stopAnimation(imageView);
        imageView.setVisibility(View.VISIBLE);
        if (defaultLoadingDrawable == null) {
            defaultLoadingDrawable = new FrameAnimationDrawable(new ResourceFrameLoader(this, R.drawable.b2));
        }

        imageView.setImageDrawable(defaultLoadingDrawable);

        LoadingAnimator.startAnimation(imageView);
        timerVisible = true;
    }

    private void hideLoading(ImageView imageView) {
        LoadingAnimator.stopAnimation(imageView);
        imageView.setVisibility(View.GONE);
        timerVisible = false;
    }

    /**
     * The Handler is created here, on the main thread, during onCreate and before subscribeTopics.
     * Every delayed runnable in this class posts to it.
     */
    protected void initListeners() {
        pageVisible = PrettyGirlsApplication.isForeground();

        backButton.setOnClickListener(this);
        readyHint.setOnClickListener(this);

        handler = new Handler();
    }

    /**
     * Removes the three listeners that subscribeTopics registered, so ConnectionManager no longer
     * calls into this destroyed screen. It also stops the phase timer and its animation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        exiting = false;
        ConnectionManager.getInstance().removeTopicListener(topicListener);
        ConnectionManager.getInstance().removeMessageListener(roomMessageListener);
        ConnectionManager.getInstance().removeConnectionListener(connectionListener);
        hideLoading(timerImage);
        if (mainCountdown != null) {
            mainCountdown.cancel();
        }

        ActivityHelper.unregister(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (chatFragment != null) {
            chatFragment.onPause();
        }
    }

    /**
     * Pause is forwarded to the chat fragment whenever it exists, but resume only when it is
     * currently shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFragmentShown(chatFragment)) {
            chatFragment.onResume();
        }
    }

    /**
     * Reacts each time ConnectionManager reports the progress topic among subscribed topics. A
     * null list is ignored.
     */
    ConnectionManager.TopicListener topicListener = new ConnectionManager.TopicListener() {
        @Override
        public void onTopics(String[] topics) {
            if (topics == null) {
                return;
            }
            for (String topic : topics) {
                if (progressTopic.equals(topic)) {
                    // 没有房间信息或已发送过准备时，缓存进度消息并请求恢复房间
                    if (roomInfo == null || exiting) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(true);
                            }
                        });
                        // Buffering starts before the recovery request is sent, so progress events
                        // that arrive before the snapshot are stored and not applied. Any
                        // previously buffered events and type are discarded.
                        bufferingEvents = true;
                        pendingMsgType = null;
                        bufferedEvents.clear();
                        Message request = new Message();
                        request.setQos(Message.QOS_AT_LEAST_ONCE);
                        request.retained = false;
                        request.topic = "dg/room/get/recover/" + UserPrefs.getUserId();
                        request.payload = "{\"getBase\": \"0\"}".getBytes();
                        ConnectionManager.getInstance().send(request);
                    } else {
                        // On the first report with room info present, marks ready as sent, then
                        // publishes ready type 1 with this user's position type from the
                        // RoomBrief. The return stops scanning the remaining topics.
                        exiting = true;
                        Message request = new Message();
                        request.topic = "dg/memory/" + roomId + "/ready/" + UserPrefs.getUserId();
                        request.setQos(Message.QOS_AT_LEAST_ONCE);
                        request.retained = false;
                        ReadyInfo readyInfo = new ReadyInfo();
                        readyInfo.setReadyType(1);
                        readyInfo.setPostype(roomInfo.getPostype());
                        request.payload = new Gson().toJson(readyInfo).getBytes();
                        ConnectionManager.getInstance().send(request);
                        return;
                    }
                }
            }

        }

    };

    ConnectionManager.MessageListener roomMessageListener = new ConnectionManager.MessageListener() {
        @Override
        public boolean matches(String topic) {
            if (TextUtils.isEmpty(topic)) {
                return false;
            }
            return (topic.equals(progressTopic)
                    || topic.equals(sessionTopic)
                    || topic.equals(userInboxTopic)
                    || topic.equals(friendApplyTopic)
                    || topic.equals("dg/user/inbox/" + UserPrefs.getUserId() + "/notice/msg"));
        }

        @Override
        public void onMessage(final String topic, final byte[] body) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Decodes the body with the platform default charset. Each topic goes to its
                    // own handler on the UI thread.
                    String json = new String(body);
                    if (topic.equals(progressTopic)) {
                        NoticeMessage<String> message;
                        try {
                            message = new NoticeMessage<>();
                            // All four fields must be present and of the right type, because the
                            // JSONObject getters throw otherwise and that is rethrown as
                            // IllegalArgumentException. data is read as a raw string and parsed
                            // later per msgType.
                            JSONObject jsonObject = new JSONObject(json);
                            message.setCode(jsonObject.getInt("code"));
                            message.setMsg(jsonObject.getString("msg"));
                            message.setMsgType(jsonObject.getString("msgType"));
                            message.setData(jsonObject.getString("data"));
                        } catch (JSONException jex) {
                            throw new IllegalArgumentException("Illegal JSON: " + json + "\nMessage: " + jex.getMessage());
                        }
                        // Only messages with code 0 and a msgType reach handleMessage. Error codes
                        // on the progress topic are dropped silently.
                        if (message.getCode() != 0 || message.getMsgType() == null) {
                            return;
                        }
                        handleMessage(message);
                    } else if (topic.equals(sessionTopic)) {
                        handleChatJson(json);
                    } else if (topic.equals(userInboxTopic)) {
                        handleUserInfo(json);
                    } else if (topic.equals(friendApplyTopic)) {
                        handleFriendApply(json);
                    } else if (topic.equals("dg/user/inbox/" + UserPrefs.getUserId() + "/notice/msg")) {
                        handleNotice(json);
                    }
                }
            });
        }
    };

    private List<ChatMessage> chatMessages = new ArrayList<>();

    /**
     * Chat is sent only once a room detail with a people list exists. buildChatMessage returns
     * null, and nothing is sent, when this user is not in that list.
     */
    private GameFragment.Listener gameListener = new GameFragment.Listener() {
        @Override
        public void onChat(String text) {
            if (roomDetail != null && roomDetail.getPeopleList() != null) {
                Message socketRequest = buildChatMessage(userId, text);
                if (socketRequest != null) {
                    ConnectionManager.getInstance().send(socketRequest);
                }
            }
        }
    };

    /**
     * Listeners are added before the subscriptions, so the progress-topic report and the first
     * messages are not missed. roomDetailPending is set before the detail request goes out, so the
     * reply is accepted. The connection listener is added last.
     */
    private void subscribeTopics() {
        ConnectionManager.getInstance().addTopicListener(topicListener);
        ConnectionManager.getInstance().addMessageListener(roomMessageListener);
        ConnectionManager.getInstance().subscribe(progressTopic);
        ConnectionManager.getInstance().subscribe(sessionTopic);
        ConnectionManager.getInstance().subscribe(userInboxTopic);
        ConnectionManager.getInstance().subscribe(friendApplyTopic);
        if (roomInfo != null) {
            roomDetailPending = true;
            ConnectionManager.getInstance().send(buildRequest(detailTopic));
        }
        ConnectionManager.getInstance().addConnectionListener(connectionListener);

    }

    /**
     * Dispatches a progress message by msgType. Membership events change roomDetail when it exists
     * and otherwise go to pendingMembers. Game-flow events set ids and timings and then call
     * showStage. While bufferingEvents is true, the five game-flow types are stored for
     * onRoomSnapshot instead of applied. Unknown types fall through.
     */
    private void handleMessage(final NoticeMessage<String> message) {
        String msgType = message.getMsgType();
        switch (msgType) {
            case "delete_member":
                DeleteMemberEvent deleteMemberEvent;
                try {
                    Type eventType = new TypeToken<DeleteMemberEvent>() {
                    }.getType();
                    deleteMemberEvent = new Gson().fromJson(message.getData(), eventType);
                } catch (Exception ex) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }

                // With a room detail, removes the first member with the kicked uid. Without one,
                // queued joins for that uid are removed. If none was found, the removal itself is
                // queued, so a later room_detail drops that member. The score panel is told in
                // both cases.
                if (roomDetail != null) {
                    for (int i = 0; i < roomDetail.getPeopleList().size(); i++) {
                        if (roomDetail.getPeopleList().get(i).getUid().equals(deleteMemberEvent.getDeleteToUid())) {
                            roomDetail.getPeopleList().remove(i);
                            break;
                        }
                    }
                    if (peopleFragment != null) {
                        peopleFragment.setPlayers(roomDetail.getPeopleList());
                    }
                } else {
                    boolean hasExisted = false;
                    for (int i = 0; i < pendingMembers.size(); i++) {
                        if (pendingMembers.get(i) instanceof RoomMemberInfo) {
                            if (deleteMemberEvent.getDeleteToUid().equals(((RoomMemberInfo) (pendingMembers.get(i))).getUid())) {
                                pendingMembers.remove(i);
                                i--;
                                hasExisted = true;
                            }
                        }
                    }
                    if (!hasExisted) {
                        pendingMembers.add(deleteMemberEvent);
                    }
                }
                scorePanel.deleteMember(deleteMemberEvent);
                break; // 成员踢出
            // Removal during a game only updates the people list and the score panel. roomDetail
            // keeps the member.
            case "game_delete_member":
                MemberExitEvent memberExitGamingEvent;
                try {
                    Type exitType = new TypeToken<MemberExitEvent>() {
                    }.getType();
                    memberExitGamingEvent = new Gson().fromJson(message.getData(), exitType);
                } catch (Exception ex) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }

                if (peopleFragment != null) {
                    peopleFragment.removePlayer(memberExitGamingEvent.getExitUid());
                }
                scorePanel.removeMember(memberExitGamingEvent);
                break;
            case "room_detail":
                if (roomDetailPending) {
                    roomDetail = RoomDetail.parse(message.getData());

                    // A missing or non-numeric value falls back to its default: startGameNum 3,
                    // autoStartNum 6 and autoStartWaitTime 5.
                    try {
                        startGameNum = Integer.parseInt(roomDetail.getStartGameNum());
                    } catch (Exception ex) {
                        startGameNum = 3;
                    }

                    try {
                        autoStartNum = Integer.parseInt(roomDetail.getAutoStartNum());
                    } catch (Exception ex) {
                        autoStartNum = 6;
                    }

                    try {
                        autoStartWaitTime = Integer.parseInt(roomDetail.getAutoStartWaitTime());
                    } catch (Exception ex) {
                        autoStartWaitTime = 5;
                    }
                    isAuto = roomDetail.getIsAuto();

                    // Replays pending events in arrival order. A join is added unless its uid is
                    // already listed, and an exit or kick removes every entry with that uid.
                    // Example: pending [join A, exit B] over people [B, C] gives [B, C, A] and
                    // then [C, A].
                    if (pendingMembers.size() > 0) {
                        for (int i = 0; i < pendingMembers.size(); i++) {
                            if (pendingMembers.get(i) instanceof RoomMemberInfo) { // 加入房间
                                boolean hasExisted = false;
                                for (RoomMemberInfo member : roomDetail.getPeopleList()) {
                                    if (member.getUid().equals(((RoomMemberInfo) (pendingMembers.get(i))).getUid())) {
                                        hasExisted = true;
                                    }
                                }
                                if (!hasExisted) {
                                    roomDetail.getPeopleList().add((RoomMemberInfo) pendingMembers.get(i));
                                }
                            } else if (pendingMembers.get(i) instanceof MemberExitEvent) { // 成员退出
                                for (int j = 0; j < roomDetail.getPeopleList().size(); j++) {
                                    if (roomDetail.getPeopleList().get(j).getUid().equals(((MemberExitEvent) (pendingMembers.get(i))).getExitUid())) {
                                        roomDetail.getPeopleList().remove(j);
                                        j--;
                                    }
                                }
                            } else if (pendingMembers.get(i) instanceof DeleteMemberEvent) { // 成员踢出
                                for (int j = 0; j < roomDetail.getPeopleList().size(); j++) {
                                    if (roomDetail.getPeopleList().get(j).getUid().equals(((DeleteMemberEvent) (pendingMembers.get(i))).getDeleteToUid())) {
                                        roomDetail.getPeopleList().remove(j);
                                        j--;
                                    }
                                }
                            }
                        }
                        pendingMembers.clear();
                    }

                    scorePanel.setStartGameNum(startGameNum);
                    scorePanel.setAutoStart(isAuto, autoStartNum, autoStartWaitTime);
                    scorePanel.setPlayers(roomDetail.getPeopleList());
                    showStage(1);
                    if (peopleFragment != null) {
                        peopleFragment.setPlayers(roomDetail.getPeopleList());
                    }
                }
                // Cleared even when the detail was not applied, so only one room_detail is
                // accepted per request.
                roomDetailPending = false;
                break; // 房间详情
            case "match_room":
            case "agree_join_room": // 同意申请加入房间
                RoomMemberInfo match;
                try {
                    Type eventType = new TypeToken<MatchRoomData>() {
                    }.getType();
                    MatchRoomData matchRoomData = new Gson().fromJson(message.getData(), eventType);

                    // Copies the match payload into a member record whose uid is set from the
                    // payload after construction.
                    match = new RoomMemberInfo("");
                    match.setReadyType(matchRoomData.getReadyType());
                    match.setAvatar(matchRoomData.getAvatar());
                    match.setPostype(matchRoomData.getPostype());
                    match.setPreview(matchRoomData.getPreview());
                    match.setUid(matchRoomData.getUid());
                    match.setUserName(matchRoomData.getName());
                    match.setUserType(matchRoomData.getUserType());
                } catch (Exception ex) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }

                // Without a room detail, the join is queued unless a queued exit or kick already
                // names the same uid. With a room detail, the member is appended as given. The
                // score panel gets the player in both cases.
                if (roomDetail == null) {
                    boolean hasExited = false;
                    for (int i = 0; i < pendingMembers.size(); i++) {
                        if (pendingMembers.get(i) instanceof MemberExitEvent) {
                            if (match.getUid().equals(((MemberExitEvent) pendingMembers.get(i)).getExitUid())) {
                                hasExited = true;
                            }
                        } else if (pendingMembers.get(i) instanceof DeleteMemberEvent) {
                            if (match.getUid().equals(((DeleteMemberEvent) pendingMembers.get(i)).getDeleteToUid())) {
                                hasExited = true;
                            }
                        }
                    }
                    if (!hasExited) {
                        pendingMembers.add(match);
                    }
                } else {
                    roomDetail.getPeopleList().add(match);
                    if (peopleFragment != null) {
                        peopleFragment.setPlayers(roomDetail.getPeopleList());
                    }
                }

                scorePanel.addPlayer(match);

                break; // 发送匹配房间结果 房间待加入
            case "member_exit":
                MemberExitEvent memberExitEvent;
                try {
                    Type exitType = new TypeToken<MemberExitEvent>() {
                    }.getType();
                    memberExitEvent = new Gson().fromJson(message.getData(), exitType);
                } catch (Exception ex) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }

                // Without a room detail, queued joins for the uid are removed, or the exit is
                // queued if there were none. The break here returns before the score panel is
                // updated.
                if (roomDetail == null) {
                    boolean hasExisted = false;
                    for (int i = 0; i < pendingMembers.size(); i++) {
                        if (pendingMembers.get(i) instanceof RoomMemberInfo) { // 加入房间
                            if (memberExitEvent.getExitUid().equals(((RoomMemberInfo) (pendingMembers.get(i))).getUid())) {
                                pendingMembers.remove(i);
                                i--;
                                hasExisted = true;
                            }
                        }
                    }
                    if (!hasExisted) {
                        pendingMembers.add(memberExitEvent);
                    }
                    break;
                }

                // Only the first member with the exiting uid is removed from the room detail.
                int index = 0;
                for (; index < roomDetail.getPeopleList().size(); ) {
                    if (roomDetail.getPeopleList().get(index).getUid().equals(memberExitEvent.getExitUid())) {
                        roomDetail.getPeopleList().remove(index);
                        break;
                    }
                    index++;
                }

                scorePanel.removeMember(memberExitEvent);
                if (peopleFragment != null) {
                    peopleFragment.setPlayers(roomDetail.getPeopleList());
                }

                break; // 成员退出
            case "member_ready":
                MemberReadyInfo memberReadyInfo;
                try {
                    Type eventType = new TypeToken<MemberReadyInfo>() {
                    }.getType();
                    memberReadyInfo = new Gson().fromJson(message.getData(), eventType);
                } catch (Exception ex) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                scorePanel.updateMemberReady(memberReadyInfo);
                break; // 成员准备
            case "room_setting":
                RoomSettingEvent roomSettingEvent;
                try {
                    Type eventType = new TypeToken<RoomSettingEvent>() {
                    }.getType();
                    roomSettingEvent = new Gson().fromJson(message.getData(), eventType);
                } catch (Exception ex) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                privateType = roomSettingEvent.getPrivateType();
                scorePanel.applySetting(roomSettingEvent);
                break; // 修改设置
            case "close_room_and_exit":
                break; // 关闭房间
            case "again_game":
                AgainGameEvent againEvent = AgainGameEvent.parse(message.getData());
                if (againEvent == null) {
                    return;
                }
                // Only this user's own again event requests a fresh room detail. The reply to that
                // request returns the screen to stage 1.
                if (userId.equals(againEvent.getUid())) {
                    roomDetailPending = true;
                    ConnectionManager.getInstance().send(buildRequest(detailTopic));
                }
                break;
            // Marks the game as started and gives the result grid a fresh rank list, which is also
            // kept for rendering recovered outfits.
            case "start_game": // 开始游戏
                gameStarted = true;
                StartGameEvent.parse(message.getData());
                rankItems = RankFactory.create();
                if (playerAdapter != null) {
                    playerAdapter.setRanks(rankItems);
                }
                break;
            case "get_subject": // 题目
                // The previous round's scores and grid are cleared first, so they are reset even
                // when the subject itself is then buffered.
                scoreMap.clear();
                playerRows.clear();
                playerAdapter.setRows(playerRows, true);
                subjectData = SubjectEvent.parse(message.getData());

                // Tips come first, followed by the answer ids, and the chat fragment receives the
                // list in that order.
                dressupTips.clear();
                dressupTips.addAll(subjectData.getSubjectInfo().getDressupTips());
                dressupTips.addAll(subjectData.getSubjectInfo().getDressupAnswer());
                showDressupNum = subjectData.getSubjectInfo().getShowDressupNum();

                if (subjectData == null) {
                    throw new NullPointerException("MemorySubjectData must be not null");
                }

                if (subjectData.getSubjectInfo() == null) {
                    throw new NullPointerException("MemorySubjectInfo must be not null");
                }

                if (bufferingEvents) {
                    pendingMsgType = "get_subject";
                    bufferedEvents.add(subjectData);
                    return;
                }

                gameId = subjectData.getGameId();
                roundId = subjectData.getRoundId();
                totalRound = subjectData.getSubjectInfo().getTotalRound();
                // thinkTs arrives as a string of seconds. The intro always lasts 3000 ms for a
                // live subject.
                thinkTs = Long.parseLong(subjectData.getSubjectInfo().getThinkTs());
                residueThinkMs = 1000 * (long) (3);
                showStage(2);
                break;
            case "skip_think_subject": // 跳过思考
                SkipThinkEvent thinkEvent = SkipThinkEvent.parse(message.getData());
                if (bufferingEvents) {
                    pendingMsgType = "skip_think_subject";
                    bufferedEvents.add(thinkEvent);
                    return;
                }
                gameId = thinkEvent.getGameId();
                roundId = thinkEvent.getRoundId();
                // Records the local time when dressing starts. The result-stage countdown is later
                // measured from it.
                roundStartTime = System.currentTimeMillis();
                playTs = Long.parseLong(thinkEvent.getPlayTs());

                showStage(3);
                break;
            case "send_dressup_result": // 服装结果
                DressupScore dressupScore = DressupScore.parse(message.getData());
                if (bufferingEvents) {
                    pendingMsgType = "send_dressup_result";
                    bufferedEvents.add(dressupScore);
                    return;
                }
                // Any score marks that member complete in the grid. Only this user's own score
                // moves the screen to the result stage.
                scoreMap.put(dressupScore.getUid(), dressupScore);
                refreshReadyPlayers();

                if (userId.equals(dressupScore.getUid())) {
                    // Time left is the play time plus roundDurationMs minus the time spent since
                    // dressing began, plus 100 ms. Example: playTs 60 and a submission 20 s in
                    // gives 60000 + 16000 - 20000 + 100 = 56100 ms.
                    countdownRemainingMs = playTs * 1000 + roundDurationMs - System.currentTimeMillis() + roundStartTime + 100;
                    showStage(4);

                    toggleResultFragment(true);
                    resultFragment.showResult(subjectData.getSubjectInfo(), scoreMap.get(UserPrefs.getUserId()));

                }

                break;
            case "skip_dressup": // 服装分数
                SkipDressupEvent dressupEvent = SkipDressupEvent.parse(message.getData());

                if (bufferingEvents) {
                    pendingMsgType = "skip_dressup";
                    bufferedEvents.add(dressupEvent);
                    return;
                }
                // Rebuilds the grid with final scores and MVP flags for every listed member.
                refreshScorePlayers(dressupEvent.getUserScoreList());
                // If this user's score already arrived, the screen is already on the result stage
                // and only the grid changes. Otherwise it moves there now and builds the user's
                // score from the list. If the user is not listed, an empty DressupScore is shown.
                if (scoreMap.get(userId) != null) {
                    break;
                } else {
                    countdownRemainingMs = playTs * 1000 + roundDurationMs - System.currentTimeMillis() + roundStartTime + 100;
                    showStage(4);
                    toggleResultFragment(true);
                    DressupScore userScore = new DressupScore();
                    for (SkipDressupEvent.UserScore entry : dressupEvent.getUserScoreList()) {
                        if (userId.equals(entry.getUid())) {
                            userScore.setTotalScore(entry.getScore());
                            userScore.setDressupIdList(entry.getDressupIdList());
                            userScore.setScoreDetail(entry.getScoreDetail());
                        }
                    }

                    resultFragment.showResult(subjectData.getSubjectInfo(), userScore);
                }

                break;
            case "skip_game_result": // 整局结束
                gameResult = SkipGameResultEvent.parse(message.getData());

                if (bufferingEvents) {
                    pendingMsgType = "skip_game_result";
                    bufferedEvents.add(gameResult);
                    return;
                }

                // A next action of "rank" ends the game. gameStarted is cleared, and the friend
                // dialog opens with this user's rank entry, or with null when the rank list is
                // empty. A non-empty list without this user opens no dialog.
                if ("rank".equals(gameResult.getNextAction())) {
                    gameStarted = false;
                    List<RankEntry> rankList = gameResult.getRankList();

                    if (rankList == null || rankList.size() == 0) {
                        showFriendDialog(null);
                        return;
                    }

                    for (RankEntry entry : rankList) {
                        if (entry == null) {
                            continue;
                        }
                        if (userId.equals(entry.getUid())) {
                            showFriendDialog(entry);
                        }
                    }

                } else {
                    // Any other next action is a round change. The round ids are parsed as
                    // integers and shown in the progress dialog until the next stage closes it.
                    int currentRound = Integer.valueOf(gameResult.getRoundId());
                    int nextRound = Integer.valueOf(gameResult.getNextRoundId());

                    showRoundProgress(totalRound, currentRound, nextRound);
                }

                break;
            case "change_ready_in_rank": // 准备
                ReadyChangeInfo readyChangeInfo;
                try {
                    Type eventType = new TypeToken<ReadyChangeInfo>() {
                    }.getType();
                    readyChangeInfo = new Gson().fromJson(message.getData(), eventType);
                } catch (Exception ex) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                scorePanel.updateReady(readyChangeInfo.getReadyInfo());
                break;
            // Connection state "0" marks a member as connected and "1" as disconnected in the
            // people list.
            case "gaming_user_connect":
                ConnectionEvent connectionEvent;
                try {
                    Type eventType = new TypeToken<ConnectionEvent>() {
                    }.getType();
                    connectionEvent = new Gson().fromJson(message.getData(), eventType);
                } catch (Exception ex) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                if (peopleFragment != null) {
                    peopleFragment.setConnectionState(connectionEvent.getUid(), "0");
                }

                break;
            case "gaming_user_disconnect":
                ConnectionEvent disconnectEvent;
                try {
                    Type eventType = new TypeToken<ConnectionEvent>() {
                    }.getType();
                    disconnectEvent = new Gson().fromJson(message.getData(), eventType);
                } catch (Exception ex) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                if (peopleFragment != null) {
                    peopleFragment.setConnectionState(disconnectEvent.getUid(), "1");
                }
                break;
        }
    }

    /**
     * Only reached before the game has started, so exitRoom takes the unsubscribe-and-exit path
     * after result code 30002 is set.
     */
    private void finishWithResult() {
        setResult(30002);
        exitRoom();
    }

    /**
     * Rebuilds the grid in room order and skips members whose isOut is "1". Members with a score
     * appear complete with outfit and total, the rest as incomplete rows. roomDetail must not be
     * null here.
     */
    private void refreshReadyPlayers() {
        playerRows.clear();
        if (roomDetail.getPeopleList() != null) {
            for (RoomMemberInfo member : roomDetail.getPeopleList()) {
                if ("1".equals(member.getIsOut())) {
                    continue;
                }
                DressupScore score;
                if ((score = scoreMap.get(member.getUid())) != null) {
                    PlayerRow playerRow = new PlayerRow();
                    playerRow.setUid(member.getUid());
                    playerRow.setUserName(member.getUserName());
                    playerRow.setAvatar(member.getAvatar());
                    playerRow.setComplete(true);
                    playerRow.setDressupIdList(score.getDressupIdList());
                    playerRow.setTotalScore(score.getTotalScore());

                    playerRows.add(playerRow);
                } else {
                    PlayerRow playerRow = new PlayerRow();
                    playerRow.setUid(member.getUid());
                    playerRow.setUserName(member.getUserName());
                    playerRow.setAvatar(member.getAvatar());
                    playerRow.setComplete(false);
                    playerRows.add(playerRow);
                }
            }
        }
        playerAdapter.setRows(playerRows, true);
    }

    /**
     * Only members present in the score list get a row, so members without a score are left out.
     * If the result fragment is hidden, pendingRank is set on the adapter.
     */
    private void refreshScorePlayers(List<SkipDressupEvent.UserScore> userScoreList) {
        playerRows.clear();

        if (roomDetail != null && roomDetail.getPeopleList() != null) {
            for (RoomMemberInfo member : roomDetail.getPeopleList()) {

                if ("1".equals(member.getIsOut())) {
                    continue;
                }

                for (SkipDressupEvent.UserScore score : userScoreList) {
                    if (member.getUid().equals(score.getUid())) {
                        PlayerRow playerRow = new PlayerRow();
                        playerRow.setUid(member.getUid());
                        playerRow.setUserName(member.getUserName());
                        playerRow.setAvatar(member.getAvatar());
                        playerRow.setComplete(true);
                        playerRow.setDressupIdList(score.getDressupIdList());
                        playerRow.setTotalScore(score.getScore());
                        playerRow.setIsMvp(score.getIsMvp());

                        playerRows.add(playerRow);
                        break;
                    }
                }
            }
        }
        playerAdapter.setRows(playerRows, true);

        if (!isFragmentShown(resultFragment)) {
            playerAdapter.pendingRank = true;
        }
    }

    /**
     * Chat messages that ChatMessage.parse cannot read are dropped.
     */
    private void handleChatJson(String json) {
        ChatMessage chatMessage = ChatMessage.parse(json);
        if (chatMessage == null) {
            return;
        }
        onChatReceived(chatMessage);
    }

    /**
     * Parse failures and empty payloads are ignored. An apply is shown only when this user is the
     * sender and the friend dialog exists.
     */
    private void handleFriendApply(String json) {
        NoticeMessage<FriendApplyData> message;
        try {
            Type type = new TypeToken<NoticeMessage<FriendApplyData>>() {
            }.getType();
            message = new Gson().fromJson(json, type);
        } catch (Exception ex) {
            return;
        }
        if (message == null || message.getData() == null) {
            return;
        }
        FriendApplyData data = message.getData();
        if (userId.equals(data.getFromUid())) {
            if (friendDialog != null) {
                friendDialog.showApply(data);
            }

        }

    }


    /**
     * A check_user_info reply opens the user card in the score panel when it is visible, otherwise
     * in the people fragment when that is shown. Code 1 shows the server's message as a toast.
     * Malformed JSON is rethrown as IllegalArgumentException.
     */
    private void handleUserInfo(String json) {
        NoticeMessage<String> message;
        try {
            message = new NoticeMessage<>();
            JSONObject jsonObject = new JSONObject(json);
            message.setCode(jsonObject.getInt("code"));
            message.setMsg(jsonObject.getString("msg"));
            message.setMsgType(jsonObject.getString("msgType"));
            message.setData(jsonObject.getString("data"));
        } catch (JSONException jex) {
            throw new IllegalArgumentException("Illegal JSON: " + json);
        }
        if (message.getCode() == 0 && message.getMsgType() != null) {
            if ("check_user_info".equals(message.getMsgType())) {
                UserCheckInfo checkInfo;
                try {
                    Type type = new TypeToken<UserCheckInfo>() {
                    }.getType();
                    checkInfo = new Gson().fromJson(message.getData(), type);
                } catch (Exception ex) {
                    throw new IllegalArgumentException("Illegal JSON: " + message.getData());
                }
                if (isVisible(scorePanel.view)) {
                    scorePanel.showUserCard(checkInfo);
                } else if (isFragmentShown(peopleFragment)) {
                    peopleFragment.showUserCard(checkInfo);
                }
            }
        } else if (message.getCode() == 1) {
            Toast.makeText(this, message.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the other handlers, JSON errors are ignored here and the data field is not read. Only
     * code 1 with a listed msgType produces a toast.
     */
    private void handleNotice(String json) {
        NoticeMessage<String> message;
        try {
            message = new NoticeMessage<>();
            JSONObject jsonObject = new JSONObject(json);
            message.setCode(jsonObject.getInt("code"));
            message.setMsg(jsonObject.getString("msg"));
            message.setMsgType(jsonObject.getString("msgType"));
        } catch (JSONException jex) {
            return;
        }
        if (message.getCode() == 1) {
            if (message.getMsgType() != null && isToastMsgType(message.getMsgType())) {
                CustomToast.makeText(this, message.getMsg(), 2).show();
            }
        }
    }

    /**
     * The msgTypes whose error notices are shown to the user. Any other type is ignored by
     * handleNotice.
     */
    private static boolean isToastMsgType(String msgType) {
        return "start_game".equals(msgType)
                || "get_subject".equals(msgType)
                || "skip_think_subject".equals(msgType)
                || "skip_game_result".equals(msgType)
                || "skip_dressup".equals(msgType)
                || "change_ready_in_rank".equals(msgType)
                || "invite_member".equals(msgType)
                || "room_detail".equals(msgType)
                || "close_room_and_exit".equals(msgType)
                || "room_setting".equals(msgType)
                || "match_room".equals(msgType)
                || "delete_member".equals(msgType)
                || "create_room".equals(msgType)
                || "member_ready".equals(msgType)
                || "apply_friend".equals(msgType)
                || "again_game".equals(msgType);
    }


    /**
     * The dialog is created once and reused. It is shown before update, and the next showStage
     * dismisses it.
     */
    private void showRoundProgress(int total, int currentRound, int nextRound) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.update(total, currentRound, nextRound);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();
    }

    /**
     * Created once with a fixed listener and rebound to the given entry on each call. Analytics
     * failures are swallowed, so they never block the action. "Again" publishes to a topic built
     * from the current game id when the replay request starts. Its result is ignored once the
     * screen is destroyed, a null result shows a generic toast, and a toast flag of "0" shows the
     * returned text.
     */
    private void showFriendDialog(RankEntry entry) {
        if (friendDialog == null) {
            friendDialog = new FriendDialog(this);
            friendDialog.listener = new FriendDialog.Listener() {
                @Override
                public void onAgain() {
                    try {
                        MobclickAgent.onEvent(MemoryActivity.this, "square_memory_end_again");
                    } catch (Exception ignore) {
                    }

                    ReplayManager.getInstance().request(new ReplayManager.Callback() {
                        @Override
                        public void onStart() {
                            againTopic = "dg/memory/" + roomId + "/" + gameId + "/again/" + userId;
                            ConnectionManager.getInstance().send(buildRequest(againTopic));
                        }

                        @Override
                        public void onResult(ReplayResult result) {
                            if (destroyed) {
                                return;
                            }
                            if (result == null) {
                                CustomToast.makeText(MemoryActivity.this, getResources().getString(R.string.nn), 2000).show();
                            } else if ("0".equals(result.getToast())) {
                                CustomToast.makeText(MemoryActivity.this, result.getContent(), 2000).show();
                            }
                        }
                    });
                }

                @Override
                public void onExit() {
                    try {
                        MobclickAgent.onEvent(MemoryActivity.this, "square_memory_end_quit");
                    } catch (Exception ignore) {
                    }

                    exitRoom();
                }

                @Override
                public void onApply(FriendInfo user) {
                    String applyTopic = "dg/friend/apply/" + userId + "/to/" + user.getUid();
                    ConnectionManager.getInstance().send(buildRequest(applyTopic));
                }
            };
        }
        friendDialog.show();
        friendDialog.bind(entry);
    }

    private void dismissFriendDialog() {
        if (friendDialog == null) {
            return;
        }
        friendDialog.dismiss();
    }


    @Override
    public void onClick(View source) {
        switch (source.getId()) {
            case R.id.j_:
                onBackPressed();
                break;
            case R.id.a4t:
            {
                if (gameFragment != null) {
                    gameFragment.reset();
                }
                toggleChatFragment(true, false);
                break;
            }
        }
    }

    /**
     * Back closes the chat fragment first. While the score panel is shown, back does nothing.
     * During a game it asks for confirmation before exitRoom, and before the game it exits at
     * once. Both exit paths record the phase.
     */
    @Override
    public void onBackPressed() {
        if (isFragmentShown(chatFragment)) {
            toggleChatFragment(false, false);
            return;
        }

        if (scorePanel.isShown()) {
            return;
        }


        if (gameStarted) {
            ExitDialog dialog = new ExitDialog(this, getResources().getString(R.string.mc), getResources().getString(R.string.mb), getResources().getString(R.string.ma));
            dialog.listener = new ExitDialog.Listener() {
                @Override
                public void onConfirm() {
                    EventTracker.track(MemoryActivity.this, "square_memory_quit_confirm", "游戏中-第" + roundId + "轮");
                    exitRoom();
                }

                @Override
                public void onCancel() {

                }
            };
            dialog.show();

        } else {
            EventTracker.track(this, "square_memory_quit_confirm", "准备阶段");
            exitRoom();
        }
    }

    /**
     * Before the game starts, it unsubscribes and publishes to the per-user exit topic. During a
     * game, a pending exit is first saved to preferences if the connection is down, then the quit
     * for the current round is sent. super.onBackPressed finishes the screen without re-entering
     * this class's own back handling.
     */
    public final void exitRoom() {

        if (!gameStarted) {
            cancelSubscriptions();
        } else {
            if (!ConnectionManager.getInstance().isConnected()) {
              notifyExitToServer();
            }
            sendQuitRequest();
        }

        setExitAnimation(true, 2);
        super.onBackPressed();

    }

    /**
     * Every request built here uses at-least-once delivery, is not retained, and carries an empty
     * JSON object.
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
     * Fills the chat message with this member's avatar and name from roomDetail, addressed to "0".
     * Returns null when the sender is not a member. Chat uses at-most-once delivery.
     */
    private Message buildChatMessage(String fromUid, String text) {
        Message request = new Message();
        request.setQos(Message.QOS_AT_MOST_ONCE);
        request.retained = false;
        request.topic = sessionTopic;
        for (RoomMemberInfo member : roomDetail.getPeopleList()) {
            if (fromUid.equals(member.getUid())) {
                ChatMessage message = new ChatMessage();
                message.setFromUid(fromUid);
                message.setToUid("0");
                message.setAvatar(member.getAvatar());
                message.setNickname(member.getUserName());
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
     * Used before the game starts. Only the progress and user-info topics are unsubscribed before
     * the exit message is sent.
     */
    private void cancelSubscriptions() {
        ConnectionManager.getInstance().unsubscribe(progressTopic);
        ConnectionManager.getInstance().unsubscribe(userInboxTopic);
        ConnectionManager.getInstance().send(buildRequest(exitTopic));
    }


    /**
     * The quit topic names the game and round current at call time. notifyExitToServer builds the
     * same string.
     */
    private void sendQuitRequest() {
        ConnectionManager.getInstance().unsubscribe(progressTopic);
        ConnectionManager.getInstance().unsubscribe(userInboxTopic);
        quitTopic = "dg/memory/" + roomId + "/" + gameId + "/" + roundId + "/quit/" + userId;
        ConnectionManager.getInstance().send(buildRequest(quitTopic));
    }

    private PeopleFragment peopleFragment;

    /**
     * An existing fragment is found by tag before a new one is added. Players are set 300 ms
     * later, after the add transaction, and only when a room detail exists. The listener is
     * replaced on each call.
     */
    private void showPeopleFragment() {
        String tag = PeopleFragment.class.getName();
        peopleFragment = (PeopleFragment) findFragment(tag);
        if (peopleFragment == null) {
            peopleFragment = PeopleFragment.newInstance(0);
            addFragment(peopleFragment, R.id.sk, 0, 0, tag, true);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (roomDetail != null) {
                    peopleFragment.setPlayers(roomDetail.getPeopleList());
                }
            }
        }, 300);
        peopleFragment.listener = new PeopleFragment.Listener() {
            @Override
            public void onCheckUser(RoomMemberInfo member) {
                Message userInfoRequest = new Message();
                userInfoRequest.topic = "dg/user/check/" + UserPrefs.getUserId() + "/to/" + member.getUid();
                userInfoRequest.setQos(Message.QOS_AT_LEAST_ONCE);
                userInfoRequest.retained = false;
                userInfoRequest.payload = "".getBytes();
                ConnectionManager.getInstance().send(userInfoRequest);
            }

            @Override
            public void onApplyFriend(UserCheckInfo user) {
                Message applyRequest = new Message();
                applyRequest.topic = "dg/friend/apply/" + UserPrefs.getUserId() + "/to/" + user.getUid();
                applyRequest.setQos(Message.QOS_AT_LEAST_ONCE);
                applyRequest.retained = false;
                applyRequest.payload = "".getBytes();
                ConnectionManager.getInstance().send(applyRequest);
                DialogUtil.show(MemoryActivity.this, 1, getResources().getString(R.string.nm));
            }
        };

    }

    /**
     * The people fragment is created lazily, only when it is first asked to be visible.
     */
    private void togglePeopleFragment(boolean visible) {
        if (peopleFragment == null) {
            if (visible) {
                showPeopleFragment();
            }
        } else {
            showFragment(peopleFragment, 0, 0, visible);
        }
    }

    private void showGameFragment() {
        String tag = GameFragment.class.getName();
        gameFragment = (GameFragment) findFragment(tag);
        if (gameFragment == null) {
            gameFragment = GameFragment.newInstance();
            addFragment(gameFragment, R.id.rk, 0, 0, tag, true);
        }
    }

    /**
     * The chat listener is bound every time, including when the fragment was found by tag rather
     * than created here.
     */
    private void showGameFragmentAndBind() {
        if (gameFragment == null)
            showGameFragment();
        else {
            showFragment(gameFragment, 0, 0, true);
        }
        gameFragment.listener = gameListener;
    }

    /**
     * The full chat history goes to the game fragment. The chat overlay shows only the new
     * message, and only when it is shown and ready. A userType of "2" is passed as a flag.
     */
    private void onChatReceived(ChatMessage chatMessage) {
        if (destroyed) {
            return;
        }
        chatMessages.add(chatMessage);
        if (gameFragment != null) {
            gameFragment.setMessages(chatMessages);
        }
        if (isFragmentShown(chatFragment) && chatFragment.canShowMessages()) {
            chatFragment.showMessage(chatMessage.getNickname(), chatMessage.getMsgText(), chatMessage.getAvatar(), "2".equals(chatMessage.getUserType()));
        }
    }

    /**
     * Found by tag or added, then the listener is replaced. open runs 300 ms later, after the add
     * transaction.
     */
    private void showChatFragment() {
        String tag = ChatFragment.class.getName();
        chatFragment = (ChatFragment) findFragment(tag);
        if (chatFragment == null) {
            chatFragment = ChatFragment.newInstance(1);
            addFragment(chatFragment, R.id.gb, R.anim.aq, R.anim.ar, tag, true);
        }
        chatFragment.listener = new ChatFragment.Listener() {
            @Override
            public void onClose() {
                toggleChatFragment(false, false);
            }

            @Override
            public void onBackground(BitmapDrawable drawable) {
                backgroundView.setBackgroundDrawable(drawable);
            }

            @Override
            public void onPreview(DressupItem item) {
                dressupView.setDressup(item, true);
            }

            // A null item restores the plain background colour. Otherwise the item is applied by
            // its category and dressup id.
            @Override
            public void onApply(DressupItem item) {
                if (item == null) {
                    backgroundView.setBackgroundColor(backgroundColor);
                } else {
                    dressupView.setDressupById(item.getCategoryId(), item.getDressupId());
                }
            }

            // The submit topic carries the current room, game and round ids. The skip flag is
            // encoded as "1" or "0".
            @Override
            public void onSubmit(List<String> dressupIds, boolean skip) {
                Message socketRequest = new Message();
                socketRequest.topic = "dg/memory/" + roomId + "/" + gameId + "/" + roundId + "/send/dressup/" + UserPrefs.getUserId();
                socketRequest.setQos(Message.QOS_AT_LEAST_ONCE);
                socketRequest.retained = false;
                DressupSubmit entity = new DressupSubmit();
                entity.setDressupIdList(dressupIds);
                entity.setSkip(skip ? "1" : "0");
                socketRequest.payload = new Gson().toJson(entity).getBytes();
                ConnectionManager.getInstance().send(socketRequest);
            }

            @Override
            public void onSelect(List<String> dressupIds) {

            }


        };
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatFragment.open("", 1);
            }
        }, 300);
    }

    /**
     * Showing and hiding use different animation pairs. With reset, hiding also hides the input,
     * and showing queues a reset 200 ms later.
     */
    private void toggleChatFragment(boolean visible, boolean reset) {
        if (chatFragment == null) {
            if (visible) {
                showChatFragment();
            }
        } else if (visible) {
            showFragment(chatFragment, R.anim.aq, R.anim.ar, true);
        } else {
            showFragment(chatFragment, R.anim.ap, R.anim.as, false);
        }

        if (!visible && reset && chatFragment != null) {
            chatFragment.setInputVisible(false);
        }

        if (visible && reset && chatFragment != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatFragment.reset();
                }
            }, 200);
        }
    }

    /**
     * Closing the result fragment hides it and resets the grid adapter.
     */
    private void showResultFragment() {
        String tag = ResultFragment.class.getName();
        resultFragment = (ResultFragment) findFragment(tag);
        if (resultFragment == null) {
            resultFragment = ResultFragment.newInstance();
            addFragment(resultFragment, R.id.gc, R.anim.a7, R.anim.a9, tag, true);
        }
        resultFragment.listener = new ResultFragment.Listener() {
            @Override
            public void onClose() {
                toggleResultFragment(false);
                if(playerAdapter != null) {
                    playerAdapter.reset();
                }
            }
        };
    }

    private void toggleResultFragment(boolean visible) {
        if (resultFragment == null) {
            if (visible) {
                showResultFragment();
            }
        } else {
            showFragment(resultFragment, R.anim.a7, R.anim.a9, visible);
        }
    }

    /**
     * Rebuilds the room from a recovery snapshot. It stops buffering, folds the buffered events
     * into the snapshot, copies ids and settings, and rebuilds roomDetail and subjectData. It then
     * chooses a stage from the snapshot's msgType. The game is treated as started from here on.
     */
    public final void onRoomSnapshot(RoomSnapshot snapshot) {
        gameStarted = true;
        bufferingEvents = false;
        hideLoading();
        applyPendingEvents(snapshot);

        privateType = snapshot.getPrivateType();
        totalRound = snapshot.getTotalRound();
        roomId = snapshot.getRoomId();
        gameId = snapshot.getGameId();
        roundId = snapshot.getRoundId();

        try {
            startGameNum = Integer.parseInt(snapshot.getStartGameNum());
        } catch (Exception ex) {
            startGameNum = 3;
        }

        // Scores, rows and tips are reset after the new room detail and subject are built, so
        // nothing from before recovery is kept.
        roomDetail = buildRoomDetail(snapshot);
        subjectData = buildSubjectEvent(snapshot);
        scoreMap.clear();
        playerRows.clear();
        dressupTips.clear();
        dressupTips.addAll(snapshot.getDressupTips());
        dressupTips.addAll(snapshot.getDressupAnswer());
        try {
            showDressupNum = Integer.parseInt(snapshot.getShowDressupNum());
        } catch (Exception ignore) {
            showDressupNum = -1;
        }
        rankItems = RankFactory.create();
        if (playerAdapter != null) {
            playerAdapter.setRanks(rankItems);
        }

        // The score panel is filled 400 ms later, using the roomDetail built above.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scorePanel.setStartGameNum(startGameNum);
                scorePanel.setPlayers(roomDetail.getPeopleList());
            }
        }, 400);


        // thinkTs becomes the snapshot's remaining seconds, so the stage 2 timer shows only what
        // is left. The intro runs only when the computed residue is positive.
        if ("get_subject".equals(snapshot.getMsgType())) {
            thinkTs = Long.parseLong(snapshot.getResidueTs());
            long residueThink = 3 - Long.parseLong(snapshot.getThinkTs()) - thinkTs;
            if (residueThink > 0) {
                residueThinkMs = residueThink;
            } else {
                residueThinkMs = 0;
            }
            showStage(2);
        } else if ("skip_think_subject".equals(snapshot.getMsgType())) {
            roundStartTime = System.currentTimeMillis();
            playTs = Long.parseLong(snapshot.getResidueTs());
            dressupList = snapshot.getDressupIdList();
            showStage(3);
        } else {
            cacheScores(snapshot);
            if ("send_dressup_result".equals(snapshot.getMsgType())) {
                // A user who already submitted goes to stage 4 with the remaining seconds.
                // Otherwise dressing resumes with the remaining seconds as play time.
                boolean haveSubmit = (scoreMap.get(userId) != null);
                if (haveSubmit) {
                    countdownRemainingMs = 1000 * Long.parseLong(snapshot.getResidueTs());
                    refreshReadyPlayers();
                    showStage(4);
                } else {
                    roundStartTime = System.currentTimeMillis();
                    playTs = Long.parseLong(snapshot.getResidueTs());
                    showStage(3);
                }
            }
        }

        // skip_dressup recovers straight into the result grid with final scores. skip_game_result
        // shows the progress dialog with the next round taken as the current round plus one.
        if ("skip_dressup".equals(snapshot.getMsgType())) {
            countdownRemainingMs = 1000 * Long.parseLong(snapshot.getResidueTs());
            refreshRankPlayers(snapshot.getUserScoreList());
            showStage(4);
        } else if ("skip_game_result".equals(snapshot.getMsgType())) {
            int currentRound = Integer.valueOf(roundId);
            int nextRound = currentRound + 1;

            showRoundProgress(totalRound, currentRound, nextRound);
        }

    }

    /**
     * Buffered events are applied in arrival order, so later ones overwrite earlier fields. A
     * subject resets the residue to the full think time, and a think skip resets it to the full
     * play time. The last buffered type replaces the snapshot's msgType.
     */
    private void applyPendingEvents(RoomSnapshot snapshot) {
        if (!TextUtils.isEmpty(pendingMsgType)) {
            snapshot.setMsgType(pendingMsgType);
        }

        if (bufferedEvents != null && bufferedEvents.size() > 0) {
            for (Object object : bufferedEvents) {
                if (object instanceof SubjectEvent) {
                    SubjectEvent subjectEvent = (SubjectEvent) object;
                    snapshot.setCurrentTs(subjectEvent.getCurrentTs());
                    snapshot.setRoomId(subjectEvent.getRoomId());
                    snapshot.setGameId(subjectEvent.getGameId());
                    snapshot.setRoundId(subjectEvent.getRoundId());

                    SubjectInfo2 subjectInfo = subjectEvent.getSubjectInfo();
                    if (subjectInfo != null) {
                        snapshot.setTotalRound(subjectInfo.getTotalRound());
                        snapshot.setMemoryChestId(subjectInfo.getMemoryChestId());
                        snapshot.setTitle(subjectInfo.getTitle());
                        snapshot.setPreview(subjectInfo.getPreview());
                        snapshot.setLevel(subjectInfo.getLevel());
                        snapshot.setThinkTs(subjectInfo.getThinkTs());
                        snapshot.setPlayTs(subjectInfo.getPlayTs());
                        snapshot.setDressupAnswer(subjectInfo.getDressupAnswer());
                        snapshot.setResidueTs(subjectInfo.getThinkTs());
                    }
                } else if (object instanceof SkipThinkEvent) {
                    SkipThinkEvent thinkEvent = (SkipThinkEvent) object;
                    snapshot.setCurrentTs(thinkEvent.getCurrentTs());
                    snapshot.setRoomId(thinkEvent.getRoomId());
                    snapshot.setGameId(thinkEvent.getGameId());
                    snapshot.setRoundId(thinkEvent.getRoundId());
                    snapshot.setPlayTs(thinkEvent.getPlayTs());
                    snapshot.setResidueTs(thinkEvent.getPlayTs());
                } else if (object instanceof SkipDressupEvent) {
                    SkipDressupEvent dressupEvent = (SkipDressupEvent) object;
                    snapshot.setCurrentTs(dressupEvent.getCurrentTs());
                    snapshot.setRoomId(dressupEvent.getRoomId());
                    snapshot.setGameId(dressupEvent.getGameId());
                    snapshot.setRoundId(dressupEvent.getRoundId());
                    List<SkipDressupEvent.UserScore> userScores = dressupEvent.getUserScoreList();
                    List<ScoreEntry> entries = new ArrayList<>();
                    if (userScores != null) {
                        for (SkipDressupEvent.UserScore userScore : userScores) {
                            if (userScore == null) {
                                continue;
                            }
                            ScoreEntry entry = new ScoreEntry();
                            entry.setIsMvp(userScore.getIsMvp());
                            entry.setScore(userScore.getScore());
                            entry.setUid(userScore.getUid());
                            entry.setDressupIdList(userScore.getDressupIdList());
                            entries.add(entry);
                        }
                    }

                    snapshot.setUserScoreList(entries);
                } else if (object instanceof DressupScore) {
                    DressupScore dressupScore = (DressupScore) object;
                    List<ScorePost> scores = snapshot.getUserScoreListPost();
                    boolean found = false;
                    for (ScorePost score : scores) {
                        if (score == null) {
                            return;
                        }
                        if (dressupScore.getUid().equals(score.getUid())) {
                            score.setUid(dressupScore.getUid());
                            score.setIsFirst(dressupScore.getIsFirst());
                            score.setTotalScore(dressupScore.getTotalScore());
                            score.setScoreDetail(dressupScore.getScoreDetail());
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        ScorePost score = new ScorePost();
                        score.setUid(dressupScore.getUid());
                        score.setIsFirst(dressupScore.getIsFirst());
                        score.setTotalScore(dressupScore.getTotalScore());
                        score.setScoreDetail(dressupScore.getScoreDetail());

                        scores.add(score);
                    }
                } else if (object instanceof SkipGameResultEvent) {
                    SkipGameResultEvent resultEvent = (SkipGameResultEvent) object;
                    snapshot.setCurrentTs(resultEvent.getCurrentTs());
                    snapshot.setRoomId(resultEvent.getRoomId());
                    snapshot.setGameId(resultEvent.getGameId());
                    snapshot.setRoundId(resultEvent.getRoundId());
                }
            }
        }
    }

    /**
     * Null members are skipped. Each kept member copies only identity, type, position, name,
     * avatar and isOut.
     */
    private static RoomDetail buildRoomDetail(RoomSnapshot entity) {

        RoomDetail detail = new RoomDetail();
        detail.setRoomId(entity.getRoomId());
        detail.setPrivateType(entity.getPrivateType());

        List<RoomMemberInfo> players = new ArrayList<>();
        for (RoomMemberData member : entity.getPeopleList()) {
            if (member == null) {
                continue;
            }
            RoomMemberInfo data = new RoomMemberInfo();
            data.setUid(member.getUid());
            data.setUserType(member.getUserType());
            data.setPostype(member.getPostype());
            data.setUserName(member.getUserName());
            data.setAvatar(member.getAvatar());
            data.setIsOut(member.getIsOut());

            players.add(data);
        }
        detail.setPeopleList(players);

        return detail;
    }


    /**
     * Rebuilds only the ids and the subject fields listed. Think and play times stay on the
     * snapshot and are read from there.
     */
    private static SubjectEvent buildSubjectEvent(RoomSnapshot entity) {
        SubjectEvent subjectData = new SubjectEvent();
        subjectData.setRoomId(entity.getRoomId());
        subjectData.setGameId(entity.getGameId());
        subjectData.setRoundId(entity.getRoundId());

        SubjectInfo2 subjectInfo = new SubjectInfo2();
        subjectInfo.setMemoryChestId(entity.getMemoryChestId());
        subjectInfo.setTitle(entity.getTitle());
        subjectInfo.setPreview(entity.getPreview());
        subjectInfo.setLevel(entity.getLevel());
        subjectInfo.setTotalRound(entity.getTotalRound());
        subjectInfo.setDressupAnswer(entity.getDressupAnswer());

        subjectData.setSubjectInfo(subjectInfo);

        return subjectData;
    }

    /**
     * Null posts are skipped. A later post with the same uid replaces an earlier one in scoreMap.
     */
    private void cacheScores(RoomSnapshot snapshot) {
        for (ScorePost post : snapshot.getUserScoreListPost()) {
            if (post == null) {
                continue;
            }
            DressupScore score = new DressupScore();
            score.setUid(post.getUid());
            score.setIsFirst(post.getIsFirst());
            score.setTotalScore(post.getTotalScore());
            score.setScoreDetail(post.getScoreDetail());
            score.setRoomId(snapshot.getRoomId());
            score.setGameId(snapshot.getGameId());
            score.setRoundId(snapshot.getRoundId());
            scoreMap.put(post.getUid(), score);
        }
    }


    /**
     * Same as refreshScorePlayers but fed from the snapshot's score entries. roomDetail must
     * already be built.
     */
    private void refreshRankPlayers(List<ScoreEntry> scores) {
        playerRows.clear();

        if (roomDetail.getPeopleList() != null) {
            for (RoomMemberInfo member : roomDetail.getPeopleList()) {
                if ("1".equals(member.getIsOut())) {
                    continue;
                }
                for (ScoreEntry score : scores) {
                    if (member.getUid().equals(score.getUid())) {
                        PlayerRow playerRow = new PlayerRow();
                        playerRow.setUid(member.getUid());
                        playerRow.setUserName(member.getUserName());
                        playerRow.setAvatar(member.getAvatar());
                        playerRow.setComplete(true);
                        playerRow.setDressupIdList(score.getDressupIdList());
                        playerRow.setTotalScore(score.getScore());
                        playerRow.setIsMvp(score.getIsMvp());
                        playerRows.add(playerRow);
                        break;
                    }
                }

            }
        }
        playerAdapter.setRows(playerRows, true);

        if (!isFragmentShown(resultFragment)) {
            playerAdapter.pendingRank = true;
        }

    }

    @Override
    public final void onUpdate() {
    }

    /**
     * Taken together, the two checks make pageVisible true when either flag is set and false only
     * when both are clear.
     */
    @Override
    public final void onStatusChanged(boolean foreground, boolean back) {
        if(!pageVisible && (foreground || back)) {
            pageVisible = true;
        }

        if(pageVisible && !foreground && !back) {
            pageVisible = false;

        }

    }

    /**
     * Built once and reused. Confirming saves the pending exit and then leaves. Cancelling drops
     * the connection.
     */
    private void showQuitConfirm() {
        if (exitDialog == null) {
            exitDialog = new ExitDialog(this, getResources().getString(R.string.ou), getResources().getString(R.string.ot), getResources().getString(R.string.ow), false);
            exitDialog.listener = new ExitDialog.Listener() {
                @Override
                public void onConfirm() {
                    notifyExitToServer();
                    exitRoom();
                }

                @Override
                public void onCancel() {
                    ConnectionManager.getInstance().disconnect();
                }
            };

        }
        exitDialog.show();
    }

    /**
     * Stores an ExitRequest as JSON in preferences under this user's id. It holds the
     * cancel-reconnect flag and the quit topic for the current round.
     */
    private void notifyExitToServer() {
        ExitRequest request = new ExitRequest();
        request.setCancelReconnect(true);
        request.setExitTopic("dg/memory/" + roomId + "/" + gameId + "/" + roundId + "/quit/" + userId);
        PrefsUtil.put(this, userId, new Gson().toJson(request));
    }


    /**
     * One dialog is reused. It is updated in place when showing, or updated and then shown when it
     * is hidden.
     */
    private void showWaitingDialog(String attempt, String of) {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(this);
        }

        if (waitingDialog.isShowing()) {
            waitingDialog.update(attempt, of);
        } else {
            waitingDialog.update(attempt, of).show();
        }
    }

    private void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }


}
