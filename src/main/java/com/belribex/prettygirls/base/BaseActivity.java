package com.belribex.prettygirls.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

/**
 * Base of every screen: measures the screen before the subclass lays itself out.
 */
public class BaseActivity extends AppCompatActivity {
    public int screenWidth;
    public int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Hooks a subclass calls itself after setContentView.
     */
    protected void initViews() {
    }

    protected void initSplash() {
    }
}
