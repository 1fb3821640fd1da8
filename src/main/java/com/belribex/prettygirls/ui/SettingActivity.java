/*
 * Settings screen with sound on/off and Chinese/English toggles, a feedback button and a version
 * label. initViews styles the card and buttons with ShapeBuilder, then reads DressUpSettings to
 * mark the current choice in each pair. Each toggle click first updates the pair's visuals, then
 * loads DressUpSettings and writes the new value; sound clicks also call BGMService.startMusic.
 * The static instance points at this screen from onCreate until onDestroy.
 */
package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.DressUpSettings;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.service.BGMService;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Non-null only between onCreate and onDestroy, so any reader must check for null.
     */
    public static SettingActivity instance = null;
    private ConstraintLayout settingCard;
    private ImageView backButton;
    private TextView feedbackButton;
    private TextView versionText;

    /**
     * leftFrame and rightFrame get the same rounded light-pink background in initViews.
     */
    private FrameLayout leftFrame;

    private TextView soundOffButton;

    private TextView soundOnButton;


    private TextView enButton;
    private TextView zhButton;


    private FrameLayout rightFrame;

//    -----------------------------------------------------------------------------------------------------------------

    /**
     * 启动入口
     *
     * @param callerActivity 当前页面
     */
    public static void launch(Activity callerActivity) {
        Intent intent = new Intent(callerActivity, SettingActivity.class);
        callerActivity.startActivity(intent);
    }

