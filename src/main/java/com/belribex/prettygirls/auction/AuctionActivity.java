/*
 * Shows an auction screen. It loads the current auction from the server, sets the page's buttons,
 * panels and countdown for the stage number the server returns, and lets the user bid diamonds,
 * open a ranking list and claim a reward. fetchAuctionInfo drives the flow: its result goes to
 * updateStage, which loads images and the date range and then, depending on the stage, either
 * enables bidding and calls fetchMyDiamondInfo or calls loadRewardStatus. A CountDownTimer calls
 * fetchAuctionInfo again when the stage time runs out. Four overlay fragments share one container
 * and open and close through show/add method pairs and listener callbacks. The diamond balance is
 * kept current through a DiamondManager listener, and each network callback returns early once the
 * activity is destroyed.
 */
package com.belribex.prettygirls.auction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cameras.prettygirls.R;
import com.umeng.analytics.MobclickAgent;
import com.belribex.commons.app.ActivityHelper;
import com.belribex.commons.widget.drawable.FrameAnimationDrawable;
import com.belribex.commons.widget.drawable.loader.ResourceFrameLoader;
import com.belribex.prettygirls.LoadingAnimator;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.auction.model.AuctionInfo;
import com.belribex.prettygirls.auction.model.MyDiamondInfo;
import com.belribex.prettygirls.auction.model.RankInfo;
import com.belribex.prettygirls.auction.fragment.BidFragment;
import com.belribex.prettygirls.auction.fragment.HdInfoFragment;
import com.belribex.prettygirls.auction.fragment.RuleFragment;
import com.belribex.prettygirls.auction.fragment.TopListFragment;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.diamond.DiamondManager;
import com.belribex.prettygirls.diamond.DiamondShopActivity;
import com.belribex.prettygirls.dialog.DialogUtil;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.net.Api;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.util.AppState;
import com.belribex.prettygirls.util.NumberFormatter;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Handles clicks on its own views and receives one close callback from each overlay fragment. Each
 * close callback calls the matching show method with animate false, the same call initViews makes
 * for fragments the fragment manager brings back.
 */
public class AuctionActivity extends BaseActivity implements View.OnClickListener, ActivityHelper.Listener, RuleFragment.Listener, BidFragment.Listener, TopListFragment.Listener,HdInfoFragment.Listener {

    private ConstraintLayout bidButtonLayout;
    private TextView myDiamondText;
    private TextView avgDiamondText;
    private TextView topListButton;
    private TextView dateText;
    private TextView bidButton;
    private TextView balanceText;
    private TextView rewardText;
    private ConstraintLayout refreshLayout;
    private LinearLayout diamondShopLayout;
    private ConstraintLayout contentLayout;
    private ConstraintLayout topListLayout;
    private ImageView avatarImage;
    private ImageView hdInfoButton;
    private ImageView statusImage;
    private View infoPanel;
    private TextView hourTensText;
    private TextView hourOnesText;
    private TextView minuteTensText;
    private TextView minuteOnesText;
    private TextView secondTensText;
    private TextView secondOnesText;
    private ImageView backgroundImage;
    private ImageView previewImage;
    private ImageView topImage;
    private ImageView loadingImage;
    private TextView rankText;
    /**
     * Diamond count parsed from the last successful fetchMyDiamondInfo, and 0 until then. It is
     * handed to the bid fragment, and submitBid uses it to choose which success message to show.
     */
    private int myDiamondValue = 0;

    /**
     * Starts as the intent extra and is replaced by every successful fetchAuctionInfo, even with
     * null. Click handling and stage checks skip their work while it is null.
     */
    private AuctionInfo auctionInfo;
    private MyDiamondInfo myDiamondInfo;
    /**
     * Set by loadRewardStatus. onClick reads its reward status to decide whether to claim, and
     * showTopListFragment passes its top list to the fragment.
     */
    private RankInfo rankInfo;

    /**
     * Each fragment field stays null until its add method runs, so each show method checks it to
     * choose between adding and re-showing.
     */
    private TopListFragment topListFragment;
    private HdInfoFragment hdFragment;
    private RuleFragment ruleFragment;
    private BidFragment bidFragment;
    /**
     * Only one countdown is kept. updateStage cancels the old timer before it starts a new one,
     * and onDestroy cancels the last one.
     */
    private CountDownTimer countDownTimer;
    private View footerView;

