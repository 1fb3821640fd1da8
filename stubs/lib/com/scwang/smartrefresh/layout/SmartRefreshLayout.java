// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which no registry this build uses serves:
// the members this app calls, with a header, a footer and the content (its first child) stacked.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pull the content down at its top: past the header's height the refresh listener is called and
 * the header stays out until finishRefresh. At the content's end (scrolled there, or pulled up)
 * the load-more listener is called and the footer stays out until finishLoadmore; after
 * finishLoadmoreWithNoMoreData the footer says so and no more loads start until a refresh.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int NONE = 0, PULL_DOWN = 1, REFRESHING = 2, PULL_UP = 3, LOADING = 4, FINISHING = 5;

    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableAutoLoadmore = true;
    private boolean noMoreData;
    private int state = NONE;
    /** How far the content is moved: down (positive) for the header, up (negative) for the footer. */
    private int spinner;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() && content == null; i++) {
            content = getChildAt(i);
        }
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    if (dy > 0 && enableAutoLoadmore && !content.canScrollVertically(1)) {
                        startLoadmore();
                    }
                }
            });
        }
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.setLoadmoreFinished(noMoreData);
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    /** Whether reaching the content's end by scrolling loads more (else only a pull up does). */
    public SmartRefreshLayout setEnableAutoLoadmore(boolean enable) {
        enableAutoLoadmore = enable;
        return this;
    }

    /** Shows the header and refreshes, as a pull far enough would. */
    public boolean autoRefresh() {
        if (state != NONE || !enableRefresh) {
            return false;
        }
        startRefresh();
        return true;
    }

    @Override
    public boolean isRefreshing() {
        return state == REFRESHING;
    }

    @Override
    public boolean isLoading() {
        return state == LOADING;
    }

    /** Whether finishLoadmoreWithNoMoreData said everything is loaded. */
    public boolean isLoadmoreFinished() {
        return noMoreData;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        if (state == REFRESHING) {
            finish(header == null ? 0 : header.onFinish(this, success));
        }
        return this;
    }

    /** Ends the refresh and says that nothing more is to load. */
    public SmartRefreshLayout finishRefreshWithNoMoreData() {
        finishRefresh(true);
        setNoMoreData(true);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        return finishLoadmore(true);
    }

    @Override
    public SmartRefreshLayout finishLoadmore(boolean success) {
        if (state == LOADING) {
            finish(footer == null ? 0 : footer.onFinish(this, success));
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmoreWithNoMoreData() {
        finishLoadmore(true);
        setNoMoreData(true);
        return this;
    }

    private void setNoMoreData(boolean none) {
        noMoreData = none;
        if (footer != null) {
            footer.setLoadmoreFinished(none);
        }
    }

    /** The finished state stays shown for delay ms, then the content moves back. */
    private void finish(int delay) {
        state = FINISHING;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                state = NONE;
                moveSpinner(0);
            }
        }, Math.max(0, delay));
    }

    private void startRefresh() {
        state = REFRESHING;
        setNoMoreData(false);
        moveSpinner(headerHeight());
        if (header != null) {
            header.onStartAnimator(this, headerHeight(), 0);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        if (state != NONE || !enableLoadmore || noMoreData || loadmoreListener == null) {
            return;
        }
        state = LOADING;
        moveSpinner(-footerHeight());
        if (footer != null) {
            footer.onStartAnimator(this, footerHeight(), 0);
        }
        loadmoreListener.onLoadmore(this);
    }

    private int headerHeight() {
        int h = header == null ? 0 : header.getView().getMeasuredHeight();
        return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private int footerHeight() {
        int h = footer == null ? 0 : footer.getView().getMeasuredHeight();
        return h > 0 ? h : (int) (50 * getResources().getDisplayMetrics().density);
    }

    /**
     * The spinner jumps straight to the offset and the views are laid out again at once, whereas
     * the real SmartRefreshLayout slides the content there with an animation; here every move
     * happens in one step, including the snap back on release, the jump to the header or footer
     * height when a refresh or load starts, and the return after finish.
     */
    private void moveSpinner(int offset) {
        spinner = offset;
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || state != NONE || content == null) {
            return false;
        }
        float dy = ev.getY() - downY;
        if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
            state = PULL_DOWN;
            return true;
        }
        if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
            state = PULL_UP;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return true;
        }
        if (state == NONE && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            onInterceptTouchEvent(ev);
        }
        if (state != PULL_DOWN && state != PULL_UP) {
            return state != NONE;
        }
        int offset = (int) ((ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (state == PULL_DOWN) {
                    moveSpinner(Math.max(0, offset));
                    if (header != null) {
                        header.onPulling((float) spinner / headerHeight(), spinner, headerHeight(), 0);
                    }
                } else {
                    moveSpinner(Math.min(0, offset));
                    if (footer != null) {
                        footer.onPulling((float) -spinner / footerHeight(), -spinner, footerHeight(), 0);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean far = state == PULL_DOWN ? offset >= headerHeight() : -offset >= footerHeight();
                boolean down = state == PULL_DOWN;
                state = NONE;
                moveSpinner(0);
                if (far && down) {
                    startRefresh();
                } else if (far) {
                    startLoadmore();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child == content ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, spinner, width, spinner + height);
        }
        if (header != null) {
            View v = header.getView();
            v.layout(0, spinner - v.getMeasuredHeight(), width, spinner);
        }
        if (footer != null) {
            View v = footer.getView();
            v.layout(0, height + spinner, width, height + spinner + v.getMeasuredHeight());
        }
    }
}
