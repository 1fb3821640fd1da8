/*
 * Shows one category's items in a 4-column grid and tracks the worn item as a single selectedId,
 * drawn with a pink background. newInstance packs categoryId, selectedIds (only the first is used,
 * as the initial selection) and isClear ("1" lets a second tap take the worn item off) into the
 * arguments. Items arrive through setDressupList, for example from DressupLoadTask. A tap first
 * updates selectedId, then tells the listener, then redraws the grid. selectDressup,
 * clearSelection and reset change the selection without calling the listener.
 */
package com.belribex.prettygirls;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.prettygirls.entity.DressUpInfo;
import com.belribex.prettygirls.util.DensityUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The wardrobe panel of one clothes category: a grid of its items; tapping one puts it on,
 * tapping the worn one again takes it off where the category allows that.
 */
public class DressupFragment extends PageFragment {
    public interface OnDressupSelectListener {
        void onSelectCategory(String categoryId);

        void onDressupSelected(DressUpInfo.DataBean.DressupListBean bean, String categoryId);
    }

    /**
     * Optional; with no listener, taps still move the highlight.
     */
    public OnDressupSelectListener listener;
    public RecyclerView recycler;
    /**
     * The list and adapter belong to the fragment, not its view, so setDressupList works before
     * onCreateView and the items survive view recreation.
     */
    private final List<DressUpInfo.DataBean.DressupListBean> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();
    /**
     * Kept so that a pool given before the view exists is applied in onCreateView.
     */
    private RecyclerView.RecycledViewPool pool;
    /**
     * Id of the worn item; null means nothing of this category is worn.
     */
    private String selectedId;

    public static DressupFragment newInstance(String categoryId, ArrayList<String> selectedIds, String isClear) {
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        args.putStringArrayList("selectedIds", selectedIds);
        args.putString("isClear", isClear);
        DressupFragment fragment = new DressupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> selected = getArguments().getStringArrayList("selectedIds");
        // The null check keeps a selection made through selectDressup before onCreate ran.
        if (selectedId == null && selected != null && !selected.isEmpty()) {
            selectedId = selected.get(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recycler = new RecyclerView(getContext());
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        if (pool != null) {
            recycler.setRecycledViewPool(pool);
        }
        recycler.setAdapter(adapter);
        return recycler;
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        this.pool = pool;
        if (recycler != null) {
            recycler.setRecycledViewPool(pool);
        }
    }

    public void setDressupList(List<DressUpInfo.DataBean.DressupListBean> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * No listener call: this only reflects a selection made elsewhere.
     */
    public void selectDressup(String dressupId) {
        selectedId = dressupId;
        adapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedId = null;
        adapter.notifyDataSetChanged();
    }

    /**
     * Also scrolls back to the first item when the view exists.
     */
    public void reset() {
        clearSelection();
        if (recycler != null) {
            recycler.scrollToPosition(0);
        }
    }

    private void onItemClick(DressUpInfo.DataBean.DressupListBean bean) {
        String categoryId = getArguments().getString("categoryId");
        // Compared from the bean's side, so a null selectedId simply doesn't match; getDressupId
        // must not be null.
        if (bean.getDressupId().equals(selectedId)) {
            // Without isClear "1", tapping the worn item returns at once: no change and no redraw.
            if (!"1".equals(getArguments().getString("isClear"))) {
                return;
            }
            selectedId = null;
            if (listener != null) {
                // On removal the listener gets only the category id, no item.
                listener.onSelectCategory(categoryId);
            }
        } else {
            selectedId = bean.getDressupId();
            if (listener != null) {
                listener.onDressupSelected(bean, categoryId);
            }
        }
        // Redraws the whole grid so the highlight leaves the old cell and lands on the new one.
        adapter.notifyDataSetChanged();
    }

    static final class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View view) {
            super(view);
        }
    }

    private final class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            // Cells are 80 dp high with 4 dp padding; their width comes from the grid column.
            int size = DensityUtil.dp2px(parent.getContext(), 80);
            int padding = DensityUtil.dp2px(parent.getContext(), 4);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            view.setPadding(padding, padding, padding, padding);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            final DressUpInfo.DataBean.DressupListBean bean = items.get(position);
            ImageView view = (ImageView) holder.itemView;
            // Set on every bind, selected or not, because a recycled view keeps the background of
            // its last item.
            view.setBackgroundColor(bean.getDressupId().equals(selectedId) ? Color.parseColor("#FFC2D9") : Color.TRANSPARENT);
            Glide.with(view.getContext()).load(bean.getImage()).into(view);
            // Rebuilt on every bind so the click carries the bean now shown in this recycled view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(bean);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
