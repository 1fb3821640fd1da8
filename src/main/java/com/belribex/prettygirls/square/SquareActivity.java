/*
 * Runs the square screen, which shows a friend list, two game entry buttons with frame animations,
 * online counters and a task list with claimable rewards. Users who are not logged in get chat
 * counts from a repeating poll; logged-in users fetch the square state and, unless the server
 * reports status "2", connect to a live message channel whose messages update the counters or go
 * to SquareController. The game buttons open SquareFragment on tab 1 or 2, and the back key closes
 * that fragment before it leaves the activity. Actions that need a login open the binding screen,
 * and onActivityResult reruns initData after a successful login.
 */
package com.belribex.prettygirls.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.prettygirls.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.belribex.binding.BindingActivity;
import com.belribex.commons.widget.drawable.FrameAnimationDrawable;
import com.belribex.commons.widget.drawable.loader.ResourceFrameLoader;
import com.belribex.im.message.ImMessage;
import com.belribex.prettygirls.LoadingAnimator;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.bean.Dressup;
import com.belribex.prettygirls.bean.RewardItem;
import com.belribex.prettygirls.bean.SquareData;
import com.belribex.prettygirls.connection.ConnectionManager;
import com.belribex.prettygirls.diamond.DiamondManager;
import com.belribex.prettygirls.dialog.DialogUtil;
import com.belribex.prettygirls.dialog.TipDialog;
import com.belribex.prettygirls.friend.FriendFragment;
import com.belribex.prettygirls.net.ApiService;
import com.belribex.prettygirls.resource.ResourceManager;
import com.belribex.prettygirls.service.BGMService;
import com.belribex.prettygirls.square.bean.ChatInfo;
import com.belribex.prettygirls.square.bean.OnlineStats;
import com.belribex.prettygirls.square.bean.SquareDetail;
import com.belribex.prettygirls.square.bean.SquareTask;
import com.belribex.prettygirls.square.dialog.SquareDialog;
import com.belribex.prettygirls.ui.NavigationActivity;
import com.belribex.prettygirls.util.ConfigHelper;
import com.belribex.prettygirls.util.EventRecorder;
import com.belribex.prettygirls.util.UnreadCallbacks;
import com.belribex.prettygirls.widget.CustomToast;
import com.belribex.prettygirls.widget.RewardDialog;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

/**
 * Hosts FriendFragment and SquareFragment. It listens for unread-poll callbacks and acts as the
 * SquareHost that the square fragment calls back into.
 */
public class SquareActivity extends BaseActivity implements View.OnClickListener, UnreadCallbacks.UnreadCallbackListener, SquareHost
{
    /**
     * Both info layouts are public, so code that holds the activity can reach them directly.
     */
    public LinearLayout infoLayoutFirst;
    public LinearLayout infoLayoutSecond;
    private ImageView decorView1;
    private ImageView decorView2;
    private ImageView decorView3;
    private ImageView memoryGameButton;
    private ImageView taskButton;
    private ImageView backButton;
    private ImageView taskRedDot;
    private FriendFragment friendFragment;
    private SquareFragment squareFragment;
    private ImageView decorView4;
    private ImageView soulGameButton;
    private UnreadCallbacks unreadCallbacks;
    /**
     * Exists only while the user is unbound. connectSquare clears it together with unreadCallbacks
     * so that polling stops once the live channel takes over.
     */
    private UnreadCallbacks.Task pollTask;

