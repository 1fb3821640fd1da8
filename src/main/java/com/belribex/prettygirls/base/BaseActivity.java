package com.belribex.prettygirls.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.belribex.prettygirls.PageFragment;
import com.cameras.prettygirls.R;

/**
 * Base of every screen: measures the screen before the subclass lays itself out.
 */
public class BaseActivity extends AppCompatActivity {
    public int screenWidth;
    public int screenHeight;
    /** Set once the screen is destroyed; late replies check it before touching views. */
    public boolean destroyed;
    /**
     * Read in finish() to choose the exit transition.
     */
    private boolean exitAnimated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pixel size at creation time; it is measured again only if the activity is recreated.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Hooks a subclass calls itself after setContentView.
     */
    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void initSplash() {
    }

    protected void initData() {
    }

    /** Hook where a screen without a layout of its own opens its dialog. */
    protected void initDialog() {
    }

    /** Hook a screen calls when its progress display ends. */
    protected void dismissProgress() {
    }

    /**
     * Hook where a screen (re)requests its server data.
     */
    protected void loadData() {
    }

    private android.app.Dialog loadingDialog;

    /**
     * Shows a spinner over the screen; cancelable lets back dismiss it.
     */
    public void showLoading(boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new android.app.Dialog(this);
            loadingDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(new android.widget.ProgressBar(this));
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawable(
                        new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
        }
        // Applied on every call, so it also updates a spinner already showing.
        loadingDialog.setCancelable(cancelable);
        // Showing a dialog on a finishing activity can fail with a bad window token.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The fragment added under tag, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T findFragment(String tag) {
        // Unchecked: asking for the wrong T throws ClassCastException where the caller assigns the
        // result.
        return (T) getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Adds the fragment to the container, shown or hidden, and runs the transaction at once.
     */
    public void addFragment(PageFragment fragment, int containerId, int enterAnim, int exitAnim, String tag,
                            boolean visible) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim)
                .add(containerId, fragment, tag);
        if (!visible) {
            transaction.hide(fragment);
        }
        // A plain commit throws IllegalStateException after the activity has saved its state.
        transaction.commit();
        // Runs the transaction before returning, so findFragment and isFragmentShown see the
        // change at once.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Shows or hides an added fragment.
     */
    public void showFragment(Fragment fragment, int enterAnim, int exitAnim, boolean visible) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim);
        if (visible) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    public static boolean isFragmentShown(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    /**
     * Makes the screen leave with the editor's slide transition when it finishes.
     */
    public void setExitAnimation(boolean animated, int from) {
        exitAnimated = animated;
    }

    /**
     * Light pages (light = true) get a white status bar with dark icons; otherwise the theme's bar
     * stays. mode is the callers' page style code (0 plain, 2 web page) and changes nothing here.
     */
    public void setStatusBar(boolean light, int mode) {
        // The light status-bar flag exists only from API 23. Below that the theme's bar stays.
        if (light && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(android.graphics.Color.WHITE);
            // OR keeps the system UI flags already set.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                    | android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so replies arriving during teardown already see it.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        if (exitAnimated) {
            // overridePendingTransition must come right after finish() to apply to this exit.
            overridePendingTransition(R.anim.ac, R.anim.ad);
        }
    }

    /**
     * Null until the first onResume.
     */
    private String seenToken;

    /** A short message at the bottom of the screen. */
    public void showToast(String message) {
        android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Hook run when the screen comes back and the signed-in user has changed since it last
     * showed (a sign-in or sign-out on another screen).
     */
    public void onUpdate() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        String token = com.belribex.prettygirls.UserPrefs.getToken(this);
        // A null seenToken never triggers onUpdate, so the first resume only records the token.
        if (seenToken != null && !seenToken.equals(token)) {
            seenToken = token;
            onUpdate();
        }
        seenToken = token;
    }

    /** Whether the view is attached and shown. */
    public static boolean isVisible(android.view.View view) {
        return view != null && view.isShown();
    }
}
