/*
 * Binds each ChatMessage in messages to one of two row layouts, chosen by isOther: type 0 for the
 * peer's lines, type 1 for mine. Every bind sets the text, gift, warning, state marks and avatar
 * again, so a recycled row shows nothing left over from another message. Taps on the avatar, and
 * on my lines the resend mark, go through bindClick to itemClickListener with the row's position
 * and message. Callers change messages or friendStatus directly and must notify the adapter
 * themselves.
 */
package com.belribex.prettygirls.friend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.prettygirls.CornerTransform;
import com.belribex.prettygirls.friend.bean.ChatMessage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's lines: the peer's on the left, mine on the right with their sending state (a failed
 * one shows the resend mark q6), gift lines with the gift, and a warning under a watched line.
 */
public class ChatAdapter extends BaseRecyclerAdapter<ChatAdapter.Holder> {
    private final Context context;
    /**
     * Rows in display order; the adapter neither sorts nor copies this list.
     */
    public List<ChatMessage> messages = new ArrayList<>();
    /** 2 while the two users are friends; otherwise my lines are not sent and a notice shows. */
    public int friendStatus = 2;

    public ChatAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).isOther() ? 0 : 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.friend_chat_item_other : R.layout.friend_chat_item_mine;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ChatMessage message = messages.get(position);
        // A gift line needs msgType "3" and a gift; a type-3 line whose gift is missing falls back
        // to its plain msg text.
        if ("3".equals(message.getMsgType()) && message.getGiftExtraBean() != null) {
            holder.text.setText(context.getString(R.string.chat_gift_line, message.getGiftExtraBean().getGiftName()));
            holder.gift.setVisibility(View.VISIBLE);
            Glide.with(context).load(message.getGiftExtraBean().getThumb()).into(holder.gift);
        } else {
            holder.text.setText(message.getMsg());
            holder.gift.setVisibility(View.GONE);
        }
        // A null or empty warning hides the warning view.
        holder.warning.setVisibility(TextUtils.isEmpty(message.getWarningMsg()) ? View.GONE : View.VISIBLE);
        holder.warning.setText(message.getWarningMsg());
        // Only my layout has the resend view, so null here marks a peer row and skips all state
        // marks.
        if (holder.resend != null) {
            holder.resend.setVisibility(message.getStatus() == 3 ? View.VISIBLE : View.GONE);
            holder.sending.setVisibility(message.getStatus() == 2 ? View.VISIBLE : View.GONE);
            // The not-friend notice shows only for a failed line (status 3) while friendStatus is
            // not 2. A sending line (2) shows only the sending view, and a delivered line (1)
            // shows neither.
            holder.notFriend.setVisibility(message.getStatus() == 3 && friendStatus != 2 ? View.VISIBLE : View.GONE);
            bindClick(holder.resend, position, message);
        }
        // The avatar gets corners rounded by CornerTransform at 20, with aa7 shown when the load
        // fails.
        Glide.with(context).load(message.getAvatar()).error(R.drawable.aa7)
                .transform(new BitmapTransformation[]{new CornerTransform(context, 20)}).into(holder.avatar);
        bindClick(holder.avatar, position, message);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /** One line's views; resend, sending and notFriend exist on my lines only. */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView text;
        final ImageView gift;
        final TextView warning;
        final ImageView resend;
        final View sending;
        final TextView notFriend;

        Holder(View view) {
            super(view);
            avatar = view.findViewById(R.id.j6);
            text = view.findViewById(R.id.chat_text);
            gift = view.findViewById(R.id.chat_gift);
            warning = view.findViewById(R.id.chat_warning);
            resend = view.findViewById(R.id.q6);
            sending = view.findViewById(R.id.chat_sending);
            notFriend = view.findViewById(R.id.chat_not_friend);
        }
    }
}
