package com.belribex.prettygirls.community.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * The community lists' load-more footer: says to pull up, that it loads, or that all is loaded.
 * Type 2 is drawn for light pages, any other type for pink ones.
 */
public class LoadingFooter extends TextView implements RefreshFooter {
    private boolean finished;

    public LoadingFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        setText("上拉加载更多");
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
    public void onPulling(float percent, int offset, int footerHeight, int extendHeight) {
        if (!finished) {
            setText(percent >= 1 ? "释放加载" : "上拉加载更多");
        }
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int footerHeight, int extendHeight) {
        setText("正在加载…");
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        if (!finished) {
            setText(success ? "上拉加载更多" : "加载失败");
        }
        return success ? 0 : 500;
    }

    @Override
    public boolean setLoadmoreFinished(boolean finished) {
        this.finished = finished;
        setText(finished ? "没有更多了" : "上拉加载更多");
        return true;
    }
}
