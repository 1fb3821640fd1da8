/*
 * Lists the auction's top bidders as one text row per entry, or shows an empty note when there are
 * none. The host can pass a list through update. If none has arrived when the view is built or
 * when the panel is shown again, load asks the server through Api.getRankInfo and feeds the
 * reply's top list to update. show rebuilds every row from topList whenever the view exists.
 */
package com.belribex.prettygirls.auction.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.auction.model.RankInfo;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.net.Api;
import com.cameras.prettygirls.R;

import java.util.List;

/**
 * The auction's top bidders, one row each ("NO.n name diamonds"); without a list from the screen
 * it asks the server for one when it opens.
 */
public class TopListFragment extends PageFragment {
    public interface Listener {
        void onTopListClosed();
    }

    private Listener listener;
    /**
     * Null means not yet loaded and triggers load; an empty list counts as loaded and shows the
     * empty note.
     */
    private List<RankInfo.TopItem> topList;
    private LinearLayout rows;
    private TextView emptyText;

    public static TopListFragment newInstance() {
        return new TopListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = context instanceof Listener ? (Listener) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auction_top_list, container, false);
        rows = (LinearLayout) view.findViewById(R.id.auction_top_rows);
        emptyText = (TextView) view.findViewById(R.id.auction_top_empty);
        view.findViewById(R.id.auction_top_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopListClosed();
                }
            }
        });
        view.setClickable(true);
        show();
        if (topList == null) {
            load();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A failed request leaves topList null, so showing the panel again retries.
        if (!hidden && topList == null) {
            load();
        }
    }

    public void update(List<RankInfo.TopItem> topList) {
        this.topList = topList;
        show();
    }

    private void load() {
        // Only onSuccess is handled; errors and unparseable replies leave the list as it was.
        Api.getRankInfo(new ApiCallback<ApiResponse<RankInfo>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<RankInfo> reply) {
                // isAdded skips a reply that arrives after the fragment has left its activity,
                // where getString and getContext would not work.
                if (reply.getData() != null && isAdded()) {
                    update(reply.getData().getTopList());
                }
            }
        });
    }

    private void show() {
        if (rows == null) {
            return;
        }
        // Old rows are removed first so repeated updates do not stack duplicate rows.
        rows.removeAllViews();
        boolean empty = topList == null || topList.isEmpty();
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            return;
        }
        for (RankInfo.TopItem item : topList) {
            TextView row = new TextView(getContext());
            // The text size is in sp, while the padding below is in raw pixels.
            row.setTextSize(16);
            row.setPadding(0, 8, 0, 8);
            // Ranking, name and diamonds fill the auction_top_row text in that order, giving one
            // "NO.n name diamonds" row per bidder.
            row.setText(getString(R.string.auction_top_row, item.getRanking(), item.getName(), item.getDiamond()));
            rows.addView(row);
        }
    }
}
