// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which no registry this build uses serves.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Told when the content reached its end (scrolled or pulled up there) and more should load. */
public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
