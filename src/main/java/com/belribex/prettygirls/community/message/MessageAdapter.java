package com.belribex.prettygirls.community.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.community.model.MessageItem;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.widget.CircleImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * My messages: who liked or commented on which post. A tap opens the post's thread, the avatar
 * the sender's home.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
    public interface MessageItemListener {
        void onReplyClick(String messageId);

        void onAvatarClick(String userId);
    }

    public MessageItemListener itemListener;
    private final Context context;
    private final List<MessageItem> messages = new ArrayList<>();

    public MessageAdapter(Context context) {
        this.context = context;
    }

    /** Shows the messages; replace false appends them. */
    public void setMessages(List<MessageItem> data, boolean replace) {
        if (replace) {
            messages.clear();
        }
        if (data != null) {
            messages.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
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
        row.addView(holder.avatar, new LinearLayout.LayoutParams(size, size));
        holder.text.setPadding(pad, 0, 0, 0);
        row.addView(holder.text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final MessageItem item = messages.get(position);
        Glide.with(context).load(item.getAvatar()).dontAnimate().into(holder.avatar);
        holder.text.setText("like".equals(item.getMsgType()) ? item.getName() + " 赞了你的动态"
                : item.getName() + " 评论了你的动态：" + item.getContent());
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onAvatarClick(item.getUid());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onReplyClick(item.getCommunityId());
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CircleImageView avatar;
        final TextView text;

        Holder(View row) {
            super(row);
            avatar = new CircleImageView(row.getContext());
            text = new TextView(row.getContext());
        }
    }
}
