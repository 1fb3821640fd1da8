// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which no registry this build uses serves.
package com.scwang.smartrefresh.layout.api;

/** What a refresh or load-more listener may ask of the layout that called it. */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadmore();

    RefreshLayout finishLoadmore(boolean success);

    RefreshLayout finishLoadmoreWithNoMoreData();

    boolean isRefreshing();

    boolean isLoading();
}
