// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which no registry this build uses serves.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Told when the user pulled the content down far enough (or autoRefresh ran). */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