    /**
     * Registered by refreshDiamonds and removed in onDestroy. It rewrites the balance text with
     * the formatted DiamondManager value whenever that value changes.
     */
    private DiamondManager.DiamondListener diamondListener = new DiamondManager.DiamondListener() {

        @Override
        public void onDiamondChanged() {
            balanceText.setText(NumberFormatter.format(DiamondManager.getInstance().getDiamonds()));
        }

    };

    /**
     * Called from onCreate right after setContentView, because every findViewById here needs the
     * inflated layout.
     */
    protected void initViews() {
        bidButton = (TextView) findViewById(R.id.a3l);
        myDiamondText = (TextView) findViewById(R.id.a77);
        avgDiamondText = (TextView) findViewById(R.id.a8p);
        balanceText = (TextView) findViewById(R.id.a5a);
        rewardText = (TextView) findViewById(R.id.a_g);
        dateText = (TextView) findViewById(R.id.a3_);
        rankText = (TextView) findViewById(R.id.a3m);
        topListButton = (TextView) findViewById(R.id.a8l);
        refreshLayout = (ConstraintLayout) findViewById(R.id.u0);
        diamondShopLayout = (LinearLayout) findViewById(R.id.s6);
        contentLayout = (ConstraintLayout) findViewById(R.id.r6);
        bidButtonLayout = (ConstraintLayout) findViewById(R.id.rv);
        footerView = findViewById(R.id.r7);
        topListLayout = (ConstraintLayout) findViewById(R.id.r5);
        avatarImage = (ImageView) findViewById(R.id.j6);
        hdInfoButton = (ImageView) findViewById(R.id.p_);
        statusImage = (ImageView) findViewById(R.id.mx);
        infoPanel = findViewById(R.id.acj);
        hourTensText = (TextView) findViewById(R.id.a6j);
        hourOnesText = (TextView) findViewById(R.id.a6i);
        minuteTensText = (TextView) findViewById(R.id.a73);
        minuteOnesText = (TextView) findViewById(R.id.a72);
        secondTensText = (TextView) findViewById(R.id.a9r);
        secondOnesText = (TextView) findViewById(R.id.a9q);
        backgroundImage = (ImageView) findViewById(R.id.jc);
        previewImage = (ImageView) findViewById(R.id.oc);
        topImage = (ImageView) findViewById(R.id.qn);
        loadingImage = (ImageView) findViewById(R.id.hu);

        //初始化帧动画
        final int[] frames = {
                R.drawable.a4r,
                R.drawable.a52,
                R.drawable.a58,
                R.drawable.a59,
                R.drawable.a5_,
                R.drawable.a5a,
                R.drawable.a5b,
                R.drawable.a5c,
                R.drawable.a5d,

                R.drawable.a4s,
                R.drawable.a4t,
                R.drawable.a4u,
                R.drawable.a4v,
                R.drawable.a4w,
                R.drawable.a4x,
                R.drawable.a4y,
                R.drawable.a4z,
                R.drawable.a50,
                R.drawable.a51,
                R.drawable.a53,
                R.drawable.a54,
                R.drawable.a55,
                R.drawable.a56,
                R.drawable.a57
        };

        // One duration per frame. The 24 matches the length of the frames array above.
        final int[] durations = LoadingAnimator.newIntArray(24);

        ResourceFrameLoader source = new ResourceFrameLoader(AuctionActivity.this, frames, durations);

        // The frame animation acts as the loading indicator. The image callbacks, the error
        // handlers and the success paths of the diamond, claim and bid calls set it to GONE.
        loadingImage.setImageDrawable(new FrameAnimationDrawable(source));

        // After the activity is recreated, the fragment manager may hold fragments under their
        // class-name tags. Each one found goes through showFragment with false, the same call its
        // close callback makes, and its field is cleared. The next open then goes through the add
        // method, which finds the tag again and reuses that fragment.
        topListFragment = (TopListFragment) getSupportFragmentManager().findFragmentByTag(TopListFragment.class.getName());
        if (topListFragment != null) {
            showFragment(topListFragment, 0, 0, false);
            topListFragment = null;
        }


        hdFragment = (HdInfoFragment) getSupportFragmentManager().findFragmentByTag(HdInfoFragment.class.getName());
        if (hdFragment != null) {
            showFragment(hdFragment, 0, 0, false);
            hdFragment = null;
        }

        ruleFragment = (RuleFragment) getSupportFragmentManager().findFragmentByTag(RuleFragment.class.getName());
        if (ruleFragment != null) {
            showFragment(ruleFragment, 0, 0, false);
            ruleFragment = null;
        }

        bidFragment = (BidFragment) getSupportFragmentManager().findFragmentByTag(BidFragment.class.getName());
        if (bidFragment != null) {
            showFragment(bidFragment, 0, 0, false);
            bidFragment = null;
        }

        // Backgrounds are drawn in code: each builder sets a fill colour, a corner radius and, for
        // some views, an outline stroke, then applies the shape to the view.
        ShapeBuilder.builder()
                .solid(0xffffffff)
                .radius(this, 18)
                .stroke(this, 2, 0xffffabcc)
                .applyTo(diamondShopLayout);

        ShapeBuilder.builder()
                .solid(0xffffffff)
                .radius(this, 13)
                .applyTo(infoPanel);

        ShapeBuilder.builder()
                .solid(0xffffffff)
                .stroke(this, 2, 0xffffabcc)
                .radius(this, 12)
                .applyTo(contentLayout);

        ShapeBuilder.builder()
                .solid(0x1e434552)
                .radius(this, 6)
                .applyTo(rewardText);

        ShapeBuilder.builder()
                .solid(0xffffffff)
                .radius(this, 22)
                .stroke(this, 1, 0xffffffff)
                .applyTo(footerView);

        // Listeners are bound last, after every view above has been looked up.
        bindClickListeners();
    }