    /**
     * Cached so that showMemoryGameAnimation reuses one drawable. restartGameAnimations sets it to
     * null to force a fresh one.
     */
    public FrameAnimationDrawable memoryGameDrawable;
    private SquareController squareController;
    private SquareDialog taskDialog;
    private TextView telepathyCountText;
    private TextView memoryChestCountText;
    public FrameAnimationDrawable soulGameDrawable;
    private final String detailTopic = "dg/square/detail";
    /**
     * Registered in connectSquare and removed in onDestroy. It picks the topics this screen cares
     * about and moves every delivery onto the UI thread before any views are touched.
     */
    ConnectionManager.MessageListener messageListener = new ConnectionManager.MessageListener()
    {
        @Override
        public final boolean matches(String topic) {
            // Null or empty topics are rejected here, so later code can call startsWith and equals
            // on the topic. For example, "dg/square/detail" is accepted even when isSquareTopic
            // returns false for it.
            if (TextUtils.isEmpty(topic)) {
            	return false;
            }
            if (!SquareController.isSquareTopic(topic)) {
            	return "dg/square/detail".equals(topic);
            }
            return true;
        }

        @Override
        public final void onMessage(String topic, byte[] payload) {
            // Payloads may arrive off the main thread, and every branch below touches views or
            // fragments, so all the work is posted to the UI thread.
            runOnUiThread(new Runnable() {
            	@Override
            	public final void run() {
                    // The bytes are decoded with the platform default charset.
                    String json = new String(payload);
                    // An inbox topic ending in "room/info" reloads the square. There is no return,
                    // so the same message also reaches the controller call at the bottom.
                    if ((topic.startsWith("dg/user/inbox/")) && (topic.endsWith("room/info")))
                    {
                        if (SquareActivity.this.squareFragment != null) {
                            SquareActivity.this.squareFragment.reloadSquare();
                        }
                    }
                    if ("dg/square/detail".equals(topic))
                    {
                        ApiResponse<OnlineStats> response;
                        try
                        {
                        	// The TypeToken keeps the generic type, so Gson builds ApiResponse
                        	// with an OnlineStats payload instead of plain maps.
                        	Type type = new TypeToken<ApiResponse<OnlineStats>>() {}.getType();
                            response = new Gson().fromJson(json, type);
                        }
                        catch (Exception jsonException) {
                            // A malformed detail payload is skipped, and the counters keep
                            // their last values.
                            return;
                        }
                        // A detail message with no data is dropped, and the counters stay as they
                        // were.
                        if ((response != null) && (response.getData() != null))
                        {
                        	showOnlineStats(response.getData());
                        }
                        return;
                    }
                    // Every other topic accepted by matches, such as inbox or square topics,
                    // goes to the controller. squareController is only set in connectSquare, and
                    // that happens before the listener is registered.
                    SquareActivity.this.squareController.handleMessage(topic, json);
                    return;
                }
            });
        }
    };
    /**
     * Forwards connection state to the square fragment on the UI thread, so it can react to drops
     * and reconnects. Countdown events are ignored.
     */
    ConnectionManager.ConnectionListener connectionListener = new ConnectionManager.ConnectionListener()
    {
    	@Override
    	public final void onCountdown(ImMessage message) {
    	}

    	@Override
    	public final void onConnected(ImMessage message) {
            runOnUiThread(new Runnable() {
            	@Override
            	public final void run() {
                    if (squareFragment != null) {
                    	squareFragment.onReconnected();
                    }
                    return;
            	}
            });
            return;
    	}

    	@Override
    	public final void onDisconnected() {
    		runOnUiThread(new Runnable() {
    			@Override
    			public final void run() {
                    if (squareFragment != null) {
                    	squareFragment.onDisconnected();
                    }
                    return;
    			}
    		});
            return;
    	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The order matters here: the views must exist before the listeners are attached, and both
        // must be ready before initData can show results or open dialogs.
        setContentView(R.layout.at);
        initViews();
        initListeners();
        initData();
        // After the activity is recreated, a restored SquareFragment is found by its tag and
        // hidden, so the screen always reopens on the friend view.
        this.squareFragment = ((SquareFragment)findFragment(SquareFragment.class.getName()));
        if (this.squareFragment != null) {
            hideSquareFragment();
        }
    }

    /**
     * Public and guarded by destroyed and by null views, so the square fragment can call it at any
     * time. Calls made after teardown or before initViews do nothing.
     */
    public final void stopGameAnimations()
    {
        if ((this.destroyed) || (this.memoryGameButton == null) || (this.soulGameButton == null)) {
            return;
        }
        LoadingAnimator.stopAnimation(this.memoryGameButton);
        LoadingAnimator.stopAnimation(this.soulGameButton);
    }
    
    /**
     * Both cached drawables are dropped first, so the show methods build new
     * FrameAnimationDrawables instead of restarting the old ones.
     */
    public final void restartGameAnimations()
    {
        if ((this.destroyed) || (this.memoryGameButton == null) || (this.soulGameButton == null)) {
            return;
        }
        this.memoryGameDrawable = null;
        this.soulGameDrawable = null;
        showMemoryGameAnimation(this.memoryGameButton);
        showSoulGameAnimation(this.soulGameButton);
    }

    /**
     * Stops any running animation on the view before it swaps in the drawable, so calling this
     * again does not stack animations. The drawable is built once and kept in soulGameDrawable.
     */
    private void showSoulGameAnimation(ImageView view)
    {
        LoadingAnimator.stopAnimation(view);
        view.setVisibility(View.VISIBLE);
        if (this.soulGameDrawable == null) {
            this.soulGameDrawable = new FrameAnimationDrawable(new ResourceFrameLoader(this, R.drawable.cc));
        }
        view.setImageDrawable(this.soulGameDrawable);
        LoadingAnimator.startAnimation(view);
    }

    /**
     * Works the same way as showSoulGameAnimation, but for the memory game button, and caches its
     * drawable in memoryGameDrawable.
     */
    private void showMemoryGameAnimation(ImageView view)
    {
        LoadingAnimator.stopAnimation(view);
        view.setVisibility(View.VISIBLE);
        if (this.memoryGameDrawable == null) {
            this.memoryGameDrawable = new FrameAnimationDrawable(new ResourceFrameLoader(this, R.drawable.ca));
        }
        view.setImageDrawable(this.memoryGameDrawable);
        LoadingAnimator.startAnimation(view);
    }

    /**
     * Unlike the game buttons, each decor view gets its own new drawable on every call. The four
     * decor views therefore animate independently.
     */
    private void showDecorAnimation(ImageView view)
    {
        LoadingAnimator.stopAnimation(view);
        view.setVisibility(View.VISIBLE);
        view.setImageDrawable(new FrameAnimationDrawable(new ResourceFrameLoader(this, R.drawable.cb)));
        LoadingAnimator.startAnimation(view);
    }

    protected void initViews()
    {
        // The root view is handed to ResourceManager before anything else. A later
        // ResourceManager.reload(), started by a type "12" reward, then applies to this screen.
        ResourceManager.getInstance().attach(this, findViewById(R.id.yk));
        this.backButton = ((ImageView)findViewById(R.id.j_));
        this.taskButton = ((ImageView)findViewById(R.id.ks));
        this.taskRedDot = ((ImageView)findViewById(R.id.kt));
        this.soulGameButton = ((ImageView)findViewById(R.id.m9));
        this.memoryGameButton = ((ImageView)findViewById(R.id.m7));
        this.infoLayoutFirst = ((LinearLayout)findViewById(R.id.um));
        this.infoLayoutSecond = ((LinearLayout)findViewById(R.id.t1));
        this.telepathyCountText = ((TextView)findViewById(R.id.a_s));
        this.memoryChestCountText = ((TextView)findViewById(R.id.a6y));
        this.decorView1 = ((ImageView)findViewById(R.id.q2));
        this.decorView2 = ((ImageView)findViewById(R.id.q3));
        this.decorView3 = ((ImageView)findViewById(R.id.q4));
        this.decorView4 = ((ImageView)findViewById(R.id.q5));
        // Only three of the four decor views are rotated. decorView2 keeps its layout rotation.
        this.decorView1.setRotation(36.0F);
        this.decorView3.setRotation(22.0F);
        this.decorView4.setRotation(42.0F);
        // Both info panels get the same solid fill and a 19-unit corner radius, which ShapeBuilder
        // converts using this context.
        ShapeBuilder.builder().solid(-1723910589).radius(this, 19.0F).applyTo(this.infoLayoutFirst);
        ShapeBuilder.builder().solid(-1723910589).radius(this, 19.0F).applyTo(this.infoLayoutSecond);
        // The friend fragment is added or shown first, so it is on screen before any data arrives.
        // The animations start right away, whatever the login state.
        showFriendFragment();
        showSoulGameAnimation(this.soulGameButton);
        showMemoryGameAnimation(this.memoryGameButton);
        showDecorAnimation(this.decorView1);
        showDecorAnimation(this.decorView2);
        showDecorAnimation(this.decorView3);
        showDecorAnimation(this.decorView4);
    }

    protected void initListeners()
    {
        this.backButton.setOnClickListener(this);
        this.taskButton.setOnClickListener(this);
        this.soulGameButton.setOnClickListener(this);
        this.memoryGameButton.setOnClickListener(this);
        // ConfigHelper is set up here before isMusicOn is read. onBackPressed does the same again
        // later.
        ConfigHelper.init(this);
        if (ConfigHelper.isMusicOn()) {
            BGMService.startMusic(this, false);
        }
    }

    protected void initData()
    {
        // The branch depends on the stored login state. Unbound users only see chat counts, and
        // bound users go on to the live square.
        if (!isBound())
        {
            loadChatInfo();
            // Unbound users poll instead of joining the live square
            this.unreadCallbacks = new UnreadCallbacks(this);
            // The task is tracked in pollTask so that connectSquare can later remove this exact
            // task. onUnreadCallback turns type 1 callbacks into loadChatInfo calls.
            this.pollTask = new UnreadCallbacks.Task(1, 5000L);
            this.unreadCallbacks.addTask(this.pollTask);
            return;
        }
        showLoading(true);
        ApiService.fetchSquare(new ApiCallback<ApiResponse<SquareData>>() {
        	@Override
        	public final void onError(Call call, Exception exception, int requestId) {
                // hideLoading runs before the destroyed check, so the loading indicator is
                // dismissed even when the activity is already gone.
                super.onError(call, exception, requestId);
                hideLoading();
                if (destroyed) {
                	return;
                }
                // A timeout shows one message (kc) and any other failure shows another (kb).
                // Either way the screen closes, because it cannot work without square data.
                if ((exception instanceof SocketTimeoutException)) {
                    Toast.makeText(SquareActivity.this, getResources().getString(R.string.kc), Toast.LENGTH_SHORT).show();
                }
                else {
                	Toast.makeText(SquareActivity.this, getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                }
                onBackPressed();
        	}

        	@Override
        	public final void onSuccess(String result, ApiResponse<SquareData> response) {
                super.onSuccess(result, response);
                hideLoading();
                if (destroyed) {
                	return;
                }
                // Missing data, or missing server info further down, is treated like a failed
                // request: the kb message is shown and the screen closes.
                SquareData squareData = response.getData();
                if (squareData == null) {
                	Toast.makeText(SquareActivity.this, getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                    return;
                }
                
                if (squareData.getServerInfo() != null)
                {
                    // Online counts are shown before the status check, so they appear even when
                    // the square turns out to be closed.
                    if (squareData.getOnlineNum() != null) {
                    	showOnlineStats(squareData.getOnlineNum());
                    }
                    // Server status "2" keeps the user out of the live square, and the screen
                    // always closes. Any chat list that came along is still passed to a visible
                    // friend fragment first.
                    if ("2".equals(squareData.getServerInfo().getServerStatus())) {
                        if ((squareData.getSquareChatList() != null) && (SquareActivity.isFragmentShown(SquareActivity.this.friendFragment))) {
                        	friendFragment.setChatList(squareData.getSquareChatList());
                        }
                        // When toast is "1", the server text appears in a TipDialog and the screen
                        // closes only after confirm. Any other value shows it for 2000 ms as a
                        // custom toast and closes at once.
                        if ("1".equals(squareData.getServerInfo().getToast())) {
                            TipDialog tipDialog = new TipDialog(SquareActivity.this, squareData.getServerInfo().getContent());
                            tipDialog.callback = new TipDialog.Callback() {
                            	@Override
                            	public final void onConfirm() {
                                    onBackPressed();
                            	}
                            };
                            tipDialog.show();
                            return;
                        }
                        CustomToast.makeText(SquareActivity.this, squareData.getServerInfo().getContent(), 2000).show();
                        onBackPressed();
                        return;
                    }
                    // Any status other than "2" counts as open, so the screen goes live.
                    connectSquare();
                    return;
                }
                Toast.makeText(SquareActivity.this, getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                onBackPressed();
        	}
        }, "1");
    }

    /**
     * Switches from polling to the push channel. Clearing subscriptions before subscribing drops
     * leftover topics from other screens, so only the detail topic is subscribed here before
     * connect. The controller is created last.
     */
    private void connectSquare()
    {
        if (this.unreadCallbacks != null)
        {
            // Removing the task before dropping the references keeps the poll from firing again
            // for an activity that no longer needs it.
            this.unreadCallbacks.removeTask(this.pollTask);
            this.pollTask = null;
            this.unreadCallbacks = null;
        }
        
        ConnectionManager.getInstance().clearSubscriptions();
        ConnectionManager.getInstance().addMessageListener(this.messageListener);
        ConnectionManager.getInstance().addConnectionListener(this.connectionListener);
        ConnectionManager.getInstance().subscribe("dg/square/detail");
        ConnectionManager.getInstance().connect();
        this.squareController = new SquareController(this, false);
    }

    /**
     * A public pass-through for callers that only hold the activity. It does nothing until the
     * square fragment exists.
     */
    public final void reloadSquare()
    {
        if (this.squareFragment != null) {
            this.squareFragment.reloadSquare();
        }
    }

    @Override
    public void onDestroy()
    {
        // Each cleanup step is null-guarded, because the controller exists only on the bound path
        // and the poller only on the unbound path. The listeners are removed whichever path ran.
        super.onDestroy();
        if (this.squareController != null) {
            this.squareController.release();
        }
        if (this.unreadCallbacks != null) {
            this.unreadCallbacks.release();
        }
        ConnectionManager.getInstance().removeMessageListener(this.messageListener);
        ConnectionManager.getInstance().unsubscribe("dg/square/detail");
        ConnectionManager.getInstance().unsubscribe("dg/square/session");
        ConnectionManager.getInstance().removeConnectionListener(this.connectionListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login the user state is refreshed, and initData runs again to take
        // the bound path. The sign-in screen answers RESULT_OK when closed unbound as well.
        if ((requestCode == BindingActivity.REQUEST_CODE) && (resultCode == RESULT_OK) && isBound())
        {
            if (NavigationActivity.instance != null) {
                NavigationActivity.instance.updateLoginState(true);
            }
            // Subscriptions are cleared before initData runs again, so the bound path starts from
            // an empty subscription set. connectSquare clears them a second time.
            ConnectionManager.getInstance().clearSubscriptions();
            initData();
        }
        
        // Request codes 10001 and 10002 pair with result codes 20001/20002, which show string p4,
        // and 30001/30002, which show string oz. All four use dialog type 4.
        if ((requestCode == 10001) && (resultCode == 20001)) {
            DialogUtil.show(this, 4, getResources().getString(R.string.p4));
        }
        
        if ((requestCode == 10002) && (resultCode == 20002)) {
            DialogUtil.show(this, 4, getResources().getString(R.string.p4));
        }
        
        if ((requestCode == 10001) && (resultCode == 30001)) {
            DialogUtil.show(this, 4, getResources().getString(R.string.oz));
        }
        
        if ((requestCode == 10002) && (resultCode == 30002)) {
            DialogUtil.show(this, 4, getResources().getString(R.string.oz));
        }
    }

    /**
     * The bound path never calls this. Failures are ignored, so the counters keep their previous
     * text.
     */
    private void loadChatInfo() {
    	ApiService.fetchChatInfo(new ApiCallback<ApiResponse<ChatInfo>>() {
    		@Override
    		public final void onError(Call call, Exception exception, int requestId) {
                super.onError(call, exception, requestId);
    		}

            @Override
            public final void onFinish() {
                super.onFinish();
            }

    		@Override
    		public final void onSuccess(String result, ApiResponse<ChatInfo> response) {
                super.onSuccess(result, response);
                if (destroyed) {
                	return;
                }
                // An empty response body leaves the counters as they are. Only a non-null ChatInfo
                // reaches showChatInfo.
                if (response.getData() == null) {
                	return;
                }
                showChatInfo(response.getData());
    		}
    	});
    }

    /**
     * Runs on every onResume, so the red dot shows whether any task can be claimed, including
     * after returning from other screens.
     */
    private void refreshTaskRedDot()
    {
        ApiService.fetchTasks(new ApiCallback<ApiResponse<List<SquareTask>>>()
        {
        	@Override
        	public final void onError(Call call, Exception exception, int requestId) {
                super.onError(call, exception, requestId);
                hideLoading();
        	}
        	
            @Override
            public final void onFinish() {
                super.onFinish();
            }

        	@Override
        	public final void onSuccess(String result, ApiResponse<List<SquareTask>> response) {
                super.onSuccess(result, response);
                hideLoading();
                if (destroyed) {
                	return;
                }
                if (response.getData() == null) {
                	return;
                }
                updateRedDot(response.getData());
            }
        });
    }

    /**
     * The dot shows if at least one task is unclaimed (isGet not "1") and is either finished or
     * has reward type "1". For example, current "3", total "5", isGet "0", rewardType "1" shows
     * it. Current "5", total "5", isGet "1" does not.
     */
    private void updateRedDot(List<SquareTask> tasks)
    {
        int hasReward = 0;
        Iterator<SquareTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
        	SquareTask task = iterator.next();
            if (task != null) {
            	// The counts arrive as strings and are parsed with Integer.parseInt before they
            	// are compared.
            	int current = Integer.parseInt(task.getCurrentNum());
            	int total = Integer.parseInt(task.getTotalNum());
                if ((!"1".equals(task.getIsGet())) && ((current >= total) || ("1".equals(task.getRewardType())))) {
                	hasReward = 1;
                }
            }
        }
        // An empty list, or one with only null entries, leaves hasReward at 0 and hides the dot.
        if (hasReward != 0) {
        	taskRedDot.setVisibility(View.VISIBLE);
        }
        else {
        	taskRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the task list each time instead of caching it, so the dialog and the red dot always
     * match the server.
     */
    private void showTaskDialog()
    {
        showLoading(false);
        ApiService.fetchTasks(new ApiCallback<ApiResponse<List<SquareTask>>>()
        {
        	@Override
        	public final void onError(Call call, Exception exception, int requestId) {
                super.onError(call, exception, requestId);
                hideLoading();
        	}

            @Override
            public final void onFinish() {
                super.onFinish();
            }

        	@Override
        	public final void onSuccess(String result, ApiResponse<List<SquareTask>> response) {
                super.onSuccess(result, response);
                hideLoading();
                if (destroyed) {
                	return;
                }
        		if (response.getData() == null) {
        			return;
        		}
        		updateRedDot(response.getData());
        		// When the dialog is already open, for example after fetchDetail claims a reward
        		// and calls this again, its rows are replaced in place and no second dialog opens.
        		if ((taskDialog != null) && (taskDialog.isShowing())) {
        			taskDialog.setData(response.getData());
        			return;
        		}
                showSquareDialog(response.getData());
            }
        });
    }

    /**
     * Called with the id of the task picked in the dialog. The response code decides between
     * claiming the reward and reporting the server's message.
     */
    private void fetchDetail(String taskId)
    {
        ApiService.fetchDetail(taskId, new ApiCallback<ApiResponse<SquareDetail>>()
        {
        	@Override
        	public final void onError(Call call, Exception exception, int requestId) {
                super.onError(call, exception, requestId);
        	}

            @Override
            public final void onFinish() {
                super.onFinish();
            }
        	@Override
        	public final void onSuccess(String result, ApiResponse<SquareDetail> response) {
                super.onSuccess(result, response);
                if (destroyed) {
                	return;
                }
                // Code "0" is success. The task list is reloaded so the claimed task updates, then
                // the rewards are shown and their side effects applied.
                if ("0".equals(response.getCode())) {
                	showTaskDialog();
                	showRewards(response.getData());
                    if (response.getData() != null) {
                    	applyDressupRewards(response.getData().getThumbList());
                    }
                }
                else if (!TextUtils.isEmpty(response.getMsg()))
                {
                	showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Scans every reward and notes which follow-up work is needed, then does each kind once,
     * however many matching rewards there are. Type "1" updates the config, "6" refreshes diamonds
     * and "12" reloads resources.
     */
    private void applyDressupRewards(List<Dressup> dressups)
    {
        if (dressups == null) {
        	return;
        }
        int needConfigUpdate = 0;
        int needDiamondRefresh = 0;
        int needResourceReload = 0;
        Dressup dressup = null;
        Iterator<Dressup> iterator = dressups.iterator();
        while (iterator.hasNext())
        {
        	dressup = iterator.next();
            if (dressup != null)
            {
                if ("1".equals(dressup.getDressupResType())) {
                	needConfigUpdate = 1;
                }
                if ("6".equals(dressup.getDressupResType())) {
                	needDiamondRefresh = 1;
                }
                if ("12".equals(dressup.getDressupResType())) {
                	needResourceReload = 1;
                }
            }
        }
        if (needConfigUpdate != 0)
        {
            // ConfigHelper is set up before setNeedUpdate, in the same way initListeners sets it
            // up before reading the music flag.
            ConfigHelper.init(this);
            ConfigHelper.setNeedUpdate(true);
        }
        if (needDiamondRefresh != 0) {
            DiamondManager.getInstance().refresh();
        }
        if (needResourceReload != 0)
        {
        	ResourceManager.getInstance().reload();
        }
    }

    /**
     * Turns each Dressup of the claim into a RewardItem for RewardDialog. Both reward-number
     * setters receive the same getRewardNum value.
     */
    private void showRewards(SquareDetail squareDetail)
    {
        if (squareDetail == null) {
        	return;
        }
        
        ArrayList<RewardItem> rewardItems = new ArrayList<RewardItem>();

        List<Dressup> dressupList = squareDetail.getThumbList();
        if (dressupList != null) {
            for (int index = 0;; index++)
            {
                if (index >= dressupList.size()) {
                	break;
                }
                RewardItem rewardItem = new RewardItem();
                rewardItem.setRewardId(dressupList.get(index).getRewardId());
                rewardItem.setThumb(dressupList.get(index).getThumb());
                rewardItem.setDressupResType(dressupList.get(index).getDressupResType());
                rewardItem.setRewardNuml(dressupList.get(index).getRewardNum());
                rewardItem.setRewardNum(dressupList.get(index).getRewardNum());
                rewardItem.setLabelId(dressupList.get(index).getLabelId());
                rewardItems.add(rewardItem);
            }
        }

        // The dialog opens even when there are no thumbnails, with an empty item list and the
        // first index selected.
        RewardDialog rewardDialog = RewardDialog.newInstance(4).setItems(rewardItems);
        rewardDialog.selectedIndex = 0;
        rewardDialog.show(getSupportFragmentManager(), RewardDialog.class.getName());
    }

    /**
     * Both counters use the same p3 format with one string argument, for example a telepathy count
     * of 12 fills p3 with "12".
     */
    private void showChatInfo(ChatInfo chatInfo)
    {
        ChatInfo.ChatList chatList = chatInfo.getSquareChatList();
        if (chatList == null) {
            return;
        }

        Object[] telepathyArgs = new Object[1];
        telepathyArgs[0] = String.valueOf(chatList.getTelepathy());
        telepathyCountText.setText(String.format(getResources().getString(R.string.p3), telepathyArgs));

        Object[] memoryArgs = new Object[1];
        memoryArgs[0] = String.valueOf(chatList.getMemoryChest());
        memoryChestCountText.setText(String.format(getResources().getString(R.string.p3), memoryArgs));
    }

    /**
     * An overload that takes the chat list itself and skips the null check done by the ChatInfo
     * version.
     */
    private void showChatInfo(ChatInfo.ChatList chatList)
    {
        Object[] telepathyArgs = new Object[1];
        telepathyArgs[0] = String.valueOf(chatList.getTelepathy());
        telepathyCountText.setText(String.format(getResources().getString(R.string.p3), telepathyArgs));

        Object[] memoryArgs = new Object[1];
        memoryArgs[0] = String.valueOf(chatList.getMemoryChest());
        memoryChestCountText.setText(String.format(getResources().getString(R.string.p3), memoryArgs));
    }

    /**
     * Reached from the initial fetchSquare data and from every "dg/square/detail" push, so the
     * latest message wins. It uses the same format and text views as showChatInfo.
     */
    private void showOnlineStats(OnlineStats onlineStats)
    {
        Object[] telepathyArgs = new Object[1];
        telepathyArgs[0] = String.valueOf(onlineStats.getTelepathyOnlineUser());
        telepathyCountText.setText(String.format(getResources().getString(R.string.p3), telepathyArgs));

        Object[] memoryArgs = new Object[1];
        memoryArgs[0] = String.valueOf(onlineStats.getMemoryChestOnlineUser());
        memoryChestCountText.setText(String.format(getResources().getString(R.string.p3), memoryArgs));
    }

    /**
     * Only the exact stored string "true" counts as logged in. Null or any other value takes the
     * unbound path.
     */
    private boolean isBound()
    {
        return "true".equals(UserPrefs.getLoginState(this));
    }

    /**
     * The dialog is created once and reused. Its listener sends the chosen task id to fetchDetail.
     * The dialog is shown before setData so the rows fill an open dialog.
     */
    private void showSquareDialog(List<SquareTask> tasks) {
        if (this.taskDialog == null)
        {
            this.taskDialog = new SquareDialog(this);
            this.taskDialog.listener = new SquareDialog.Listener() {
            	@Override
            	public final void onTaskSelected(String taskId) {
                    fetchDetail(taskId);
            	}
            };
        }
        
        this.taskDialog.show();
        this.taskDialog.setData(tasks);
    }

    /**
     * The usual way to open this screen. The transition animations are applied right after
     * startActivity.
     */
    public static void start(Activity activity)
    {
        activity.startActivity(new Intent(activity, SquareActivity.class));
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    @Override
    public void onClick(View view)
    {
        // Every case records event 2 first. The task and game buttons need a login and otherwise
        // open the binding screen, whose result comes back through onActivityResult.
        switch (view.getId())
        {
        case R.id.j_:
            onBackPressed();
            return;
        case R.id.ks:
        	EventRecorder.getInstance().record(this, 2);
            if (isBound())
            {
            	showTaskDialog();
                return;
            }
            BindingActivity.startBindingForResult(this);
            return;
        case R.id.m7:
        	EventRecorder.getInstance().record(this, 2);
            if (isBound())
            {
                // Analytics failures are swallowed, so they cannot stop the game from opening.
                try {
                    MobclickAgent.onEvent(this, "square_memory_game_click");
                } catch (Exception ignored) {
                }
                
                // connect is called again before the fragment opens, so the live channel is asked
                // to connect even if it dropped earlier.
                ConnectionManager.getInstance().connect();
                // The memory game opens tab 2 and the soul game below opens tab 1.
                showSquareFragment(2);
                return;
            }
            BindingActivity.startBindingForResult(this);
            return;
        case R.id.m9:
        	EventRecorder.getInstance().record(this, 2);
            if (isBound())
            {
                try {
                    MobclickAgent.onEvent(this, "square_soul_game_click");
                } catch (Exception ignored) {
                }
                
                ConnectionManager.getInstance().connect();
                showSquareFragment(1);
                return;
            }
            BindingActivity.startBindingForResult(this);
            return;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The square fragment gets the back key first. If it returns true it has used the key,
        // otherwise it is hidden and the activity stays.
        if (isFragmentShown(squareFragment))
        {
            if (squareFragment.handleBackPress()) return;
            hideSquareFragment();
            return;
        }
        
        // On real exit the exit animation is set and background music is started again if it is
        // enabled. Then the normal back handling runs.
        setExitAnimation(true, 2);
        ConfigHelper.init(this);

        if (ConfigHelper.isMusicOn()) {
            BGMService.startMusic(this, false);
        }
        super.onBackPressed();
    }

    @Override
    public final void onUnreadCallback(int type)
    {
        // Type 1 is the chat-count poll set up in initData. Every type is also sent to a visible
        // friend fragment.
        if (type == 1) {
            loadChatInfo();
        }
        
        if (isFragmentShown(friendFragment) == true)
        {
        	friendFragment.onTabChanged(type);
            // Type 9011 also reloads the friend list, but only for unbound users.
            if (type == 9011 && !isBound()) {
                friendFragment.updateFriendList();
            }
        }
    }

    private void addFriendFragment()
    {
        // Reuses a fragment found by its class-name tag, for example one restored after
        // recreation, so no duplicate is added to container ug.
        String tag = FriendFragment.class.getName();
        this.friendFragment = ((FriendFragment)findFragment(tag));
        if (this.friendFragment == null)
        {
            this.friendFragment = FriendFragment.newInstance();
            addFragment(this.friendFragment, R.id.ug, 0, 0, tag, true);
        }
    }

    /**
     * The first call adds the fragment. Later calls show the existing one without animation.
     */
    private void showFriendFragment()
    {
        if (this.friendFragment == null)
        {
            addFriendFragment();
            return;
        }
        
        showFragment(this.friendFragment, 0, 0, true);
    }

    /**
     * Looks up the square fragment by tag before creating it, in the same way as
     * addFriendFragment, and puts it in container sy.
     */
    private void addSquareFragment()
    {
        String tag = SquareFragment.class.getName();
        this.squareFragment = ((SquareFragment)findFragment(tag));
        if (this.squareFragment == null)
        {
            this.squareFragment = SquareFragment.newInstance();
            addFragment(this.squareFragment, R.id.sy, 0, 0, tag, true);
        }
    }

    /**
     * The first call adds the fragment, and later calls show it with animations. The tab is set on
     * both paths, so the fragment is not null when setTab runs.
     */
    private void showSquareFragment(int tab)
    {
        if (this.squareFragment == null)
        {
            addSquareFragment();
        }
        else
        {
            showFragment(this.squareFragment, R.anim.aq, R.anim.as, true);
        }
            squareFragment.setTab(tab);
    }
    @Override
    public final void hideSquareFragment() {
        // Falls back to a tag lookup, which covers onCreate after recreation when the field is not
        // yet filled. If no fragment exists yet, nothing happens.
        if (this.squareFragment == null) {
            squareFragment = (SquareFragment)findFragment(SquareFragment.class.getName());
        }
        
        if (this.squareFragment == null) {
        	return;
        }
        
        // showFragment with false is the hide call. It uses the same animations as showing.
        showFragment(this.squareFragment, R.anim.aq, R.anim.as, false);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// The task dot is refreshed on every resume. Polling resumes only on the unbound path,
    	// where unreadCallbacks is still set.
    	refreshTaskRedDot();
    	if (this.unreadCallbacks != null) {
    		this.unreadCallbacks.resume();
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Pausing the poll while the screen is hidden stops background chat-count requests.
    	// onResume starts it again.
    	if (this.unreadCallbacks != null) {
    		this.unreadCallbacks.pause();
    	}
    }

	/**
	 * Required by SquareHost. The activity does nothing when the square reports it is ready.
	 */
	@Override
	public final void onSquareReady() {}
}
