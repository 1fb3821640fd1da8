package com.belribex.prettygirls;

import com.belribex.prettygirls.dress.text.entity.StyleTextBean;

import java.util.List;

/**
 * Hands a text category's styles to its panel once the panel's list is ready.
 */
public final class TextStyleLoadTask implements Runnable {
    private final TextStyleFragment fragment;
    private final List<StyleTextBean> list;

    public TextStyleLoadTask(TextStyleFragment fragment, List<StyleTextBean> list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void run() {
        fragment.setDressupList(list);
    }
}
