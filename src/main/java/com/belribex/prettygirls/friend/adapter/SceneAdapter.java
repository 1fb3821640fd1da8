/*
 * Shows each SceneItem as a preview under a lock overlay, drawing the preview only for slots with
 * isUnlock 1 and a scene. A tap on such a slot makes it the only selected item in items, redraws
 * all rows and reports the position to onItemSelectedListener; taps on other slots do nothing. The
 * selection is stored in the items themselves, so it survives rebinding and scrolling.
 */
package com.belribex.prettygirls.friend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.prettygirls.friend.bean.SceneItem;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene slots of a home page as small previews; a tap on a filled slot selects it.
 */
public class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.Holder> {
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final Context context;
    public List<SceneItem> items = new ArrayList<>();
    public OnItemSelectedListener onItemSelectedListener;

    public SceneAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.friend_scene_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final SceneItem item = items.get(position);
        holder.itemView.setSelected(item.isSelect());
        // Any value other than 1, such as -1 for an empty slot, shows the lock.
        holder.lock.setVisibility(item.getIsUnlock() == 1 ? View.GONE : View.VISIBLE);
        if (item.getIsUnlock() == 1 && item.getSceneInfo() != null) {
            Glide.with(context).load(item.getSceneInfo().getPreview()).into(holder.preview);
        } else {
            // Clears any image a recycled row still holds from an unlocked slot.
            holder.preview.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getIsUnlock() != 1) {
                    return;
                }
                // Matches by reference, so exactly one item ends selected even if others hold
                // equal data.
                for (SceneItem each : items) {
                    each.setSelect(each == item);
                }
                // A full refresh, because the previously selected row can be anywhere in the list.
                notifyDataSetChanged();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final View lock;

        Holder(View view) {
            super(view);
            preview = view.findViewById(R.id.scene_preview);
            lock = view.findViewById(R.id.scene_lock);
        }
    }
}
