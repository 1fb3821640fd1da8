/*
 * Lets the user write a community post of text and an optional picture, then screens it and
 * uploads it. The static start methods launch the screen only after a DialogHelper check. onCreate
 * reads the picture path and the jump flag, binds the views, starts the profile and sensitive-word
 * config loads, and wires the listeners. When the profile arrives, the picture is loaded with
 * Glide, fitted into its frame and replaced on screen by a watermarked copy. Sending checks
 * length, emptiness and sensitive words, sends local pictures through FilterManager first, and
 * then calls CommunityApi; picturePath, wordOverflow and the static sourceType carry state between
 * these steps.
 */
package com.belribex.prettygirls.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.cameras.prettygirls.R;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.commons.util.StorageUtil;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.net.CommunityApi;
import com.belribex.prettygirls.api.FilterManager;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.net.user.ProfileLoader;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.dialog.ConfirmDialog;
import com.belribex.prettygirls.community.dialog.LoadingDialog;
import com.belribex.prettygirls.friend.bean.SensitiveWordsConfig;
import com.belribex.prettygirls.friend.util.SensitiveWordFilter;
import com.belribex.prettygirls.CornerTransform;
import com.belribex.prettygirls.profile.bean.ProfileInfo;
import com.belribex.prettygirls.util.BitmapUtil;
import com.belribex.prettygirls.util.ConfigLoader;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.DialogHelper;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.util.InputUtil;
import com.belribex.prettygirls.util.SensitiveFilter;
import com.belribex.prettygirls.util.SoftKeyboardHelper;
import com.belribex.prettygirls.widget.RoundFrameLayout;

import java.io.File;
import java.net.SocketTimeoutException;

import okhttp3.Call;