    /**
     * Public entry point. fetchMyDiamondInfo calls it with true to open the rules once, and
     * onRulesClosed calls it with false.
     */
    public final void showRuleFragment(boolean animate) {
        if (ruleFragment == null) {
            addRuleFragment(animate);
        } else {
            showFragment(ruleFragment, R.anim.a5, R.anim.a8, animate);
        }
    }


    private void showBidFragment(boolean animate) {
        if (bidFragment == null) {
            addBidFragment(animate);
        } else {
            showFragment(bidFragment, R.anim.a5, R.anim.a8, animate);
        }
        // bidFragment is set by either branch above, so update can be called here. It runs only
        // when opening with animate true and only after diamond info has loaded, and passes the
        // parsed myDiamondValue along.
        if (animate && myDiamondInfo != null) {
            bidFragment.update(myDiamondInfo, myDiamondValue);
        }
    }

    private void bindClickListeners() {
        bidButton.setOnClickListener(this);
        topListButton.setOnClickListener(this);
        hdInfoButton.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        diamondShopLayout.setOnClickListener(this);
        // The back view goes through onClick to onBackPressed, so closing this way uses the same
        // exit animation as the system back key.
        findViewById(R.id.j_).setOnClickListener(this);
    }

    private void showTopListFragment(boolean animate) {
        if (topListFragment == null) {
            addTopListFragment(animate);
        } else {
            showFragment(topListFragment, R.anim.a5, R.anim.a8, animate);
        }
        // The ranking list is refreshed only when opening and only once loadRewardStatus has
        // stored a result.
        if (animate && rankInfo != null) {
            topListFragment.update(rankInfo.getTopList());
        }
    }

    /**
     * Reuses a fragment the manager still holds under the class-name tag. Only when there is none
     * is a new one created and added to container e1, with the same enter and exit animations the
     * show path uses.
     */
    private void addTopListFragment(boolean animate) {
        String tag = TopListFragment.class.getName();
        topListFragment = (TopListFragment) findFragment(tag);
        if (topListFragment == null) {
            topListFragment = TopListFragment.newInstance();
            addFragment(topListFragment, R.id.e1, R.anim.a5, R.anim.a8, tag, animate);
        }
    }

    private void addBidFragment(boolean animate) {
        String tag = BidFragment.class.getName();
        bidFragment = (BidFragment) findFragment(tag);
        if (bidFragment == null) {
            bidFragment = BidFragment.newInstance();
            addFragment(bidFragment, R.id.e1, R.anim.a5, R.anim.a8, tag, animate);
        }
    }

    private void addRuleFragment(boolean animate) {
        String tag = RuleFragment.class.getName();
        ruleFragment = (RuleFragment) findFragment(tag);
        if (ruleFragment == null) {
            ruleFragment = RuleFragment.newInstance();
            addFragment(ruleFragment, R.id.e1, R.anim.a5, R.anim.a8, tag, animate);
        }
    }

    private void showHdFragment(boolean animate) {
        if (hdFragment == null) {
            addHdFragment(animate);
        } else {
            showFragment(hdFragment, R.anim.a5, R.anim.a8, animate);
        }
        if (animate && auctionInfo != null) {
            hdFragment.update(auctionInfo.getHdText(), auctionInfo.getHdImg());
        }
    }

