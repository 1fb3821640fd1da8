package com.belribex.prettygirls;

import com.belribex.prettygirls.entity.DressUpInfo;

import java.util.List;

/**
 * Hands a category's items to its panel once the panel's list is ready.
 */
public final class DressupLoadTask implements Runnable {
    private final DressupFragment fragment;
    private final List<DressUpInfo.DataBean.DressupListBean> list;

    public DressupLoadTask(DressupFragment fragment, List<DressUpInfo.DataBean.DressupListBean> list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void run() {
        // The panel receives this same list object, so any later change the caller makes to it
        // shows through.
        fragment.setDressupList(list);
    }
}
