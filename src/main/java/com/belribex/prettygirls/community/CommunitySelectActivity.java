/*
 * Lets the user pick a community role or apartment from two horizontal lists filled by one network
 * request, then hands an image path back to the activity that launched it. startForResult opens
 * the screen; onCreate builds the views and adapters in initViews, and setListeners then starts
 * loadCommunities and installs the item click handlers. An apartment returns its preview address
 * directly, and a role with a full image address returns that address. Any other role is rebuilt
 * in captureLayout from its preview and dressup background, captured on a worker thread, and the
 * captured path is returned. Each result sets the static PublishActivity.sourceType first, then
 * goes through finishWithPath.
 */
package com.belribex.prettygirls.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.cameras.prettygirls.R;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.bean.DressupItem2;
import com.belribex.prettygirls.community.adapter.ApartmentListAdapter;
import com.belribex.prettygirls.community.adapter.RoleListAdapter;
import com.belribex.prettygirls.community.bean.CommunityData;
import com.belribex.prettygirls.community.bean.CommunityItem;
import com.belribex.prettygirls.net.CommunityApi;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.room.bean.DressupList;
import com.belribex.prettygirls.util.BitmapUtil;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.SpaceItemDecoration;
import com.belribex.prettygirls.ViewCapture;

import java.net.SocketTimeoutException;
import java.util.List;

import okhttp3.Call;

/**
 * 社区的角色、公寓选择界面
 */

