package com.belribex.prettygirls.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.community.model.CommunityListData.CommunityItem;
import com.belribex.prettygirls.community.model.UserInfo;
import com.belribex.prettygirls.util.DensityUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's moments in a two-column grid: first a full-width title, then (on my own page) a
 * "publish" cell at position 1, then each moment with its picture, text and like count. items
 * holds null at the title's and the publish cell's places.
 */
public class MomentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface ItemClickListener {
        void onItemClick(int position, CommunityItem item);
    }

    public interface LikeListener {
        void onLike(CommunityItem item);
    }

    /**
     * View types. TITLE and PUBLISH are plain text cells and MOMENT is a MomentHolder cell.
     */
    private static final int TITLE = 0, PUBLISH = 1, MOMENT = 2;

    public ItemClickListener itemClickListener;
    public LikeListener likeListener;
    /**
     * Positions line up with the adapter. Index 0 is null for the title; on my own page index 1 is
     * null for the publish cell.
     */
    public final List<CommunityItem> items = new ArrayList<>();
    private final Context context;
    private UserInfo user;
    private boolean ownPage;

    public MomentAdapter(Context context) {
        this.context = context;
    }

    /** Shows the moments of the user whose page (uid) this is. */
    public void setData(List<CommunityItem> moments, UserInfo user, String uid) {
        this.user = user;
        // For example, my own page with 3 moments gives 5 items: title, publish, then the 3
        // moments. Another user's page gives 4.
        ownPage = UserPrefs.getUserId().equals(uid);
        items.clear();
        items.add(null);
        if (ownPage) {
            items.add(null);
        }
        if (moments != null) {
            items.addAll(moments);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any null after position 0 is treated as the publish cell, so moments must not contain
        // null.
        return position == 0 ? TITLE : items.get(position) == null ? PUBLISH : MOMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int pad = DensityUtil.dp2px(context, 8);
        StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view;
        if (viewType == MOMENT) {
            view = new MomentHolder(context).view;
        } else {
            TextView text = new TextView(context);
            text.setGravity(viewType == TITLE ? Gravity.START : Gravity.CENTER);
            // The title is at least 36dp high and the publish cell at least 120dp.
            text.setMinHeight(DensityUtil.dp2px(context, viewType == TITLE ? 36 : 120));
            text.setTextColor(Color.parseColor("#ff8398bd"));
            view = text;
        }
        // The title spans both columns; publish and moment cells take one column each.
        params.setFullSpan(viewType == TITLE);
        view.setLayoutParams(params);
        view.setPadding(pad, pad, pad, pad);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A partial update, as with any payload, redraws only the like line of a moment. Every
        // other case binds in full.
        if (!payloads.isEmpty() && getItemViewType(position) == MOMENT) {
            MomentHolder.of(holder.itemView).bindLike(items.get(position));
            return;
        }
        onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This is null for the title and publish cells.
        final CommunityItem item = items.get(position);
        switch (getItemViewType(position)) {
            case TITLE:
                ((TextView) holder.itemView).setText((user == null ? "" : user.getName()) + " 的动态");
                // return skips the click listener, so the title cell never gets one.
                return;
            case PUBLISH:
                ((TextView) holder.itemView).setText("＋ 发布动态");
                // break falls through to the click listener, so onItemClick gets a null item for
                // the publish cell.
                break;
            default:
                MomentHolder moment = MomentHolder.of(holder.itemView);
                moment.text.setText(item.getCommunityContent());
                moment.text.setVisibility(TextUtils.isEmpty(item.getCommunityContent()) ? View.GONE : View.VISIBLE);
                moment.picture.setVisibility(TextUtils.isEmpty(item.getCommunityImage()) ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty(item.getCommunityImage())) {
                    Glide.with(context).load(item.getCommunityImage()).dontAnimate().into(moment.picture);
                }
                moment.bindLike(item);
                moment.like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (likeListener != null) {
                            likeListener.onLike(item);
                        }
                    }
                });
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // position is the one captured when the cell was bound.
                    itemClickListener.onItemClick(position, item);
                }
            }
        });
    }

    /** A moment cell's views, kept as the cell's tag. */
    static final class MomentHolder {
        final LinearLayout view;
        final ImageView picture;
        final TextView text;
        final TextView like;

        MomentHolder(Context context) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setBackgroundColor(Color.WHITE);
            picture = new ImageView(context);
            picture.setAdjustViewBounds(true);
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 160)));
            text = new TextView(context);
            text.setMaxLines(3);
            view.addView(text);
            like = new TextView(context);
            like.setGravity(Gravity.END);
            view.addView(like, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // of() reads the holder back from this tag, so it works only on views built here.
            view.setTag(this);
        }

        static MomentHolder of(View view) {
            return (MomentHolder) view.getTag();
        }

        void bindLike(CommunityItem item) {
            // For example, liked with 12 likes shows "♥ 12" in pink; not liked shows a hollow
            // heart in grey.
            like.setText((item.getIsLiked() == 1 ? "♥ " : "♡ ") + item.getLikeNum());
            like.setTextColor(Color.parseColor(item.getIsLiked() == 1 ? "#ffff6fa5" : "#ff8398bd"));
        }
    }
}
