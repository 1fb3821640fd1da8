/*
 * Builds its panel in code: a dimmed full-screen root holding a white card with a title, a prize
 * list and a close button. A draw call sends a LotteryRequest, writes progress and the outcome
 * into the title, and fills the list with one row per prize. Calls made before the views exist are
 * held and replayed from onViewCreated. Closing goes through the host BaseActivity and re-enables
 * the LotteryActivity buttons.
 */
package com.belribex.prettygirls;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.entity.LotteryInfo;
import com.belribex.prettygirls.entity.LotteryResult;
import com.belribex.prettygirls.ui.LotteryActivity;
import com.belribex.prettygirls.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;
import com.google.gson.Gson;

/**
 * The lottery panel: spends stored draws on the server and shows the prizes won; closing it gives
 * the lottery screen its buttons back.
 */
public class LotteryFragment extends PageFragment {
    private TextView titleText;
    private LinearLayout prizeList;
    /**
     * Draw count asked for before onCreateView ran; 0 means nothing is waiting.
     */
    private int pendingDraw;
    /**
     * True while a draw request is in flight; other draw calls are ignored until its reply or
     * failure arrives.
     */
    private boolean drawing;

    public static LotteryFragment newInstance() {
        return new LotteryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(0x99000000);
        // The clickable root takes the touches, so presses on the dimmed area do not reach the
        // screen underneath.
        root.setClickable(true);

        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DensityUtil.dp2px(getContext(), 16);
        panel.setPadding(pad, pad, pad, pad);
        ShapeBuilder.builder().solid("#ffffff").radius(getContext(), 12).applyTo(panel);
        root.addView(panel, new FrameLayout.LayoutParams(DensityUtil.dp2px(getContext(), 280),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        titleText = new TextView(getContext());
        titleText.setId(R.id.lottery_title);
        titleText.setTextColor(Color.parseColor("#FF6BA6"));
        titleText.setTextSize(18);
        titleText.setGravity(Gravity.CENTER);
        panel.addView(titleText);

        prizeList = new LinearLayout(getContext());
        prizeList.setId(R.id.lottery_prizes);
        prizeList.setOrientation(LinearLayout.VERTICAL);
        panel.addView(prizeList);

        Button closeButton = new Button(getContext());
        closeButton.setId(R.id.lottery_close);
        closeButton.setText(R.string.lottery_close);
        ShapeBuilder.builder().solid("#FFFFABCF").radius(getContext(), 20).applyTo(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = pad;
        panel.addView(closeButton, params);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replays a draw deferred by draw(); the field is zeroed first so it runs once. Example:
        // draw(3) before the view exists stores 3, and here draw(3) runs with the title in place.
        if (pendingDraw > 0) {
            int num = pendingDraw;
            pendingDraw = 0;
            draw(num);
        }
    }

    /**
     * Spends num stored draws; the server decides what is won and refuses when too few are left.
     * Prizes reach the editor with its next catalog request.
     */
    public void draw(int num) {
        // No title means the views are not built yet, so num is kept for onViewCreated; a later
        // call before then overwrites it.
        if (titleText == null) {
            pendingDraw = num;
            return;
        }
        if (drawing) {
            return;
        }
        drawing = true;
        titleText.setText(R.string.lottery_drawing);
        // Prizes from an earlier draw are removed before the new request starts.
        prizeList.removeAllViews();
        new LotteryRequest(getContext()).draw(num, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // The guard is lifted first, before anything that could return early or throw, so
                // later draws are not blocked.
                drawing = false;
                LotteryResult result = new Gson().fromJson((String) response, LotteryResult.class);
                // The reply can arrive after the fragment was detached; it then stops before
                // touching views or resources.
                if (!isAdded()) {
                    return;
                }
                // Success needs code "0" and a data object; otherwise the title shows the server's
                // msg, or the generic failure text when there is none.
                if (result == null || !"0".equals(result.getCode()) || result.getData() == null) {
                    titleText.setText(result != null && !TextUtils.isEmpty(result.getMsg())
                            ? result.getMsg() : getString(R.string.lottery_failed));
                    return;
                }
                LotteryInfo info = result.getData();
                showPrizes(info);
                DressUpSettings.load(getContext());
                DressUpSettings.setPendingPay(true);
                UserPrefs.refreshUser(getContext());
                // The tip is shown only when the reply carries lottery details and the host is a
                // LotteryActivity.
                if (info.getLotteryDetail() != null && getActivity() instanceof LotteryActivity) {
                    ((LotteryActivity) getActivity()).showTip(info.getLotteryDetail());
                }
            }

            @Override
            public void onFailure(Exception e) {
                drawing = false;
                if (isAdded()) {
                    titleText.setText(R.string.lottery_failed);
                }
            }
        });
    }

    /**
     * The title switches to the won text even when the prize list is null; in that case no rows
     * are added.
     */
    private void showPrizes(LotteryInfo info) {
        titleText.setText(R.string.lottery_won);
        if (info.getPrizeList() == null) {
            return;
        }
        // Each row has a 48dp square thumbnail and the name indented by a quarter of that size; at
        // 2 pixels per dp, that is 96px thumbnails and 24px of padding.
        int size = DensityUtil.dp2px(getContext(), 48);
        for (LotteryInfo.Prize prize : info.getPrizeList()) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView thumb = new ImageView(getContext());
            row.addView(thumb, new LinearLayout.LayoutParams(size, size));
            // Glide bound to the fragment ties these loads to its lifecycle.
            Glide.with(this).load(prize.getThumb()).into(thumb);
            TextView name = new TextView(getContext());
            name.setText(prize.getName());
            name.setPadding(size / 4, 0, 0, 0);
            row.addView(name);
            prizeList.addView(row);
        }
    }

    /**
     * Hides the panel (fading when animate) and lets the lottery screen take presses again.
     */
    public void close(boolean animate) {
        // Nothing happens unless the host is a BaseActivity, and then enableButtons is not reached
        // either. Without animate both animation resources are 0; the close button passes true.
        if (!(getActivity() instanceof BaseActivity)) {
            return;
        }
        ((BaseActivity) getActivity()).showFragment(this, animate ? android.R.anim.fade_in : 0,
                animate ? android.R.anim.fade_out : 0, false);
        if (getActivity() instanceof LotteryActivity) {
            ((LotteryActivity) getActivity()).enableButtons();
        }
    }
}
