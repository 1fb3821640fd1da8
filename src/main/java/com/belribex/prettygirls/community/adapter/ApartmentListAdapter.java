package com.belribex.prettygirls.community.adapter;

import android.content.Context;

import com.belribex.prettygirls.community.bean.CommunityItem;

/**
 * The apartment pictures a post can show, as a row of wide previews; locked ones are dimmed.
 */
public class ApartmentListAdapter extends RoleListAdapter {
    public interface ApartmentClickListener {
        void onItemClick(CommunityItem item);
    }

    public ApartmentClickListener clickListener;

    public ApartmentListAdapter(Context context) {
        super(context);
        // Wider, shorter cells than the roles' 90 × 140 dp. They are set in the constructor,
        // before any cell is created.
        widthDp = 160;
        heightDp = 110;
    }

    @Override
    void onClick(CommunityItem item) {
        if (clickListener != null) {
            clickListener.onItemClick(item);
        }
    }
}
