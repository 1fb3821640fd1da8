package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.belribex.prettygirls.base.BaseActivity;
import com.cameras.prettygirls.R;

/**
 * The hub the splash opens: one entry per section, each tagged with the "from" value that lands
 * on it.
 */
public class NavigationActivity extends BaseActivity {
    /**
     * The tab the clothes section opens on; a caller sets it before launch.
     */
    public static int tab = 0;
    public static NavigationActivity instance;

    private ViewGroup sections;
    private String from;

    public static void launch(Activity activity, String from) {
        launch(activity, from, null, null);
    }

    /**
     * Brings the hub back to the front, on the section that from names; type and value tell
     * that section what to open.
     */
    public static void launch(Activity activity, String from, String type, String value) {
        Intent intent = new Intent(activity, NavigationActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        instance = this;
        sections = (ViewGroup) findViewById(R.id.nav_sections);
        from = getIntent().getStringExtra("from");
        refreshTabs();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        from = intent.getStringExtra("from");
        refreshTabs();
    }

    /**
     * A sign-in or sign-out: the sections are laid out again.
     */
    public void updateLoginState(boolean loggedIn) {
        refreshTabs();
    }

    /**
     * Marks the section that the last caller named as the selected one.
     */
    public void refreshTabs() {
        for (int i = 0; i < sections.getChildCount(); i++) {
            sections.getChildAt(i).setSelected(from != null && from.equals(sections.getChildAt(i).getTag()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
