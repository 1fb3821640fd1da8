package com.belribex.prettygirls.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.community.bean.LikeUser;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.widget.CircleImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The users who liked a post: avatar, name and a friend button ("加好友" for type "0", "已申请"
 * once asked, "好友" for friends; none on my own row).
 */
public class LikeAdapter extends RecyclerView.Adapter<LikeAdapter.Holder> {
    public interface LikeAdapterListener {
        void onAddFriend(LikeUser likeUser);

        void onUserClick(LikeUser likeUser);
    }

    public LikeAdapterListener listener;
    private final Context context;
    private final List<LikeUser> users = new ArrayList<>();

    public LikeAdapter(Context context) {
        this.context = context;
    }

    /** Shows the users; replace false appends them. */
    public void setData(List<LikeUser> data, boolean replace) {
        // replace false adds to the end, for example for a next page of likers.
        if (replace) {
            users.clear();
        }
        if (data != null) {
            users.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * position must be an existing row; List.set throws outside the range.
     */
    public void updateItem(int position, LikeUser user) {
        users.set(position, user);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtil.dp2px(context, 12);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Holder holder = new Holder(row);
        int size = DensityUtil.dp2px(context, 40);
        // A 40dp avatar, then the name, which takes all the remaining width (weight 1, width 0),
        // then the friend button.
        row.addView(holder.avatar, new LinearLayout.LayoutParams(size, size));
        holder.name.setPadding(pad, 0, pad, 0);
        row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(holder.action);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final LikeUser user = users.get(position);
        Glide.with(context).load(user.getAvatar()).dontAnimate().into(holder.avatar);
        holder.name.setText(user.getName());
        boolean me = UserPrefs.getUserId().equals(user.getUid());
        // My own row has no friend button.
        holder.action.setVisibility(me ? View.GONE : View.VISIBLE);
        // Anything other than "1" or "2", null included, is labelled "加好友".
        holder.action.setText("1".equals(user.getType()) ? "已申请" : "2".equals(user.getType()) ? "好友" : "加好友");
        // Only type "0" or null can be tapped. An unknown type such as "3" reads "加好友" but is
        // disabled.
        holder.action.setEnabled("0".equals(user.getType()) || user.getType() == null);
        // A disabled view does not deliver clicks, so onAddFriend is reached only for types "0"
        // and null.
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddFriend(user);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(user);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CircleImageView avatar;
        final TextView name;
        final TextView action;

        Holder(LinearLayout row) {
            super(row);
            avatar = new CircleImageView(row.getContext());
            name = new TextView(row.getContext());
            action = new TextView(row.getContext());
            action.setTextColor(Color.parseColor("#ffff99c2"));
        }
    }
}