//    -----------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);
        // Assigned before initViews, so instance is visible while the views are still being set
        // up.
        instance = this;
        // 初始化UI控件
        initViews();
        // 初始化监听器
        initListeners();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.p, R.anim.q);
    }

    /**
     * 初始化UI控件
     */
    @Override
    protected final void initViews() {
        settingCard = findViewById(R.id.bi);
        feedbackButton = findViewById(R.id.li);
        versionText = findViewById(R.id.m1);
        backButton = findViewById(R.id.f_);

        // The card colors come from resources ce and cf, while the feedback button uses the same
        // literal pink colors as the profile screen's button.
        ShapeBuilder.builder().solid(getResources().getColor(R.color.ce)).radius(this, 20f).stroke(this, 6f, getResources().getColor(R.color.cf)).applyTo(settingCard);
        ShapeBuilder.builder().solid(0xffffabcf).stroke(this, 2f, 0xffffa3cb).radius(this, 30f).applyTo(feedbackButton);

        leftFrame = findViewById(R.id.d7);
        rightFrame = findViewById(R.id.d_);

        soundOnButton = findViewById(R.id.l6);
        soundOffButton = findViewById(R.id.l5);

        zhButton = findViewById(R.id.m4);
        enButton = findViewById(R.id.m3);

        ShapeBuilder.builder().solid(0xffffe6f0).radius(this, 20f).applyTo(leftFrame);
        ShapeBuilder.builder().solid(0xffffe6f0).radius(this, 20f).applyTo(rightFrame);

        // All four option buttons get the same drawables: a pink rounded shape with a stroke when
        // pressed and transparent otherwise. Which option is chosen is shown through setSelected
        // and text color in the update methods.
        ShapeBuilder.StateBuilder leftOffBuilder = ShapeBuilder.stateBuilder()
                .pressed(ShapeBuilder.builder().solid(0xffffabcf).radius(this, 16f).stroke(this, 2f, 0xffffa3cb).build());
        leftOffBuilder.normal = ShapeBuilder.builder().solid(Color.TRANSPARENT).build();
        leftOffBuilder.applyTo(zhButton);

        ShapeBuilder.StateBuilder leftOnBuilder = ShapeBuilder.stateBuilder()
                .pressed(ShapeBuilder.builder().solid(0xffffabcf).radius(this, 16f).stroke(this, 2f, 0xffffa3cb).build());
        leftOnBuilder.normal = ShapeBuilder.builder().solid(Color.TRANSPARENT).build();
        leftOnBuilder.applyTo(enButton);

        ShapeBuilder.StateBuilder rightOnBuilder = ShapeBuilder.stateBuilder()
                .pressed(ShapeBuilder.builder().solid(0xffffabcf).radius(this, 16f).stroke(this, 2f, 0xffffa3cb).build());
        rightOnBuilder.normal = ShapeBuilder.builder().solid(Color.TRANSPARENT).build();
        rightOnBuilder.applyTo(soundOnButton);

        ShapeBuilder.StateBuilder rightOffBuilder = ShapeBuilder.stateBuilder()
                .pressed(ShapeBuilder.builder().solid(0xffffabcf).radius(this, 16f).stroke(this, 2f, 0xffffa3cb).build());
        rightOffBuilder.normal = ShapeBuilder.builder().solid(Color.TRANSPARENT).build();
        rightOffBuilder.applyTo(soundOffButton);


        versionText.setText("VER " + PrettyGirlsApplication.getVersionName());
        // load runs before each read, just as before each write in onClick.
        DressUpSettings.load(this);
        updateLanguageSelection(DressUpSettings.isChinese());
        DressUpSettings.load(this);
        updateSoundSelection(DressUpSettings.isSoundOn());
    }

    /**
     * Keeps exactly one of zh/en selected, using color ch for the chosen button and cg for the
     * other; this only changes visuals and saves nothing.
     */
    private void updateLanguageSelection(boolean isChinese) {
        if (isChinese) {// 中文
            zhButton.setSelected(true);
            enButton.setSelected(false);

            zhButton.setTextColor(getResources().getColor(R.color.ch));
            enButton.setTextColor(getResources().getColor(R.color.cg));

        } else {// 英文
            zhButton.setSelected(false);
            enButton.setSelected(true);

            zhButton.setTextColor(getResources().getColor(R.color.cg));
            enButton.setTextColor(getResources().getColor(R.color.ch));
        }
    }

    /**
     * Same one-of-two rule as updateLanguageSelection, applied to the sound pair.
     */
    private void updateSoundSelection(boolean isSoundOn) {
        if (isSoundOn) {// 是否开启音乐
            soundOnButton.setSelected(true);
            soundOffButton.setSelected(false);

            soundOnButton.setTextColor(0xffffffff);
            soundOffButton.setTextColor(0xffff99c2);
            soundOnButton.setTextColor(getResources().getColor(R.color.ch));
            soundOffButton.setTextColor(getResources().getColor(R.color.cg));

        } else {
            soundOnButton.setSelected(false);
            soundOffButton.setSelected(true);

            soundOnButton.setTextColor(getResources().getColor(R.color.cg));
            soundOffButton.setTextColor(getResources().getColor(R.color.ch));
        }
    }

    /**
     * 初始化监听器
     */
    @Override
    protected final void initListeners() {
        feedbackButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        soundOnButton.setOnClickListener(this);
        soundOffButton.setOnClickListener(this);

        zhButton.setOnClickListener(this);
        enButton.setOnClickListener(this);
    }

    /**
     * 点击事件
     *
     * @param clickedView 被点击的View
     */
    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.f_: {// 回退按钮
                // setExitAnimation is called first, then onBackPressed finishes with the p/q
                // transition.
                setExitAnimation(true, 1);
                onBackPressed();
                break;
            }

            case R.id.li: {// 反馈问题
                // Analytics errors are swallowed so the feedback screen still opens.
                try {
                    MobclickAgent.onEvent(this, "setting_feedback");
                } catch (Exception exception) {
                }

                FeedbackActivity.start(this);
                break;
            }

            case R.id.l6: {// 声音开
                // Visuals change before the setting is saved; BGMService is then called with false
                // here and with true in the sound-off case.
                updateSoundSelection(true);

                DressUpSettings.load(this);
                DressUpSettings.setSoundOn(true);

                BGMService.startMusic(this, false);
                break;
            }

            case R.id.l5: {// 声音关
                updateSoundSelection(false);

                DressUpSettings.load(this);
                DressUpSettings.setSoundOn(false);

                BGMService.startMusic(this, true);
                break;
            }

            case R.id.m4: {// 中文
                // Only the setting is saved and the buttons restyled; this handler does not
                // recreate the screen or reload any text.
                updateLanguageSelection(true);

                DressUpSettings.load(this);
                DressUpSettings.setChinese(true);
                break;
            }

            case R.id.m3: {// 英文
                updateLanguageSelection(false);

                DressUpSettings.load(this);
                DressUpSettings.setChinese(false);
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it no longer points at a destroyed activity.
        instance = null;
    }
}
