package com.belribex.prettygirls.community.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.community.model.RankPageData;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.NumberFormatter2;
import com.belribex.prettygirls.widget.CircleImageView;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The popularity ranking: place, avatar, name and popularity of each ranked user. lastWeek tells
 * which week's ranking it shows (the place is drawn grey for last week).
 */
public class RankListAdapter extends RecyclerView.Adapter<RankListAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(RankPageData.RankItem rankItem);
    }

    public OnItemClickListener onItemClickListener;
    private final Context context;
    private final List<RankPageData.RankItem> items;
    private final boolean lastWeek;

    public RankListAdapter(Context context, List<RankPageData.RankItem> items, boolean lastWeek) {
        this.context = context;
        this.items = items;
        this.lastWeek = lastWeek;
    }

    /** The mark before the count: ★ for popularity. */
    String countMark() {
        return "★ ";
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtil.dp2px(context, 10);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Holder holder = new Holder(row);
        row.addView(holder.rank, new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 36), ViewGroup.LayoutParams.WRAP_CONTENT));
        int size = DensityUtil.dp2px(context, 40);
        row.addView(holder.avatar, new LinearLayout.LayoutParams(size, size));
        holder.name.setPadding(pad, 0, pad, 0);
        row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(holder.count);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final RankPageData.RankItem item = items.get(position);
        holder.rank.setText(item.getRank() != null ? item.getRank() : String.valueOf(position + 1));
        holder.rank.setTextColor(lastWeek ? Color.GRAY : Color.parseColor("#ffff99c2"));
        Glide.with(context).load(item.getAvatar()).dontAnimate().into(holder.avatar);
        holder.name.setText(item.getUserName());
        holder.count.setText(countMark() + NumberFormatter2.formatCount(item.getNum()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView rank;
        final CircleImageView avatar;
        final TextView name;
        final TextView count;

        Holder(View row) {
            super(row);
            rank = new TextView(row.getContext());
            avatar = new CircleImageView(row.getContext());
            name = new TextView(row.getContext());
            count = new TextView(row.getContext());
        }
    }
}
