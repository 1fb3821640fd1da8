package com.belribex.prettygirls.community.ui;

import android.content.Context;

import com.belribex.prettygirls.community.model.RankPageData;

import java.util.List;

/**
 * The likes ranking: place, avatar, name and likes of each ranked user.
 */
public class RankCurrentAdapter extends RankListAdapter {
    public RankCurrentAdapter(Context context, List<RankPageData.RankItem> items, boolean lastWeek) {
        super(context, items, lastWeek);
    }

    @Override
    String countMark() {
        return "♥ ";
    }
}
