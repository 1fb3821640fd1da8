/*
 * Shows the user's profile (avatar, name, UID, birthday, signature) and lets each field be edited
 * in an overlay fragment. On create it requests the sensitive-word config, then the profile;
 * showProfile stores the result in userProfile and wires the row click listeners, so nothing is
 * editable before that. Each editor's save callback validates locally, calls requestUpdate with a
 * field type code, and on success patches userProfile in place and reruns showProfile, so the text
 * and the remaining-edit limits refresh. A back press closes an open editor before it leaves the
 * screen.
 */
package com.belribex.prettygirls.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.dialog.DialogUtil;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.friend.bean.SensitiveWordsConfig;
import com.belribex.prettygirls.friend.util.SensitiveWordFilter;
import com.belribex.prettygirls.net.user.ProfileLoader;
import com.belribex.prettygirls.profile.bean.ProfileInfo;
import com.belribex.prettygirls.profile.fragment.AvatarEditFragment;
import com.belribex.prettygirls.profile.fragment.NameEditFragment;
import com.belribex.prettygirls.profile.fragment.SignatureEditFragment;
import com.belribex.prettygirls.util.ActivityUtils;
import com.belribex.prettygirls.util.ConfigLoader;
import com.belribex.prettygirls.util.DateFormatter;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.util.StatusBarHelper;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileSettingActivity extends BaseActivity implements View.OnClickListener, ProfileNavigator {

    private TextView nameText;
    private TextView titleText;
    private TextView birthdayValue;
    private TextView birthdayText;
    private TextView uidText;
    /**
     * Null until the first profile load succeeds, and every edit row click and the name and
     * signature save callbacks do nothing while it is null. Successful saves change this object
     * locally and redraw from it rather than reloading from the server.
     */
    private ProfileInfo userProfile;
    private View toolbar;
    /**
     * Editor fragments are created on first use and then reused by showing and hiding them; each
     * can also be recovered by its class-name tag.
     */
    private AvatarEditFragment avatarFragment;
    /**
     * Stays null if the config carries no word list, and name and signature saves are then refused
     * with a toast.
     */
    private SensitiveWordFilter wordFilter;
    private SignatureEditFragment signatureFragment;
    private NameEditFragment nameFragment;
    private BirthdayPickerFragment birthdayFragment;
    private ConstraintLayout avatarLayout;
    private ConstraintLayout nameLayout;
    private TextView signatureText;
    private ImageView avatarImage;
    private ImageView nameEditIcon;
    private ConstraintLayout birthdayLayout;
    private ConstraintLayout signatureLayout;
    private ImageView backButton;
    private ImageView birthdayEditIcon;

    /**
     * 启动当前 Activity
     *
     * @param activity 页面
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ProfileSettingActivity.class);
        activity.startActivity(intent);
        // Called right after startActivity so the given enter and exit animations replace the
        // default transition.
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setColor(this, getResources().getColor(R.color.du));
        ActivityUtils.setStatusBarStyle(this, 2);
        setContentView(R.layout.ao);
        // The views must be bound before initListeners runs, because it starts the loads whose
        // callbacks write into them.
        initViews();
        initListeners();
    }

    protected void initViews() {
        toolbar = findViewById(R.id.cr);
        avatarLayout = findViewById(R.id.ch);
        nameLayout = findViewById(R.id.d2);
        birthdayLayout = findViewById(R.id.cm);
        signatureLayout = findViewById(R.id.di);
        backButton = findViewById(R.id.j_);
        titleText = findViewById(R.id.a_y);
        avatarImage = findViewById(R.id.j6);
        nameEditIcon = findViewById(R.id.np);
        birthdayEditIcon = findViewById(R.id.jg);
        nameText = findViewById(R.id.a79);
        uidText = findViewById(R.id.a6k);
        birthdayText = findViewById(R.id.a4p);
        birthdayValue = findViewById(R.id.a3v);
        signatureText = findViewById(R.id.a_4);

        titleText.setText(getResources().getString(R.string.m4));
        // Gives the toolbar a white background with corners of radius 8.
        ShapeBuilder
            .builder()
            .solid("#ffffff")
            .radius(this, 8f)
            .applyTo(toolbar);
    }

    protected void initListeners() {
        backButton.setOnClickListener(this);

        ConfigLoader.load(new ConfigLoader.ConfigCallback() {
            @Override
            public void onLoaded(SensitiveWordsConfig config) {
                // Without a word list the filter is never built, which blocks later name and
                // signature saves.
                if (config.getSensitivWords() == null) {
                    return;
                }
                wordFilter = new SensitiveWordFilter(
                    config.getSensitivWords()
                );
            }
        });

        // Only the back button is wired above; the row listeners are attached in showProfile once
        // data exists.
        loadProfile();
    }

    private void loadProfile() {
        // When offline only a toast is shown and userProfile stays null, so the rows stay inert;
        // nothing else in this class calls loadProfile again.
        if (!PrettyGirlsApplication.isNetworkConnected()) {
            showToast(getResources().getString(R.string.kh));
            return;
        }

        showLoading(false);

        ProfileLoader.load(new ProfileLoader.ProfileCallback() {
            @Override
            public void onSuccess(ProfileInfo response) {
                // The loading indicator is cleared before the destroyed check, and the view
                // updates are skipped once the activity is destroyed.
                hideLoading();

                if (destroyed) {
                    return;
                }

                showProfile(response);
            }

            @Override
            public void onFailure(String msg) {
                hideLoading();
                // The failure message from the loader is not shown; a generic string resource is
                // used instead.
                showToast(getString(R.string.kb));
            }
        });
    }

    private void showProfile(ProfileInfo response) {
        userProfile = response;

        // Avatar source order: the server URL, then the avatar cached in UserPrefs, then a
        // bundled placeholder drawable.
        if (TextUtils.isEmpty(response.getAvatar())) {
            if (TextUtils.isEmpty(UserPrefs.getAvatar(this))) {
                Glide
                    .with(this)
                    .load(Integer.valueOf(R.drawable.a15))
                    .asBitmap()
                    .centerCrop()
                    .into(avatarImage);
            }
            else {
                Glide.with(this)
                    .load(UserPrefs.getAvatar(this))
                    .asBitmap()
                    .centerCrop()
                    .into(avatarImage);
            }
        }
        else {
            Glide.with(this)
                .load(response.getAvatar())
                .asBitmap()
                .centerCrop()
                .into(avatarImage);
        }

        // The UID and signature are set as given, with no fallback for empty values.
        uidText.setText(response.getUid());
        signatureText.setText(response.getSignature());

        // The avatar and signature rows have no edit limit, so they become clickable on every
        // redraw.
        avatarLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);

        // An empty server name falls back to the name cached in UserPrefs.
        if (TextUtils.isEmpty(response.getName())) {
            nameText.setText(UserPrefs.getNickname(this));
        }
        else {
            nameText.setText(response.getName());
        }


        // getNameNum is the number of name edits left. With 1 left, the row is clickable and shows
        // its edit icon. A successful save lowers it to 0, and the redraw then removes the
        // listener and hides the icon.
        if (response.getNameNum() > 0) {
            nameLayout.setOnClickListener(this);
            nameEditIcon.setVisibility(View.VISIBLE);
        }
        else {
            nameLayout.setOnClickListener(null);
            nameEditIcon.setVisibility(View.GONE);
        }

        // birthdayValue keeps the raw server string, while birthdayText shows the DateFormatter
        // form, or a dash when the string is empty.
        birthdayValue.setText(response.getBirthday());
        if (TextUtils.isEmpty(response.getBirthday())) {
            birthdayText.setText("-");
        }
        else {
            birthdayText.setText(DateFormatter.format(response.getBirthday()));
        }

        // Birthday edits are limited by getBirthdayNum in the same way as name edits.
        if (response.getBirthdayNum() > 0) {
            birthdayLayout.setOnClickListener(this);
            birthdayEditIcon.setVisibility(View.VISIBLE);
        }
        else {
            birthdayLayout.setOnClickListener(null);
            birthdayEditIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the input as Unix seconds and formats it as yyyy/MM/dd in the default time zone. For
     * example, "86400" becomes 86400000 ms, which is 1970/01/02 in UTC. Null or non-numeric input
     * makes parseLong throw, so an empty string is returned instead.
     */
    private static String formatTimestamp(String timestamp) {
        long seconds = 0;
        try {
            seconds = Long.parseLong(timestamp);
        }
        catch (Exception ignore) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(seconds * 1000);
        return format.format(date);
    }

    // type selects the field: 1 name, 2 avatar, 3 birthday, 4 signature
    private void requestUpdate(final int type, final String value, final ResultCallback callback) {
        // When offline, no request is sent and the failure goes straight to the callback. A null
        // callback makes every outcome silent.
        if (!PrettyGirlsApplication.isNetworkConnected()) {
            if (callback != null) {
                callback.onFailure(getResources().getString(R.string.kh));
            }
            return;
        }

        ProfileLoader.update(type, value, new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(String raw, ApiResponse apiResponse) {
                super.onSuccess(raw, apiResponse);

                // Only code "0" counts as success. onSuccess then echoes the submitted value
                // rather than anything from the response, so callers get back what they sent. Any
                // other code forwards the server's message.
                if ("0".equals(apiResponse.getCode())) {
                    if (callback != null) {
                        callback.onSuccess(value);
                    }
                }
                else {
                    if (callback != null) {
                        callback.onFailure(apiResponse.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (destroyed) {
                    return;
                }

                if (callback != null) {
                    callback.onFailure(getResources().getString(R.string.kb));
                }
            }

            @Override
            public void onError(okhttp3.Call call, Exception error, int id) {
                super.onError(call, error, id);

                // Errors arriving after the activity is destroyed are dropped.
                if (destroyed) {
                    return;
                }

                // A timeout gets its own message, while every other exception shares the generic
                // one.
                if (error instanceof SocketTimeoutException) {
                    if (callback != null) {
                        callback.onFailure(getResources().getString(R.string.kc));
                    }
                }
                else {
                    if (callback != null) {
                        callback.onFailure(getResources().getString(R.string.kb));
                    }
                }
            }
        });
    }

    @Override
    public void close() {
        // Unlike onBackPressed, this finishes without setting the exit animation.
        finish();
    }

    @Override
    public void onClick(View view) {
        // Each edit row is ignored until the profile is loaded, but the back button works at any
        // time.
        switch (view.getId()) {
            case R.id.ch: {
                if (!hasProfile()) {
                    return;
                }

                // The editor gets the server URL first, then the UserPrefs value, else null.
                // Unlike showProfile, no placeholder is passed here.
                String avatar = null;

                if (!TextUtils.isEmpty(userProfile.getAvatar())) {
                    avatar = userProfile.getAvatar();
                }
                else if (!TextUtils.isEmpty(UserPrefs.getAvatar(this))) {
                    avatar = UserPrefs.getAvatar(this);
                }

                showAvatarEditor(avatar);
                break;
            }

            case R.id.d2: {
                if (!hasProfile()) {
                    return;
                }
                showNameEditor(userProfile.getName());
                break;
            }

            case R.id.cm: {
                if (!hasProfile()) {
                    return;
                }
                // No current value is handed to the picker, unlike the text editors.
                showBirthdayPicker(true);
                break;
            }

            case R.id.di: {
                if (!hasProfile()) {
                    return;
                }
                showSignatureEditor(userProfile.getSignature());
                break;
            }

            case R.id.j_: {
                onBackPressed();
                break;
            }

            default: {
                break;
            }
        }
    }

    private boolean hasProfile() {
        return userProfile != null;
    }

    @Override
    public void onBackPressed() {
        // The checks run in a fixed order, and a press closes only the first editor found shown.
        // With none open, the exit animation is set and the activity finishes normally.
        if (isFragmentShown(avatarFragment)) {
            hideAvatarEditor();
            return;
        }
        if (isFragmentShown(nameFragment)) {
            hideNameEditor();
            return;
        }
        if (isFragmentShown(signatureFragment)) {
            hideSignatureEditor();
            return;
        }
        if (isFragmentShown(birthdayFragment)) {
            showBirthdayPicker(false);
            return;
        }

        setExitAnimation(true, 2);
        super.onBackPressed();
    }

    private void addAvatarFragment() {
        // A fragment already registered under the class-name tag is reused. Only when none is
        // found is a new one created and added as visible into the container that all editors
        // share.
        String tag = AvatarEditFragment.class.getName();
        avatarFragment = (AvatarEditFragment) findFragment(tag);
        if (avatarFragment == null) {
            avatarFragment = AvatarEditFragment.newInstance();
            addFragment(avatarFragment,
                R.id.se,
                R.anim.aq,
                R.anim.as,
                tag,
                true);
        }
    }

    private void showAvatarEditor(String avatar) {
        if (avatarFragment == null) {
            addAvatarFragment();
        }
        else {
            showFragment(avatarFragment,
                R.anim.aq,
                R.anim.as,
                true);
        }

        // The listener and value are set on every show, so a fragment recovered by tag still
        // reports back here and opens with the current avatar.
        avatarFragment.listener = avatarListener;
        avatarFragment.setCurrentAvatar(avatar);
    }

    @Override
    public void hideAvatarEditor() {
        // The field can be null when this editor was never opened through showAvatarEditor. The
        // tag lookup still finds a fragment registered earlier, and with none there is nothing to
        // hide.
        if (avatarFragment == null) {
            avatarFragment = (AvatarEditFragment) findFragment(AvatarEditFragment.class.getName());
        }
        if (avatarFragment == null) {
            return;
        }

        // Passing false hides the fragment using the same animation pair that shows it.
        showFragment(avatarFragment,
            R.anim.aq,
            R.anim.as,
            false);
    }

    private void addNameFragment() {
        String tag = NameEditFragment.class.getName();
        // Same add-or-reuse pattern as addAvatarFragment, applied to the name editor.
        nameFragment = (NameEditFragment) findFragment(tag);
        if (nameFragment == null) {
            nameFragment = NameEditFragment.newInstance();
            addFragment(nameFragment,
                R.id.se,
                R.anim.aq,
                R.anim.as,
                tag,
                true);
        }
    }

    private void showNameEditor(String name) {
        if (nameFragment == null) {
            addNameFragment();
        }
        else {
            showFragment(nameFragment,
                R.anim.aq,
                R.anim.as,
                true);
        }

        nameFragment.listener = nameListener;
        nameFragment.setName(name);
    }

    @Override
    public void hideNameEditor() {
        if (nameFragment == null) {
            nameFragment = (NameEditFragment) findFragment(NameEditFragment.class.getName());
        }
        if (nameFragment == null) {
            return;
        }

        showFragment(nameFragment,
            R.anim.aq,
            R.anim.as,
            false);
    }

    private void addSignatureFragment() {
        String tag = SignatureEditFragment.class.getName();
        // Same add-or-reuse pattern as addAvatarFragment, applied to the signature editor.
        signatureFragment = (SignatureEditFragment) findFragment(tag);
        if (signatureFragment == null) {
            signatureFragment = SignatureEditFragment.newInstance();
            addFragment(signatureFragment,
                R.id.se,
                R.anim.aq,
                R.anim.as,
                tag,
                true);
        }
    }

    private void showSignatureEditor(String signature) {
        if (signatureFragment == null) {
            addSignatureFragment();
        }
        else {
            showFragment(signatureFragment,
                R.anim.aq,
                R.anim.as,
                true);
        }

        signatureFragment.listener = signatureListener;
        signatureFragment.setSignature(signature);
    }

    @Override
    public void hideSignatureEditor() {
        if (signatureFragment == null) {
            signatureFragment = (SignatureEditFragment) findFragment(SignatureEditFragment.class.getName());
        }
        if (signatureFragment == null) {
            return;
        }

        showFragment(signatureFragment,
            R.anim.aq,
            R.anim.as,
            false);
    }

    /**
     * One method both shows and hides the picker, with its own animation pairs. A first call with
     * false adds the fragment hidden, because the flag is passed on as the visible argument.
     */
    private void showBirthdayPicker(boolean show) {
        if (birthdayFragment == null) {
            addBirthdayFragment(show);
        }
        else {
            if (show) {
                showFragment(birthdayFragment,
                    R.anim.aq,
                    R.anim.ar,
                    true);
            }
            else {
                showFragment(birthdayFragment,
                    R.anim.ap,
                    R.anim.as,
                    false);
            }
        }
    }

    private void addBirthdayFragment(boolean visible) {
        String tag = BirthdayPickerFragment.class.getName();
        birthdayFragment = (BirthdayPickerFragment) findFragment(tag);
        if (birthdayFragment == null) {
            birthdayFragment = BirthdayPickerFragment.newInstance();
            addFragment(birthdayFragment,
                R.id.se,
                R.anim.aq,
                R.anim.ar,
                tag,
                visible);
        }

        // The listener is attached every time this method runs, even when an existing fragment is
        // found by tag. showBirthdayPicker only calls it while birthdayFragment is null, so the
        // listener is not refreshed on later shows.
        birthdayFragment.listener = new BirthdayPickerFragment.Callback() {
            @Override
            public void onDismiss() {
                showBirthdayPicker(false);
            }

            @Override
            public void onConfirm(String time) {
                showLoading(false);

                // Type 3 sends the picked time. On success it is stored through formatTimestamp,
                // which reads it as Unix seconds: "0" stores 1970/01/01 in a UTC zone. The
                // birthday edit count then drops by one before the redraw.
                requestUpdate(3, time, new ResultCallback() {
                    @Override
                    public void onSuccess(String time) {
                        hideLoading();

                        // The same event id is logged for all four fields, and the third argument
                        // names the field that was saved.
                        EventTracker.track(
                            ProfileSettingActivity.this
                            , "person_center_modify_save"
                            , "\u751f\u65e5");

                        showBirthdayPicker(false);

                        showMessageForResult(ProfileSettingActivity.this, getString(R.string.lt));

                        if (userProfile != null) {
                            userProfile.setBirthday(formatTimestamp(time));
                            userProfile.setBirthdayNum(userProfile.getBirthdayNum() - 1);
                            showProfile(userProfile);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        hideLoading();
                        showFailureMessage(ProfileSettingActivity.this, msg);
                    }
                });

            }
        };
    }

    AvatarEditFragment.Callback avatarListener = new AvatarEditFragment.Callback() {
        @Override
        public void onSave(final String avatar) {
            // Saving an unchanged avatar counts as success: the event is tracked and the editor
            // closes with the success dialog, but no request is sent.
            if (avatar.equals(userProfile.getAvatar())) {
                EventTracker.track(
                        ProfileSettingActivity.this
                        , "person_center_modify_save"
                        , "\u5934\u50cf");

                hideAvatarEditor();
                showMessageForResult(ProfileSettingActivity.this, getString(R.string.lt));

                return;
            }

            showLoading(false);

            requestUpdate(2, avatar, new ResultCallback() {
                @Override
                public void onSuccess(String url) {
                    // The destroyed check comes before hideLoading, so a late success leaves the
                    // UI alone.
                    if (destroyed) {
                        return;
                    }

                    hideLoading();

                    EventTracker.track(
                        ProfileSettingActivity.this
                        , "person_center_modify_save"
                        , "\u5934\u50cf");

                    hideAvatarEditor();

                    showMessageForResult(ProfileSettingActivity.this, getString(R.string.lt));

                    if (userProfile != null) {
                        // url is the value echoed by requestUpdate, which is the avatar string
                        // passed to onSave.
                        userProfile.setAvatar(url);
                        showProfile(userProfile);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    hideLoading();
                    showFailureMessage(ProfileSettingActivity.this, msg);
                }
            });
        }
    };

    NameEditFragment.Callback nameListener = new NameEditFragment.Callback() {
        @Override
        public void onSave(final String username) {
            // An empty name, or a missing profile, is ignored silently and the editor stays open.
            if (TextUtils.isEmpty(username) || userProfile == null) {
                return;
            }

            // An unchanged name takes the same no-request success path as an unchanged avatar.
            if (username.equals(userProfile.getName())) {
                EventTracker.track(
                    ProfileSettingActivity.this
                    , "person_center_modify_save"
                    , "\u6635\u79f0");

                hideNameEditor();
                showMessageForResult(ProfileSettingActivity.this, getString(R.string.lt));
                return;
            }

            // Without a loaded filter the name cannot be checked, so the save is refused with a
            // toast instead of being sent unchecked.
            if (wordFilter == null) {
                showToast(getResources().getString(R.string.n4));
                return;
            }

            // A name that hits the filter shows a toast and leaves the editor open for correction.
            if (wordFilter.containsSensitiveWord(
                    username,
                    SensitiveWordFilter.DEFAULT_MODE)) {
                showToast(getResources().getString(R.string.n3));
                return;
            }

            showLoading(false);

            requestUpdate(1, username, new ResultCallback() {
                @Override
                public void onSuccess(String dummy) {
                    hideLoading();

                    EventTracker.track(
                        ProfileSettingActivity.this
                        , "person_center_modify_save"
                        , "\u6635\u79f0");

                    hideNameEditor();

                    showMessageForResult(ProfileSettingActivity.this, getString(R.string.lt));

                    if (userProfile != null) {
                        userProfile.setName(username);
                        // Lowering nameNum keeps the local count of remaining edits in step with
                        // this save, so the redraw can disable the row when it reaches 0.
                        userProfile.setNameNum(userProfile.getNameNum() - 1);
                        showProfile(userProfile);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    hideLoading();
                    showFailureMessage(ProfileSettingActivity.this, msg);
                }
            });
        }
    };

    SignatureEditFragment.Callback signatureListener = new SignatureEditFragment.Callback() {
        @Override
        public void onSave(final String signature) {
            // Unlike names, an empty signature is not rejected here and goes through the same
            // checks.
            if (userProfile == null) {
                return;
            }

            if (signature.equals(userProfile.getSignature())) {
                EventTracker.track(
                        ProfileSettingActivity.this
                        , "person_center_modify_save"
                        , "\u4e2a\u6027\u7b7e\u540d");

                hideSignatureEditor();
                showMessageForResult(ProfileSettingActivity.this, getString(R.string.lt));
                return;
            }

            if (wordFilter == null) {
                showToast(getResources().getString(R.string.n4));
                return;
            }

            // Signatures pass through the same filter in the same mode as names.
            if (wordFilter.containsSensitiveWord(
                    signature,
                    SensitiveWordFilter.DEFAULT_MODE)) {
                showToast(getResources().getString(R.string.n3));
                return;
            }

            showLoading(false);

            requestUpdate(4, signature, new ResultCallback() {
                @Override
                public void onSuccess(String dummy) {
                    hideLoading();

                    EventTracker.track(
                        ProfileSettingActivity.this
                        , "person_center_modify_save"
                        , "\u4e2a\u6027\u7b7e\u540d");

                    hideSignatureEditor();

                    showMessageForResult(ProfileSettingActivity.this, getString(R.string.lt));

                    if (userProfile != null) {
                        // The signature has no edit limit, so only the text is updated before the
                        // redraw.
                        userProfile.setSignature(signature);
                        showProfile(userProfile);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    hideLoading();
                    showFailureMessage(ProfileSettingActivity.this, msg);
                }
            });
        }
    };

    /**
     * Outcome of requestUpdate. onSuccess receives the submitted value back, and onFailure
     * receives a message from the server or from a string resource.
     */
    interface ResultCallback {
        void onSuccess(String extra);

        void onFailure(String msg);
    }

    /**
     * Both helpers show the message through DialogUtil and differ only in the integer passed with
     * it; this class uses them for success and failure respectively.
     */
    static void showMessageForResult(ProfileSettingActivity activity, String message) {
        DialogUtil.show(activity, 1, message);
    }

    static void showFailureMessage(ProfileSettingActivity activity, String message) {
        DialogUtil.show(activity, 4, message);
    }

}
