package com.belribex.prettygirls.community.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * The community lists' pull-to-refresh header: says to pull, to let go, that it refreshes, and how
 * the refresh ended. Type 2 is drawn for light pages, any other type for pink ones.
 */
public class LoadingHeader extends TextView implements RefreshHeader {
    public LoadingHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (60 * getResources().getDisplayMetrics().density));
        setText("下拉刷新");
        setType(2);
    }

    public void setType(int type) {
        setTextColor(type == 2 ? Color.parseColor("#ff8398bd") : Color.parseColor("#ffff99c2"));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPulling(float percent, int offset, int headerHeight, int extendHeight) {
        setText(percent >= 1 ? "释放刷新" : "下拉刷新");
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int headerHeight, int extendHeight) {
        setText("正在刷新…");
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        setText(success ? "刷新完成" : "刷新失败");
        return 500;
    }
}
