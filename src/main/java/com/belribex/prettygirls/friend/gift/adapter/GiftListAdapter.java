package com.belribex.prettygirls.friend.gift.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.prettygirls.CornerTransform;
import com.belribex.prettygirls.friend.gift.model.GiftSendInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts I received, one row per gift: the sender, the gift and a "give back" button.
 */
public class GiftListAdapter extends RecyclerView.Adapter<GiftListAdapter.Holder> {
    public interface OnGiftClickListener {
        void onGiftClick(GiftSendInfo gift);
    }

    private final Context context;
    private final List<GiftSendInfo> items = new ArrayList<>();
    public OnGiftClickListener clickListener;

    public GiftListAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the rows (refresh) or adds them at the end. */
    public void setItems(List<GiftSendInfo> list, boolean refresh) {
        if (refresh) {
            items.clear();
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.gift_accept_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final GiftSendInfo gift = items.get(position);
        holder.name.setText(context.getString(R.string.gift_sent_you, gift.getNickname(), gift.getGiftName()));
        Glide.with(context).load(gift.getAvatar()).error(R.drawable.aa7)
                .transform(new BitmapTransformation[]{new CornerTransform(context, 20)}).into(holder.avatar);
        Glide.with(context).load(gift.getThumb()).into(holder.thumb);
        holder.giveBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onGiftClick(gift);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final ImageView thumb;
        final TextView giveBack;

        Holder(View view) {
            super(view);
            avatar = view.findViewById(R.id.j6);
            name = view.findViewById(R.id.gift_sender);
            thumb = view.findViewById(R.id.gift_thumb);
            giveBack = view.findViewById(R.id.gift_give_back);
        }
    }
}