public class CommunitySelectActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView hintText;
    private RecyclerView roleList;
    private RecyclerView apartmentList;

    // 保存截图
    private ConstraintLayout captureLayout;
    private ImageView backgroundImage;
    private ImageView previewImage;

    /**
     * Both adapters are created in initViews, and their clickListener fields are assigned in
     * setListeners, so initViews must run first.
     */
    private RoleListAdapter roleAdapter;
    private ApartmentListAdapter apartmentAdapter;

    // 角色、公寓数据
    private List<CommunityItem> roles;
    /**
     * Both lists stay null until a response with code "0" arrives; each such response replaces
     * them before they are passed to the adapters.
     */
    private List<CommunityItem> apartments;

    /**
     * Launches with request code 22 and applies the enter transition. The screen answers through
     * finishWithPath with result code 97 and the "selectPath" extra, which reaches the caller's
     * onActivityResult.
     */
    public static void startForResult(Activity activity) {
        Intent intent = new Intent(activity, CommunitySelectActivity.class);
        activity.startActivityForResult(intent, 22);
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);
        // initViews must come before setListeners, which dereferences the views and adapters it
        // creates; reversing the calls would throw a NullPointerException.
        initViews();
        setListeners();
    }

    /**
     * Overrides the BaseActivity hook with an empty body, and final stops subclasses from
     * replacing it.
     */
    @Override
    public final void onUpdate() {

    }

    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.j_);
        hintText = (TextView) findViewById(R.id.a7i);
        roleList = (RecyclerView) findViewById(R.id.z2);
        apartmentList = (RecyclerView) findViewById(R.id.zc);
        hintText.setVisibility(View.GONE);

        // 截图界面
        captureLayout = (ConstraintLayout) findViewById(R.id.dd);
        backgroundImage = (ImageView) findViewById(R.id.jc);
        previewImage = (ImageView) findViewById(R.id.li);

        // Both spacings are converted from dp to pixels and shared by the two SpaceItemDecoration
        // instances, so the role and apartment lists get identical spacing.
        int dSize = DensityUtil.dp2px(this, 2);
        int endSize = DensityUtil.dp2px(this, 10);

        // 角色列表
        LinearLayoutManager roleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        roleList.setLayoutManager(roleLayoutManager);
        // A fixed size tells RecyclerView that adapter changes do not resize the list itself, and
        // a null animator makes setData updates appear without change animations.
        roleList.setHasFixedSize(true);
        roleList.setItemAnimator(null);
        roleList.addItemDecoration(new SpaceItemDecoration(dSize, 0, dSize, 0, endSize, 0, endSize,0));
        roleAdapter = new RoleListAdapter(this);
        roleList.setAdapter(roleAdapter);

        // 公寓列表
        LinearLayoutManager apartmentLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        apartmentList.setLayoutManager(apartmentLayoutManager);
        apartmentList.setHasFixedSize(true);
        apartmentList.setItemAnimator(null);
        apartmentList.addItemDecoration(new SpaceItemDecoration(dSize, 0, dSize, 0, endSize, 0, endSize,0));
        apartmentAdapter = new ApartmentListAdapter(this);
        apartmentList.setAdapter(apartmentAdapter);

        // Styles hintText with a white fill, a coloured stroke and rounded corners. The view stays
        // hidden from initViews onward, and onClick reacts only to the back button, so clicks on
        // it do nothing.
        ShapeBuilder.builder()
                .solid("#ffffff")
                .stroke(this, 2, "#FFFFABCC")
                .radius(this, 18)
                .applyTo(hintText);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        hintText.setOnClickListener(this);
        loadCommunities();

        roleAdapter.clickListener = new RoleListAdapter.RoleClickListener() {
            @Override
            public void onItemClick(CommunityItem item) {
                // Only an isLock of exactly 1 blocks a role; any other value goes on to
                // selectItem.
                if (1 == item.getIsLock()) {
                    return;
                }
                selectItem(item);
            }
        };

        apartmentAdapter.clickListener = new ApartmentListAdapter.ApartmentClickListener() {
            @Override
            public void onItemClick(CommunityItem item) {
                if (1 == item.getIsLock()) {
                    return;
                }

                // 公寓直接返回选择的图片地址
                PublishActivity.sourceType = 2;
                finishWithPath(item.getPreview());
            }
        };
    }

    private void loadCommunities() {
        showLoading(true);
        CommunityApi.requestCommunityList(new ApiCallback<ApiResponse<CommunityData>>() {
            @Override
            public void onSuccess(String response, ApiResponse<CommunityData> resultBean) {
                super.onSuccess(response, resultBean);

                // Any code other than "0" returns here without a message, leaving the lists as
                // they were.
                if (!destroyed) {
                    hideLoading();
                }

                if (!"0".equals(resultBean.getCode())) {
                    return;
                }

                // 获取数据
                roles = resultBean.getData().getRoleList();
                apartments = resultBean.getData().getApartmentList();

                // The parsed lists reach the adapters 200 ms after the response, through a Handler
                // created on the thread running this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        roleAdapter.setData(roles, true);
                        apartmentAdapter.setData(apartments, true);
                    }
                }, 200);

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);

                if (destroyed) {
                    return;
                }

                hideLoading();
                // A timeout gets its own message string; every other failure shares one generic
                // string.
                if (e instanceof SocketTimeoutException) {
                    Toast.makeText(CommunitySelectActivity.this, getResources().getString(R.string.kc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CommunitySelectActivity.this, getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Resolves a role to a path in three ways. A non-empty image address is returned directly.
     * Otherwise the preview is loaded, and any dressup background is loaded before a capture.
     * Without dressup data, the loading indicator is simply hidden and the screen stays open.
     */
    private void selectItem(final CommunityItem item) {
        if (item == null) {
            return;
        }

        if (!TextUtils.isEmpty(item.getImage())) { // 有完整图片地址，直接返回到发布页
            PublishActivity.sourceType = 1;
            finishWithPath(item.getImage());
            return;
        }

        showLoading(true);
        // The preview must be set on previewImage before the background logic runs, so any later
        // capture happens only after the preview is in place.
        Glide.with(this).load(item.getPreview()).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(final GlideDrawable resource, GlideAnimation glideAnimation) {
                if (destroyed) {
                    return;
                }

                hideLoading();

                previewImage.setImageDrawable(resource);

                // An empty dressupJson, or any exception while parsing or loading, falls through
                // to hideLoading at the end with no result returned.
                String dressupJson = item.getDressupJson();
                if (!TextUtils.isEmpty(dressupJson)) {
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        DressupList dressupList = gson.fromJson(dressupJson, DressupList.class);
                        final List<DressupItem2> list = dressupList.getList();

                        // 找出背景：全屏背景直接铺满截图区域，非全屏背景按比例缩放后作为背景，没有背景则使用纯色背景
                        if (list != null) {
                            boolean backgroundFound = false;
                            // Only the first item with isBg "1" is used, and the break stops the
                            // search. Setting backgroundFound stops the solid-colour fallback below from also
                            // capturing and finishing a second time.
                            for (int i = 0; i < list.size(); i++) {
                                final DressupItem2 dressupItem = list.get(i);
                                if ("1".equals(dressupItem.getIsBg())) { //背景
                                    // A full-screen background ("1") is centre-cropped straight
                                    // into backgroundImage's image drawable. Any other value takes
                                    // the scaled-bitmap branch below.
                                    if ("1".equals(dressupItem.getIsFull())) {
                                        showLoading(true);
                                        // Loading through the application context ties the request
                                        // to the application's lifecycle rather than this
                                        // activity's, which is why the callback checks destroyed
                                        // before touching views.
                                        Glide.with(PrettyGirlsApplication.instance).load(dressupItem.getImage()).into(new SimpleTarget<GlideDrawable>() {
                                            @Override
                                            public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                                                if (destroyed) {
                                                    return;
                                                }

                                                backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                backgroundImage.setImageDrawable(resource);

                                                // The capture runs on a new worker thread, and
                                                // finishWithPath is posted back with runOnUiThread
                                                // because it sets the result and finishes the
                                                // activity.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final String path = ViewCapture.capture(captureLayout);
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                PublishActivity.sourceType = 1;
                                                                finishWithPath(path);
                                                            }
                                                        });
                                                    }
                                                }).start();
                                            }

                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                super.onLoadFailed(e, errorDrawable);
                                                hideLoading();
                                            }
                                        });
                                    } else {
                                        showLoading(true);
                                        Glide.with(PrettyGirlsApplication.instance).load(dressupItem.getImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                                if (destroyed) {
                                                    return;
                                                }

                                                if (resource == null) {
                                                    return;
                                                }

                                                // 按比例缩放贴图
                                                // 获取Drawable的原始宽度
                                                int scaleWidthOrigin = 1242;
                                                try {
                                                    scaleWidthOrigin = Integer.parseInt(dressupItem.getWidth());
                                                } catch (Exception e) {
                                                }

                                                int backgroundWidth = screenWidth;
                                                int backgroundHeight = screenHeight;
                                                // Scales the bitmap by screen width over the item's
                                                // design width. For example, with screenWidth 720
                                                // and width "1440", the ratio is 0.5, so a 600x400
                                                // bitmap becomes 300x200 before fitToScreen.
                                                float ratio = (float) backgroundWidth / scaleWidthOrigin;
                                                int scaleWidth = (int) (resource.getWidth() * ratio);
                                                int scaleHeight = (int) (resource.getHeight() * ratio);

                                                Bitmap scaleBitmap = BitmapUtil.scaleBitmap(resource, scaleWidth, scaleHeight);

                                                scaleBitmap = BitmapUtil.fitToScreen(backgroundWidth, backgroundHeight, scaleBitmap);

                                                BitmapDrawable drawable = new BitmapDrawable(scaleBitmap);
                                                // Unlike the full-screen branch, the scaled bitmap
                                                // is set as the view's background, not its image
                                                // drawable.
                                                backgroundImage.setBackgroundDrawable(drawable);

                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final String path = ViewCapture.capture(captureLayout);
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                PublishActivity.sourceType = 1;
                                                                finishWithPath(path);
                                                            }
                                                        });
                                                    }
                                                }).start();
                                            }

                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                super.onLoadFailed(e, errorDrawable);
                                                hideLoading();
                                            }
                                        });
                                    }
                                    backgroundFound = true;
                                    break;
                                }
                            }

                            // With no isBg item in the list, a solid resource colour becomes the
                            // background and the capture starts at once, with no further image
                            // load.
                            if (!backgroundFound) {
                                backgroundImage.setBackgroundColor(getResources().getColor(R.color.by));

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String path = ViewCapture.capture(captureLayout);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                PublishActivity.sourceType = 1;
                                                finishWithPath(path);
                                            }
                                        });
                                    }
                                }).start();
                            }

                            // Returning here skips the final hideLoading. The indicator is cleared
                            // instead by finishWithPath after a capture, or by a background
                            // onLoadFailed.
                            return;
                        }
                        return;
                    } catch (Exception e) {
                    }
                }

                hideLoading();
            }

            // A failed preview load only hides the indicator; nothing is returned and the lists
            // stay usable.
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                hideLoading();
            }
        });
    }

    /**
     * Every selection funnels through here, so result code 97 and the "selectPath" extra are the
     * only result this screen sets. The path may come from a server address or from a capture.
     */
    private void finishWithPath(String path) {
        hideLoading();
        Intent intent = new Intent();
        intent.putExtra("selectPath", path);
        setResult(97, intent);
        // setResult must precede this call, because the base onBackPressed finishes the activity
        // and delivers whatever result was set.
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.j_) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Every exit — back key, back button or a selection — passes through here, so the exit
        // animation is applied uniformly before finishing.
        setExitAnimation(true, 2);
        super.onBackPressed();
    }
}