    private void addHdFragment(boolean animate) {
        String tag = HdInfoFragment.class.getName();
        hdFragment = (HdInfoFragment) findFragment(tag);
        if (hdFragment == null) {
            hdFragment = HdInfoFragment.newInstance();
            addFragment(hdFragment, R.id.e1, R.anim.a5, R.anim.a8, tag, animate);
        }
    }

    /**
     * Expects auctionInfo to be non-null; its only caller, fetchAuctionInfo, returns before this
     * call when the data is null. The reward panels are hidden first so every stage change starts
     * from them hidden, and loadRewardStatus shows them again for stages 3 and 4.
     */
    private void updateStage(final int stage, long remainTime) {
        contentLayout.setVisibility(View.GONE);
        avatarImage.setVisibility(View.GONE);
        infoPanel.setVisibility(View.GONE);
        topListLayout.setVisibility(View.GONE);
        rewardText.setVisibility(View.GONE);

        // The background is loaded as a Bitmap into a SimpleTarget so the loading animation is
        // hidden only when the image arrives. Empty URLs are skipped and leave the animation
        // running.
        if (!TextUtils.isEmpty(auctionInfo.getBgImg())) {
            Glide.with(this)
                    .load(auctionInfo.getBgImg())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            applyBitmap(resource);
                        }

                        private void applyBitmap(Bitmap bitmap) {
                            backgroundImage.setImageBitmap(bitmap);
                            loadingImage.setVisibility(View.GONE);
                        }
                    });
        }
        if (!TextUtils.isEmpty(auctionInfo.getPreview())) {
            Glide.with(this)
                    .load(auctionInfo.getPreview())
                    .into(previewImage);
        }

        // The top image also goes through a SimpleTarget, because it has to be rescaled before it
        // is set.
        if (!TextUtils.isEmpty(auctionInfo.getTopImg())) {
            Glide.with(this)
                    .load(auctionInfo.getTopImg())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            applyBitmap(resource);
                        }

                        private void applyBitmap(Bitmap bitmap) {
                            //取x轴宽度
                            // The top banner is rescaled to the screen width, keeping its aspect
                            // ratio.
                            bitmap = scaleBitmap(bitmap, AuctionActivity.this.screenWidth);
                            topImage.setImageBitmap(bitmap);
                        }


                    });
        }
        // Start and end times arrive in seconds and are multiplied by 1000L because Date takes
        // milliseconds. For example, 1000 seconds becomes 1000000 ms. Both dates use the locale
        // from the resources' configuration, and the label is string az, then the start date, a
        // tilde and the end date.
        SimpleDateFormat startFormat = new SimpleDateFormat("yyyy年MM月dd日", getResources().getConfiguration().locale);
        String startString = startFormat.format(new Date(auctionInfo.getHdStartTs() * 1000L));
        SimpleDateFormat endFormat = new SimpleDateFormat("yyyy年MM月dd日", getResources().getConfiguration().locale);
        String endString = endFormat.format(new Date(auctionInfo.getHdEndTs() * 1000L));
        String timeString = getResources().getString(R.string.az) + startString + "~" + endString;
        dateText.setText(timeString);
        // Stages 0 and 1 keep the bid button disabled with text au and hide the ranking row.
        switch (stage) {
            case 0:
            case 1:

                // fetchAuctionInfo sets this flag when it sees a new auction key. The flag is
                // cleared before the fragment is shown, so the info fragment opens automatically
                // once per auction.
                if (AppState.isHdPending(this)) {
                    AppState.setHdPending(this, false);
                    showHdFragment(true);
                }
                topListLayout.setVisibility(View.GONE);
                bidButton.setBackgroundResource(R.drawable.rk);
                bidButton.setText(R.string.au);
                bidButton.setEnabled(false);
                bidButtonLayout.setBackgroundResource(R.drawable.rw);

                break;
            // Stage 2 enables the bid button. The button text is not set here; fetchMyDiamondInfo
            // picks it later from whether the fetched count is above zero.
            case 2:
                if (AppState.isHdPending(this)) {
                    AppState.setHdPending(this, false);
                    showHdFragment(true);
                }
                topListLayout.setVisibility(View.VISIBLE);
                fetchMyDiamondInfo();
                topListLayout.setVisibility(View.VISIBLE);

                bidButton.setBackgroundResource(R.drawable.rj);
                bidButton.setEnabled(true);
                bidButtonLayout.setBackgroundResource(R.drawable.rn);

                break;
            // Stages 3 and 4 disable the button with text ao. loadRewardStatus then fills the
            // ranking panel and may enable the button again for a claim.
            case 3:
            case 4:

                refreshDiamonds();
                bidButton.setBackgroundResource(R.drawable.rk);
                bidButton.setEnabled(false);
                bidButton.setText(getResources().getString(R.string.ao));
                loadRewardStatus();

                break;
            default:

                break;

        }
        // Stages 3 and 4 hide the whole bid button row; every other stage shows it.
        bidButtonLayout.setVisibility(stage == 4 || stage == 3 ? View.GONE : View.VISIBLE);
        // No timer is started in stages 3 and 4 or when no time remains. Those states change only
        // when fetchAuctionInfo runs again through readIntentAndLoad.
        if (remainTime <= 0 || stage == 4 || stage == 3) {
            return;
        }


        // remainTime is in seconds; the timer ticks once a second and, when it finishes, reloads
        // auction info to move into the next stage. A running countdown is cancelled first, so
        // each fetch leaves one timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(remainTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is split into six digits on every one-second tick.
                updateCountdown(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The digits are set to zero, then auction info is fetched again. The new stage
                // goes through updateStage, which may start the next countdown.
                updateCountdown(0L);
                fetchAuctionInfo();
            }
        }.start();
    }

    /**
     * Loads ranking and reward state for stages 3 and 4. On success it shows the reward panels,
     * sets the rank text and bid button from the reward status, and then refreshes the balance.
     * Failures show a toast and hide the loading animation.
     */
    private void loadRewardStatus() {
        Api.getRankInfo(new ApiCallback<ApiResponse<RankInfo>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<RankInfo> data) {
                super.onSuccess(raw, data);
                rankInfo = data.getData();
                // rankInfo has already been overwritten at this point, so a null result also
                // clears the old value. onClick then no longer calls claimReward.
                if (rankInfo == null) {
                    return;
                }
                if (destroyed) {
                    return;
                }
                contentLayout.setVisibility(View.VISIBLE);
                avatarImage.setVisibility(View.VISIBLE);
                infoPanel.setVisibility(View.VISIBLE);
                topListLayout.setVisibility(View.GONE);

                // The drawable aa7 is shown when the avatar URL is empty.
                Glide.with(AuctionActivity.this)
                        .load(!TextUtils.isEmpty(rankInfo.getAvatar()) ? rankInfo.getAvatar() : R.drawable.aa7)
                        .into(avatarImage);

                rewardText.setVisibility(View.GONE);

                switch (rankInfo.getRewardStatus()) {
                    // Status 0 shows fixed rank text and a disabled button, then fetches diamond
                    // info. In stages 3 and 4, that fetch may show status image ro and open the
                    // rules once.
                    case 0:
                        rankText.setText(getResources().getString(R.string.as));
                        bidButton.setBackgroundResource(R.drawable.rk);
                        bidButton.setEnabled(false);
                        bidButton.setText(getResources().getString(R.string.ao));
                        fetchMyDiamondInfo();
                        break;
                    // Status 2 shows the rank number and status image rx, with the button disabled
                    // and text ap.
                    case 2:
                        rankText.setText("NO." + rankInfo.getRanking());
                        statusImage.setVisibility(View.VISIBLE);
                        statusImage.setImageResource(R.drawable.rx);
                        bidButton.setBackgroundResource(R.drawable.rk);
                        bidButton.setEnabled(false);
                        bidButton.setText(getResources().getString(R.string.ap));
                        break;
                    // Status 1 shows the rank number, the reward text and status image rx, and
                    // enables the button with text at. A click in stage 3 then calls claimReward.
                    case 1:
                        rankText.setText("NO." + rankInfo.getRanking());
                        rewardText.setVisibility(View.VISIBLE);
                        String allEndString = new SimpleDateFormat("MM月dd日", getResources().getConfiguration().locale).format(new Date(auctionInfo.getHdEndTs() * 1000L));
                        // The template is split at each asterisk and the end date is placed
                        // between the first two pieces. For example, "A*B" becomes A, then the
                        // date, then B. With fewer than two pieces the reward text keeps its
                        // previous value.
                        String[] endSplit = getResources().getString(R.string.ba).split("\\*");
                        if (endSplit.length >= 2) {
                            rewardText.setText(endSplit[0] + allEndString + endSplit[1]);
                        }
                        statusImage.setVisibility(View.VISIBLE);
                        statusImage.setImageResource(R.drawable.rx);
                        bidButton.setBackgroundResource(R.drawable.rj);
                        bidButton.setEnabled(true);
                        bidButton.setText(getResources().getString(R.string.at));
                        break;
                    default:
                        break;
                }
                // Runs after every status branch, including the default, so the balance shown is
                // refreshed whenever ranking data arrives.
                refreshDiamonds();
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (destroyed) {
                    return;
                }
                // A socket timeout shows string kc. Any other failure shows string kb.
                if (e instanceof SocketTimeoutException) {
                    Toast.makeText(AuctionActivity.this, getResources().getString(R.string.kc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AuctionActivity.this, getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                }
                loadingImage.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Called from onCreate and from onStatusChanged. start() adds no extra, so when the activity
     * is opened through it, auctionInfo stays null until fetchAuctionInfo returns.
     */
    private void readIntentAndLoad() {
        auctionInfo = (AuctionInfo) getIntent().getSerializableExtra("auctionInfo");
        fetchAuctionInfo();
        refreshDiamonds();
    }

    /**
     * Opens this activity with enter and exit animations aq and ar.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AuctionActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    private void fetchAuctionInfo() {
        Api.getAuctionInfo(new ApiCallback<ApiResponse<AuctionInfo>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<AuctionInfo> data) {
                super.onSuccess(raw, data);
                // The field is replaced even with null. Bid clicks then do nothing, and the stage
                // checks in fetchMyDiamondInfo fail until a later fetch succeeds.
                auctionInfo = data.getData();
                if (auctionInfo == null) {
                    return;
                }
                if (destroyed) {
                    return;
                }

                // The key is the sum of the start and end seconds as a decimal string; for
                // example, 100 and 200 give "300". A key that differs from the stored one marks
                // both one-time prompts as pending: the info fragment in updateStage and the rules
                // fragment in fetchMyDiamondInfo.
                String hdKey = String.valueOf(auctionInfo.getHdStartTs() +
                        auctionInfo.getHdEndTs());
                if (!hdKey.equals(AppState.getHdKey(AuctionActivity.this))) {
                    AppState.setHdKey(AuctionActivity.this, hdKey);
                    AppState.setHdPending(AuctionActivity.this, true);
                    AppState.setBidPending(AuctionActivity.this, true);
                }

                updateStage(auctionInfo.getCurStage(), auctionInfo.getNextStageRemainTime());
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (destroyed) {
                    return;
                }
                if (e instanceof SocketTimeoutException) {
                    Toast.makeText(AuctionActivity.this, getResources().getString(R.string.kc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AuctionActivity.this, getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                }
                loadingImage.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled so its onFinish cannot fetch after destroy. The listener is
        // removed so the DiamondManager instance stops calling into this activity's views. The
        // ActivityHelper call undoes the register in onCreate.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        unregisterDiamondListener();
        ActivityHelper.unregister(this);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For example, 3725000 ms is 3725 s,
     * which gives seconds 3725 % 60 = 5, minutes 62 % 60 = 2 and hours 1, shown as "01", "02" and
     * "05". Hours are not wrapped at 24.
     */
    private void updateCountdown(long duration) {
        int ss = (int) (duration / 1000 % 60);
        int mm = (int) (duration / 1000 / 60 % 60);
        int hh = (int) (duration / 1000 / 60 / 60);
        String hour = String.format(Locale.getDefault(), "%02d", hh);
        String minute = String.format(Locale.getDefault(), "%02d", mm);
        String second = String.format(Locale.getDefault(), "%02d", ss);
        // Each zero-padded string supplies its first character to the tens view and the rest to
        // the ones view.
        hourTensText.setText(hour.substring(0, 1));
        hourOnesText.setText(hour.substring(1));
        minuteTensText.setText(minute.substring(0, 1));
        minuteOnesText.setText(minute.substring(1));
        secondTensText.setText(second.substring(0, 1));
        secondOnesText.setText(second.substring(1));
    }

    /**
     * Called for stage 2, for reward status 0, by the refresh button and after a successful bid.
     * It stores the fetched info and updates the diamond texts and the status image.
     */
    private void fetchMyDiamondInfo() {
        Api.getMyDiamondInfo(new ApiCallback<ApiResponse<MyDiamondInfo>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<MyDiamondInfo> data) {
                super.onSuccess(raw, data);
                myDiamondInfo = data.getData();
                if (myDiamondInfo == null) {
                    return;
                }
                if (destroyed) {
                    return;
                }
                loadingImage.setVisibility(View.GONE);
                // Keeps the parsed count for the bid fragment and for submitBid's choice of
                // message.
                myDiamondValue = parseDiamondCount(myDiamondInfo.getMyDiamond());
                // In stages 3 and 4, a positive count shows status image ro. It also opens the
                // rules fragment once, consuming the pending flag that fetchAuctionInfo set for a
                // new auction.
                if (myDiamondValue > 0 && auctionInfo != null &&
                        (auctionInfo.getCurStage() == 3 ||
                                auctionInfo.getCurStage() == 4)) {
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.drawable.ro);
                    if (AppState.isBidPending(AuctionActivity.this)) {
                        showRuleFragment(true);
                        AppState.setBidPending(AuctionActivity.this, false);
                    }
                }
                updateDiamondInfo(myDiamondInfo.getMyDiamond(), myDiamondInfo.getAvgDiamond());
                // In stage 2 the button reads aq when the fetched count is above zero and am
                // otherwise.
                if (auctionInfo != null && auctionInfo.getCurStage() == 2) {
                    if (parseDiamondCount(myDiamondInfo.getMyDiamond()) > 0) {
                        bidButton.setText(getResources().getString(R.string.aq));
                    } else {
                        bidButton.setText(getResources().getString(R.string.am));
                    }
                }
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (destroyed) {
                    return;
                }
                hideLoading();
                if (e instanceof SocketTimeoutException) {
                    Toast.makeText(AuctionActivity.this, getResources().getString(R.string.kc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AuctionActivity.this, getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                }
                loadingImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Keeps only the digits before parsing, so "1,234" gives 1234. Null or empty input gives 0.
     * Input with no digits, or too many digits for an int such as "99999999999", throws inside the
     * try and also gives 0.
     */
    private static int parseDiamondCount(String countString) {
        if (TextUtils.isEmpty(countString)) {
            return 0;
        }
        int count = 0;
        try {
            count = Integer.parseInt(countString.replaceAll("[^\\d]", ""));
        } catch (Exception e) {
            // no digits or too large: the count stays 0
        }
        return count;
    }

    /**
     * A positive count shows the server's own string, keeping its formatting. Zero, empty or
     * unparsable input shows the placeholder string b2 instead.
     */
    private void updateDiamondInfo(String myDiamond, String avgDiamond) {
        avgDiamondText.setText(avgDiamond);
        int count = parseDiamondCount(myDiamond);
        if (count > 0) {
            myDiamondText.setText(myDiamond);
        } else {
            myDiamondText.setText(getResources().getString(R.string.b2));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auction);
        initViews();
        // Registering lets onStatusChanged receive visibility and focus changes. onDestroy
        // unregisters it.
        ActivityHelper.register(this);
        readIntentAndLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.j_:
                // 返回
                onBackPressed();
                break;
            case R.id.p_:
                // 活动信息
                showHdFragment(true);
                break;
            case R.id.a3l:
                // The bid button acts by stage. Stage 2 opens the bid fragment, and stage 3 claims
                // only when the loaded reward status is 1. Other stages, or a null auctionInfo, do
                // nothing.
                if (auctionInfo != null) {
                    if (auctionInfo.getCurStage() == 2) {
                        showBidFragment(true);
                    } else if (auctionInfo.getCurStage() == 3) {
                        if (null != rankInfo) {
                            if (rankInfo.getRewardStatus() == 1) {
                                claimReward();
                            }
                        }
                    }

                }
                break;
            case R.id.a8l:
                showTopListFragment(true);
                break;
            case R.id.s6:
                // 钻石商店
                DiamondShopActivity.start(this, "从珍宝屋");
                break;
            case R.id.u0:
                // 刷新
                loadingImage.setVisibility(View.VISIBLE);
                fetchMyDiamondInfo();
                break;
            default:
                break;
        }
    }

    /**
     * A response with code "0" shows dialog type 1 and then reloads the reward status so the panel
     * matches the claim. Any other code shows the server message in a toast and returns without
     * reloading.
     */
    private void claimReward() {
        Api.claimReward(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(String raw, ApiResponse data) {
                super.onSuccess(raw, data);
                if (destroyed) {
                    return;
                }
                loadingImage.setVisibility(View.GONE);
                if ("0".equals(data.getCode())) {
                    DialogUtil.show(AuctionActivity.this, 1, getResources().getString(R.string.al));

                } else {
                    Toast.makeText(AuctionActivity.this, data.getMsg(), Toast.LENGTH_LONG).show();
                    return;
                }
                loadRewardStatus();
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (destroyed) {
                    return;
                }
                if (e instanceof SocketTimeoutException) {
                    Toast.makeText(AuctionActivity.this, getResources().getString(R.string.kc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AuctionActivity.this, getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                }
                loadingImage.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onHdClosed() {
        showHdFragment(false);
    }

    @Override
    public void onRulesClosed() {
        showRuleFragment(false);
    }

    @Override
    public void onTopListClosed() {
        showTopListFragment(false);
    }

    @Override
    public void onBidClosed() {
        showBidFragment(false);
    }

    @Override
    public void onBid(MyDiamondInfo myDiamondInfo, int diamond) {
        showBidFragment(false);
        // 点击竞拍按钮
        if (myDiamondInfo == null) {
            return;
        }
        submitBid(diamond);
    }

    /**
     * Sends the bid amount as a decimal string.
     */
    private void submitBid(final int diamond) {
        Api.bid(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(String raw, ApiResponse data) {
                super.onSuccess(raw, data);
                if (destroyed) {
                    return;
                }
                loadingImage.setVisibility(View.GONE);
                if ("0".equals(data.getCode())) {
                    // The message depends on myDiamondValue from the fetch before this bid. Above
                    // zero shows string ar and logs one analytics event; otherwise string an and
                    // another event. Analytics exceptions are caught so they cannot stop the
                    // dialog or the refresh.
                    if (myDiamondValue > 0) {
                        DialogUtil.show(AuctionActivity.this, 1, getResources().getString(R.string.ar));

                        try {
                            MobclickAgent.onEvent(AuctionActivity.this, "auction_increase_success");

                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            MobclickAgent.onEvent(AuctionActivity.this, "auction_bid_success");
                        } catch (Exception e) {
                        }
                        DialogUtil.show(AuctionActivity.this, 1, getResources().getString(R.string.an));

                    }

                    // After a successful bid, the diamond info and the global balance are fetched
                    // again so the texts and button match the server.
                    fetchMyDiamondInfo();
                    DiamondManager.getInstance().refresh();
                } else {
                    // On a rejected bid, dialog type 4 shows the server message. The balance is
                    // the formatted DiamondManager value with its digits parsed back. If the bid
                    // is larger than that balance, the diamond shop opens.
                    DialogUtil.show(AuctionActivity.this, 4, data.getMsg());
                    int balance = parseDiamondCount(NumberFormatter.format(DiamondManager.getInstance().getDiamonds()));
                    if (diamond > balance) {
                        DiamondShopActivity.start(AuctionActivity.this, "从珍宝屋");
                    }
                }
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (destroyed) {
                    return;
                }
                if (e instanceof SocketTimeoutException) {
                    Toast.makeText(AuctionActivity.this, getResources().getString(R.string.kc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AuctionActivity.this, getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                }
                loadingImage.setVisibility(View.GONE);
            }
        }, String.valueOf(diamond));
    }

    /**
     * Registers the balance listener and shows the current value straight away. It then asks
     * DiamondManager to refresh, and the listener writes the new value when it changes. Called
     * from readIntentAndLoad, from stages 3 and 4 and after each handled reward status.
     */
    private void refreshDiamonds() {
        DiamondManager.getInstance().addListener(diamondListener);
        balanceText.setText(NumberFormatter.format(DiamondManager.getInstance().getDiamonds()));
        DiamondManager.getInstance().refresh();
    }

    private void unregisterDiamondListener() {
        DiamondManager.getInstance().removeListener(diamondListener);
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onBackPressed() {
        setExitAnimation(true, 2);
        super.onBackPressed();
    }

    @Override
    public void onStatusChanged(boolean isVisible, boolean isFocus) {
        if (!hasStarted && (isVisible || isFocus)) {
            hasStarted = true;
            readIntentAndLoad();
        }
        if (hasStarted && !isVisible && !isFocus) {
            hasStarted = false;
        }
    }

    /**
     * Tracks whether onStatusChanged has already reloaded for the current visible period.
     */
    private boolean hasStarted = false;

    /**
     * Scales both axes by newWidth divided by the current width, so the aspect ratio is kept. For
     * example, 540x200 scaled to 1080 uses a factor of 2.0 and gives 1080x400. When the widths
     * already match, the same Bitmap object is returned.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (newWidth == width) {
            return bitmap;
        }
        float scale = (float) newWidth / (float) width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