public class PublishActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Written only by start(), after it launches the screen, and read only when an upload
     * succeeds, to pick the tracking label for 1, 2 or 3. Because it is static and the other start
     * methods never reset it, a launch through them keeps whatever value the last start() call
     * left.
     */
    public static int sourceType;
    /**
     * Stays null until ProfileLoader succeeds; the watermark text is empty while it is null.
     */
    private ProfileInfo currentUser;
    private EditText et_content;
    private ImageView iv_back;
    private ImageView iv_close;
    private LoadingDialog loadingDialog;
    private ImageView pictureView;
    private ViewGroup.LayoutParams m_containerLayoutParams;
    private RoundFrameLayout pictureFrame;
    /**
     * Holds the coloured "count/1000" text shown once the limit is passed; it is rebuilt on every
     * overlong edit.
     */
    private SpannableStringBuilder wordCountSpan;
    private SensitiveWordFilter sensitiveWordFilter;
    private SoftKeyboardHelper softKeyboardHelper;
    private ConstraintLayout topLayout;
    private TextView tv_send;
    private TextView tv_words_count;
    /**
     * Holds an http URL, a local file path or null; watermarking replaces it with the watermark
     * file path, and deleting the picture sets it back to null.
     */
    private String picturePath;
    /**
     * Set by the text watcher when the weighted length passes 1000; while it is true, send only
     * shows a toast.
     */
    private boolean wordOverflow = false;
    /**
     * Chooses what a successful post does: open the community screen on the friend tab, or set
     * RESULT_OK and close.
     */
    private boolean jumpToCommunity = false;

    /**
     * The launch runs only inside DialogHelper's confirm callback. The clear-top and clear-task
     * flags and the slide animation are shared by all three start methods; this one also records
     * the source for tracking.
     */
    public static void start(final Activity activity, final String pictureUrl, final int source) {
        DialogHelper.runAfterCheck(activity, new DialogHelper.ConfirmListener() {
            @Override
            public final void onConfirm() {
                Intent intent = new Intent(activity, PublishActivity.class).putExtra("pictureUrl", pictureUrl).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.aq, R.anim.ar);
                sourceType = source;
            }
        });
    }

    /**
     * Opens the screen with no picture and with jumpToCommunity true, so a successful post goes to
     * the community friend tab; sourceType keeps its earlier value.
     */
    public static void startAndJumpToCommunity(final Activity activity) {
        DialogHelper.runAfterCheck(activity, new DialogHelper.ConfirmListener() {
            @Override
            public final void onConfirm() {
                Intent intent = new Intent(activity, PublishActivity.class).putExtra("pictureUrl", (String) null).putExtra("jumpToCommunity", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.aq, R.anim.ar);
            }
        });
    }

    /**
     * Opens the screen for request code 26 with jumpToCommunity false, so a successful post sets
     * RESULT_OK and returns to the caller.
     */
    public static void startForResult(final Activity activity) {
        DialogHelper.runAfterCheck(activity, new DialogHelper.ConfirmListener() {
            @Override
            public final void onConfirm() {
                Intent intent = new Intent(activity, PublishActivity.class).putExtra("pictureUrl", (String) null).putExtra("jumpToCommunity", false).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivityForResult(intent, 26);
                activity.overridePendingTransition(R.anim.aq, R.anim.ar);
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ap);
        Intent intent = getIntent();
        this.picturePath = intent.getStringExtra("pictureUrl");
        this.jumpToCommunity = intent.getBooleanExtra("jumpToCommunity", false);
        findViews();
        init();
        setListeners();
    }

    /**
     * Starts the profile and config loads without waiting for them; the picture is drawn only from
     * the profile callback, and the word filter exists only once the config callback has run.
     */
    private void init() {
        this.softKeyboardHelper = new SoftKeyboardHelper(this);
        ProfileLoader.load(new ProfileLoader.ProfileCallback() {
            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onSuccess(ProfileInfo profileInfo) {
                PublishActivity.this.currentUser = profileInfo;
                PublishActivity.this.showPicture();
            }
        });
        this.m_containerLayoutParams = new ConstraintLayout.LayoutParams(this.topLayout.getLayoutParams());
        this.m_containerLayoutParams.width = this.pictureFrame.getWidth();
        this.m_containerLayoutParams.height = this.pictureFrame.getHeight();
        // Only the look of the button changes; onClick still checks isContentEmpty itself before
        // sending.
        setButtonDisabledStyle();
        ConfigLoader.load(new ConfigLoader.ConfigCallback() {
            @Override
            public void onLoaded(SensitiveWordsConfig sensitiveWordsConfig) {
                // When the config carries no word list, the filter stays null, and checkAndPublish
                // then refuses every post with the R.string.n4 toast.
                if (sensitiveWordsConfig.getSensitivWords() == null) {
                    return;
                }
                PublishActivity.this.sensitiveWordFilter = new SensitiveWordFilter(sensitiveWordsConfig.getSensitivWords());
            }
        });
    }

    /**
     * With no path, the method only hides the close button and leaves the picture view as it is.
     * An http path is loaded as a URL and any other path as a File; both loads skip the disk cache
     * and animation and round the corners through CornerTransform.
     */
    private void showPicture() {
        if (!TextUtils.isEmpty(this.picturePath)) {
            this.iv_close.setVisibility(View.VISIBLE);
            if (this.picturePath.startsWith("http")) {
                Glide.with(this).load(this.picturePath).asBitmap().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new BitmapTransformation[]{new CornerTransform(this, 8)})
                        .into(new SimpleTarget() {
                    @Override
                    public final void onResourceReady(Object resource, GlideAnimation animation) {
                        applyBitmap((Bitmap) resource);
                    }

                    private void applyBitmap(Bitmap bitmap) {
                        // Resizing comes first so that the frame and the close button fit the
                        // bitmap before the watermarked copy is shown.
                        PublishActivity.this.adjustPictureSize(bitmap.getWidth(), bitmap.getHeight());
                        PublishActivity.this.showWatermarkedPicture(bitmap);
                    }
                });
                // Returns here so the File branch below does not start a second load.
                return;
            }
            Glide.with(this).load(new File(this.picturePath)).asBitmap().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new BitmapTransformation[]{new CornerTransform(this, 8)})
                    .into(new SimpleTarget() {
                @Override
                public final void onResourceReady(Object resource, GlideAnimation animation) {
                    applyBitmap((Bitmap) resource);
                }

                private void applyBitmap(Bitmap bitmap) {
                    PublishActivity.this.adjustPictureSize(bitmap.getWidth(), bitmap.getHeight());
                    PublishActivity.this.showWatermarkedPicture(bitmap);
                }
            });
            return;
        }
        this.iv_close.setVisibility(View.GONE);
    }

    private void showWatermarkedPicture(Bitmap bitmap) {
        String communityImagPath = StorageUtil.getAppDir(PrettyGirlsApplication.instance) + "/dress_files/communityImages.png";
        String watermarkText = "";
        if (this.currentUser != null && !TextUtils.isEmpty(this.currentUser.getName())) {
            // Names of weight 8 or less are used whole. Longer names are copied one character at a
            // time, with Chinese adding 4, full-width adding 2 and any other adding 1; "..." is
            // added once the weight reaches 8 or the index reaches the last character, which is
            // never copied. Trace for "abcdefghij": a to h bring the weight to 8, so the result is
            // "@abcdefgh...". Two Chinese characters also reach 8.
            if (InputUtil.countWeight(this.currentUser.getName()) > 8) {
                // Long names are cut once their weighted length reaches 8
                watermarkText = "@";
                int weight = 0;
                int index = 0;
                while (true) {
                    if (index >= this.currentUser.getName().length()) {
                        break;
                    } else if (index == this.currentUser.getName().length() - 1) {
                        watermarkText = watermarkText.concat("...");
                        break;
                    } else if (weight >= 8) {
                        watermarkText = watermarkText.concat("...");
                        break;
                    } else {
                        CharSequence subSequence = this.currentUser.getName().subSequence(index, index + 1);
                        if (InputUtil.isChinese(subSequence)) {
                            watermarkText = watermarkText.concat(subSequence.toString());
                            weight += 4;
                        } else if (InputUtil.isFullWidth(subSequence)) {
                            watermarkText = watermarkText.concat(subSequence.toString());
                            weight += 2;
                        } else {
                            watermarkText = watermarkText.concat(subSequence.toString());
                            weight++;
                        }
                        index++;
                    }
                }
            } else {
                watermarkText = "@" + this.currentUser.getName();
            }
        }
        // From here on, clicks, emptiness checks and uploads use the fixed communityImages.png
        // path passed to addWatermark, not the path the picture came from.
        this.picturePath = communityImagPath;
        this.pictureView.setImageBitmap(BitmapUtil.addWatermark(this, bitmap, communityImagPath, watermarkText));
    }

    /**
     * Besides binding the views, gives the input a rounded tinted background and gives the send
     * button its outlined pill shape.
     */
    private void findViews() {
        this.pictureView = (ImageView) findViewById(R.id.o0);
        this.et_content = (EditText) findViewById(R.id.ez);
        this.tv_words_count = (TextView) findViewById(R.id.a6q);
        this.tv_send = (TextView) findViewById(R.id.a8e);
        this.iv_close = (ImageView) findViewById(R.id.l_);
        this.iv_back = (ImageView) findViewById(R.id.j_);
        this.topLayout = (ConstraintLayout) findViewById(R.id.db);
        this.pictureFrame = (RoundFrameLayout) findViewById(R.id.y_);
        ShapeBuilder.builder().solid("#0f8398BD").radius(this, 8.0f).applyTo(this.et_content);
        ShapeBuilder.builder().solid("#ffffffff").radius(this, 18.0f).stroke(this, 2.0f, "#ffffabcc").applyTo(this.tv_send);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void setListeners() {
        this.tv_send.setOnClickListener(this);
        this.iv_close.setOnClickListener(this);
        this.pictureView.setOnClickListener(this);
        this.iv_back.setOnClickListener(this);
        // Recounts the weighted length after each edit. Below 800 the counter is hidden. From 800
        // to 1000 it shows a plain count and sending is allowed, for example "950/1000". Above
        // 1000 it sets the overflow flag and colours the count, so 1005 gives "1005/1000" with its
        // first four characters red.
        this.et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                int countWeight = InputUtil.countWeight(PublishActivity.this.et_content.getText().toString());
                if (countWeight < 800) {
                    PublishActivity.this.tv_words_count.setVisibility(View.GONE);
                    // A text cut back under 800 is no longer overlong.
                    PublishActivity.this.wordOverflow = false;
                } else {
                    PublishActivity.this.tv_words_count.setVisibility(View.VISIBLE);
                    if (countWeight > 1000 || countWeight < 800) {
                        PublishActivity.this.wordOverflow = true;
                        PublishActivity.this.wordCountSpan = new SpannableStringBuilder(countWeight + "/1000");
                        // The colour span covers only the digits of the count, not "/1000".
                        PublishActivity.this.wordCountSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8080")), 0, String.valueOf(countWeight).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        PublishActivity.this.tv_words_count.setText(PublishActivity.this.wordCountSpan);
                    } else {
                        PublishActivity.this.wordOverflow = false;
                        PublishActivity.this.tv_words_count.setText(countWeight + "/1000");
                    }
                }
                // The send button's look is worked out again from both the text and the picture
                // after every edit.
                if (PublishActivity.this.isContentEmpty()) {
                    PublishActivity.this.setButtonDisabledStyle();
                } else {
                    PublishActivity.this.setButtonEnabledStyle();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        // Returns false, so the EditText still handles every touch itself; the listener only
        // changes whether the parent may intercept.
        this.et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Keep the parent from stealing the scroll while the text itself can scroll
                if (view.getId() == R.id.ez && isContentScrollable(PublishActivity.this.et_content)) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    // When the finger lifts, the parent is allowed to intercept again.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
        this.softKeyboardHelper.listener = new SoftKeyboardHelper.OnKeyboardListener() {
            @Override
            public final void onKeyboardChanged(boolean shown, int height) {
                // The top layout scrolls by half the keyboard height, up when the keyboard shows
                // and back to its original position when it hides.
                PublishActivity.this.topLayout.scrollTo(0, shown ? height / 2 : 0);
            }
        };
    }

    /**
     * The scroll range is the text layout height minus the visible text area, which is the view
     * height less the top and bottom compound padding. Trace: layout 600, view 400, paddings 20
     * and 20 give a range of 600 - 360 = 240, so scrollY 0 returns true. When the text is shorter,
     * such as layout 100, the range is -260, and scrollY 0 returns false. A range of 0 also
     * returns false.
     */
    private static boolean isContentScrollable(EditText editText) {
        int scrollY = editText.getScrollY();
        int height = editText.getLayout().getHeight() - ((editText.getHeight() - editText.getCompoundPaddingTop()) - editText.getCompoundPaddingBottom());
        if (height == 0) {
            return false;
        }
        return scrollY > 0 || scrollY < height - 1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.j_:
                onBackPressed();
                return;
            case R.id.l_:
                // Confirming puts back the placeholder and the 124 by 221 dp frame. The button is
                // greyed only if the trimmed text is blank too, because text alone can still be
                // sent.
                final ConfirmDialog confirmDialog = new ConfirmDialog(this, "是否要删除该图片呢~", "删除", "取消");
                confirmDialog.listener = new ConfirmDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        PublishActivity.this.picturePath = null;
                        PublishActivity.this.pictureView.setImageResource(R.drawable.a9a);
                        PublishActivity.this.iv_close.setVisibility(View.GONE);
                        ViewGroup.LayoutParams layoutParams = PublishActivity.this.pictureFrame.getLayoutParams();
                        layoutParams.width = DensityUtil.dp2px(PublishActivity.this, 124.0f);
                        layoutParams.height = DensityUtil.dp2px(PublishActivity.this, 221.0f);
                        PublishActivity.this.pictureFrame.setLayoutParams(layoutParams);
                        if (TextUtils.isEmpty(PublishActivity.this.et_content.getText().toString().trim())) {
                            PublishActivity.this.setButtonDisabledStyle();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                confirmDialog.show();
                return;
            // With no picture, a tap opens CommunitySelectActivity; onActivityResult accepts its
            // pick only for request 22 with result 97. With a picture, a tap shows the loading
            // dialog with the path as its message.
            case R.id.o0:
                if (TextUtils.isEmpty(this.picturePath)) {
                    CommunitySelectActivity.startForResult(this);
                    return;
                }
                showLoadingDialog(this.picturePath);
                return;
            case R.id.a8e:
                // The overflow check comes first so an overlong text gets a toast. Empty content
                // is ignored without a message, and anything else goes on to the sensitive-word
                // check and upload.
                if (this.wordOverflow) {
                    showToast("文字超长了哦~");
                    return;
                } else if (isContentEmpty()) {
                    return;
                } else {
                    checkAndPublish(this.picturePath, this.et_content.getText().toString());
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Posts through CommunityApi. extraParam is passed as given, and the only caller passes null.
     */
    private void uploadCommunityPost(final String imagePath, final String text, String extraParam) {
        CommunityApi.uploadPost(imagePath, text, extraParam, new ApiCallback<ApiResponse>() {
            @Override
            public void onError(Call call, Exception exc, int id) {
                super.onError(call, exc, id);
                // Errors are shown only while the activity is alive; a socket timeout gets
                // R.string.kc and any other error gets R.string.kb.
                if (!PublishActivity.this.destroyed) {
                    PublishActivity.this.hideLoading();
                    if (exc instanceof SocketTimeoutException) {
                        Toast.makeText(PublishActivity.this, PublishActivity.this.getResources().getString(R.string.kc), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PublishActivity.this, PublishActivity.this.getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onSuccess(String response, ApiResponse apiResponse) {
                super.onSuccess(response, apiResponse);
                // Any code other than "0" is a failure, and the server's own message is shown as
                // the toast.
                PublishActivity.this.hideLoading();
                if (!"0".equals(apiResponse.getCode())) {
                    Toast.makeText(PublishActivity.this, apiResponse.getMsg(), Toast.LENGTH_LONG).show();
                    return;
                }
                // Tracking: an empty image is logged as text only. With empty text, sourceType
                // picks the image-only label, and with both filled it picks the image-and-text
                // label; source values other than 1, 2 and 3 log nothing in those two cases.
                if (TextUtils.isEmpty(imagePath)) {
                    EventTracker.track(PublishActivity.this, "community_publish_success", "纯文字");
                }
                if (TextUtils.isEmpty(text)) {
                    switch (PublishActivity.sourceType) {
                        case 1:
                            EventTracker.track(PublishActivity.this, "community_publish_success", "仅形象图片");
                            break;
                        case 2:
                            EventTracker.track(PublishActivity.this, "community_publish_success", "仅房间图片");
                            break;
                        case 3:
                            EventTracker.track(PublishActivity.this, "community_publish_success", "仅抽奖结果");
                            break;
                        default:
                            break;
                    }
                }
                if (!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(text)) {
                    switch (PublishActivity.sourceType) {
                        case 1:
                            EventTracker.track(PublishActivity.this, "community_publish_success", "形象图片+文字");
                            break;
                        case 2:
                            EventTracker.track(PublishActivity.this, "community_publish_success", "房间图片+文字");
                            break;
                        case 3:
                            EventTracker.track(PublishActivity.this, "community_publish_success", "抽奖结果+文字");
                            break;
                        default:
                            break;
                    }
                }
                Toast.makeText(PublishActivity.this, "发表成功啦～", Toast.LENGTH_LONG).show();
                // Asks the moment list to refresh when its static instance is set.
                if (FriendMomentActivity.instance != null) {
                    FriendMomentActivity.instance.onRefreshFinished();
                }
                // A successful post either opens the community main screen or closes this screen
                // with RESULT_OK, as chosen by jumpToCommunity.
                if (PublishActivity.this.jumpToCommunity) {
                    CommunityMainActivity.startOnFriendTab(PublishActivity.this);
                } else {
                    PublishActivity.this.setExitAnimation(true, 2);
                    PublishActivity.this.setResult(RESULT_OK);
                    PublishActivity.super.onBackPressed();
                }
            }
        });
    }

    /**
     * Refuses to send until the word filter has loaded (R.string.n4) and rejects content that has
     * a sensitive word (R.string.n3). Otherwise it shows loading and sends an empty or http
     * picture as it is. A local file goes through FilterManager first, and the URL it returns is
     * what gets posted. A filter error hides loading and shows R.string.kb.
     */
    private void checkAndPublish(String picture, final String content) {
        if (this.sensitiveWordFilter == null) {
            showToast(getResources().getString(R.string.n4));
        } else if (this.sensitiveWordFilter.containsSensitiveWord(content, SensitiveWordFilter.DEFAULT_MODE)) {
            showToast(getResources().getString(R.string.n3));
        } else {
            showLoading(false);
            if (TextUtils.isEmpty(picture) || picture.startsWith("http")) {
                uploadCommunityPost(picture, content, null);
                return;
            }
            // A local picture has to be uploaded first
            FilterManager.init();
            FilterManager.filter(picture, new SensitiveFilter.Callback() {
                @Override
                public void onFiltered(String filteredImgUrl) {
                    uploadCommunityPost(filteredImgUrl, content, null);
                }

                @Override
                public void onFilterError() {
                    hideLoading();
                    Toast.makeText(PublishActivity.this, PublishActivity.this.getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The dialog is created once and reused; the message is set after each show.
     */
    private void showLoadingDialog(String path) {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this);
        }
        this.loadingDialog.show();
        this.loadingDialog.setMessage(path);
    }

    /**
     * Changes only the button's colours: a darker pink outline and text than the disabled style.
     */
    private void setButtonEnabledStyle() {
        ShapeBuilder.builder().solid("#ffffffff").radius(this, 18.0f).stroke(this, 2.0f, "#ffffabcc").applyTo(this.tv_send);
        this.tv_send.setTextColor(Color.parseColor("#ffffabcc"));
    }

    /**
     * Changes only the look of the button; clicks are still handled and gated in onClick.
     */
    private void setButtonDisabledStyle() {
        ShapeBuilder.builder().solid("#ffffffff").radius(this, 18.0f).stroke(this, 2.0f, "#ffffd6e6").applyTo(this.tv_send);
        this.tv_send.setTextColor(Color.parseColor("#ffffd7e7"));
    }

    /**
     * True only when the trimmed text is empty and there is no picture, so text made only of
     * spaces counts as empty.
     */
    private boolean isContentEmpty() {
        return TextUtils.isEmpty(this.et_content.getText().toString().trim()) && TextUtils.isEmpty(this.picturePath);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (getCurrentFocus() == null) {
            return super.onTouchEvent(motionEvent);
        }
        return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Portrait bitmaps are capped by a 221 dp height, while landscape and square ones are capped
     * by a 286 dp width, with the aspect ratio kept. If 221 dp is 442 px, a 1000 by 2000 bitmap
     * becomes 221 by 442.
     */
    private void adjustPictureSize(int width, int height) {
        int maxWidth = DensityUtil.dp2px(this, 286.0f);
        int maxHeight = DensityUtil.dp2px(this, 221.0f);
        if (height > width) {
            if (height > maxHeight) {
                width = (int) (width * ((double) maxHeight / height));
                height = maxHeight;
            }
        } else if (width > maxWidth) {
            height = (int) (height * ((double) maxWidth / width));
            width = maxWidth;
        }
        ViewGroup.LayoutParams layoutParams = this.pictureFrame.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.pictureFrame.setLayoutParams(layoutParams);
        // Place the close button on the picture's corner
        ConstraintLayout.LayoutParams closeParams = (ConstraintLayout.LayoutParams) this.iv_close.getLayoutParams();
        // The radius is half the frame's diagonal, and the angle is atan(width / height), the
        // clockwise angle from straight up to the top-right corner. For 221 by 442 that gives a
        // radius of 247 and about 26.6 degrees.
        closeParams.circleRadius = ((int) Math.sqrt(Math.pow(width, 2.0d) + Math.pow(height, 2.0d))) / 2;
        closeParams.circleAngle = (float) Math.toDegrees(Math.atan((double) width / height));
        this.iv_close.setLayoutParams(closeParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22 && resultCode == 97) {
            if (data == null) {
                return;
            }
            this.picturePath = data.getStringExtra("selectPath");
            showPicture();
            setButtonEnabledStyle();
        }
    }

    @Override
    public void onBackPressed() {
        if (TextUtils.isEmpty(this.et_content.getText().toString()) && TextUtils.isEmpty(this.picturePath)) {
            setExitAnimation(true, 2);
            super.onBackPressed();
            return;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, "退出后无法保留本次的动态哦~", "确认退出", "再想想");
        confirmDialog.listener = new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                PublishActivity.this.setExitAnimation(true, 2);
                PublishActivity.super.onBackPressed();
            }

            @Override
            public void onCancel() {
            }
        };
        confirmDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the keyboard helper that init created.
        this.softKeyboardHelper.release();
    }

    @Override
    public final void onUpdate() {
    }
}
