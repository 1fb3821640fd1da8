/*
 * Shows a grid of gifts for sale, loaded from GiftApi each time the view is made, with the
 * receiver's avatar and the diamond balance. DiamondManager keeps the balance current through a
 * listener added in onCreateView and removed in onDestroyView. Tapping a cell selects it, and the
 * send button posts the selected gift for uid. On reply code "0" the panel refreshes the balance,
 * plays the two-second display and calls the host's onGiftRefresh. A tap outside the sheet
 * dismisses the panel. A host can reuse one panel by setting mode, calling setData and showing it
 * again; onHiddenChanged then reapplies mode and receiver.
 */
package com.belribex.prettygirls.friend.gift;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.api.service.GiftApi;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.diamond.DiamondManager;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.friend.gift.model.GiftItem;
import com.belribex.prettygirls.friend.gift.model.GiftListData;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The gift panel over a screen: the gifts on sale for one user (mode 1 from a home page, 2 from the
 * chat or my gift cabinet), bought with diamonds; and the big display of a gift just given or
 * received (mode 3 shows only that). The host activity implements Callback.
 */
public class GiftPanel extends PageFragment {
    public interface Callback {
        /** A gift was given: the receiver's popularity changed. */
        void onGiftRefresh();

        void onGiftDismiss();
    }

    /**
     * The first display reads the mode from the arguments, which newInstance sets to the same
     * value. Later changes take effect when the panel is shown again and decide whether
     * playAnimation's timer dismisses the panel.
     */
    public int mode;
    /** The receiver's picture. */
    public String avatar;
    /**
     * The account the gift goes to; it is also kept in the arguments, so a panel rebuilt from
     * arguments alone gets it back.
     */
    private String uid;
    private final List<GiftItem> gifts = new ArrayList<>();
    /**
     * Null until a cell is tapped; send then reports it with a toast instead of sending.
     */
    private GiftItem selected;
    private View sheet;
    private View show;
    private ImageView avatarView;
    private TextView diamondsView;
    private RecyclerView grid;
    /**
     * Runs the hide timer on the main thread; onDestroyView clears it so a pending run does not
     * touch views that are gone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DiamondManager.DiamondListener diamondListener = new DiamondManager.DiamondListener() {
        @Override
        public void onDiamondChanged() {
            showDiamonds();
        }
    };

    /**
     * Sets the fields as well as the arguments, so setData and onHiddenChanged see them before
     * onCreateView runs.
     */
    public static GiftPanel newInstance(int mode, String uid, String avatar) {
        GiftPanel panel = new GiftPanel();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putString("uid", uid);
        args.putString("avatar", avatar);
        panel.setArguments(args);
        panel.mode = mode;
        panel.uid = uid;
        panel.avatar = avatar;
        return panel;
    }

    /** The receiver of the next gift. */
    public void setData(String uid, String avatar) {
        this.uid = uid;
        this.avatar = avatar;
        showReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gift_panel, container, false);
        // A fragment recreated by the system has null fields but keeps its arguments, so the
        // receiver is read back from them.
        if (uid == null && getArguments() != null) {
            uid = getArguments().getString("uid");
            avatar = getArguments().getString("avatar");
        }
        sheet = root.findViewById(R.id.gift_sheet);
        show = root.findViewById(R.id.gift_show);
        avatarView = root.findViewById(R.id.gift_receiver);
        diamondsView = root.findViewById(R.id.gift_diamonds);
        grid = root.findViewById(R.id.gift_grid);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        grid.setAdapter(new SaleAdapter());
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Gives the sheet its own click handling, so a tap inside it stops there and does not
        // reach the root's dismiss.
        sheet.setOnClickListener(null);
        sheet.setClickable(true);
        root.findViewById(R.id.gift_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // The first display follows the mode the panel was made with.
        applyMode(getArguments() == null ? mode : getArguments().getInt("mode"));
        showReceiver();
        DiamondManager.getInstance().addListener(diamondListener);
        // Asks for a fresh balance; the listener updates the label when it arrives, and
        // showDiamonds shows the current value meanwhile.
        DiamondManager.getInstance().refresh();
        showDiamonds();
        loadGifts();
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // sheet is null until the first onCreateView, and then there are no views to update.
        if (!hidden && sheet != null) {
            applyMode(mode);
            showReceiver();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        DiamondManager.getInstance().removeListener(diamondListener);
    }

    /** Shows gift name with its picture and the popularity it gives, for two seconds. */
    public void playAnimation(String name, String image, int popularValue) {
        if (show == null) {
            return;
        }
        show.setVisibility(View.VISIBLE);
        Glide.with(this).load(image).into((ImageView) show.findViewById(R.id.gift_show_image));
        ((TextView) show.findViewById(R.id.gift_show_text)).setText(getString(R.string.gift_show, name, popularValue));
        // Drops a pending hide from an earlier gift, so the new one stays up for the full 2000 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show.setVisibility(View.GONE);
                // In mode 3 the panel exists only for this display, so it closes with it; isAdded
                // skips a panel already removed.
                if (mode == 3 && isAdded()) {
                    dismiss();
                }
            }
        }, 2000);
    }

    private void applyMode(int shownMode) {
        // Mode 3 hides the sale sheet and leaves only the display; any other mode shows the sheet.
        sheet.setVisibility(shownMode == 3 ? View.GONE : View.VISIBLE);
    }

    private void showReceiver() {
        if (avatarView != null) {
            Glide.with(this).load(avatar).error(R.drawable.aa7).into(avatarView);
        }
    }

    private void showDiamonds() {
        if (diamondsView != null) {
            diamondsView.setText(getString(R.string.gift_diamonds, DiamondManager.getInstance().getDiamonds()));
        }
    }

    /**
     * Hides through the host BaseActivity, then tells a Callback host; each step is skipped when
     * the activity is not of that type.
     */
    private void dismiss() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showFragment(this, R.anim.m, R.anim.n, false);
        }
        if (getActivity() instanceof Callback) {
            ((Callback) getActivity()).onGiftDismiss();
        }
    }

    private void loadGifts() {
        GiftApi.getGiftList(new ApiCallback<ApiResponse<GiftListData>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<GiftListData> result) {
                if (!isAdded() || result.getData() == null || result.getData().getGiftList() == null) {
                    return;
                }
                // The list is replaced whole, so loading again does not duplicate gifts.
                gifts.clear();
                gifts.addAll(result.getData().getGiftList());
                grid.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.kb, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void send() {
        if (selected == null) {
            Toast.makeText(getContext(), R.string.gift_choose, Toast.LENGTH_SHORT).show();
            return;
        }
        // Keeps the gift being sent, so the display shows it even if another cell is tapped while
        // the request is out.
        final GiftItem gift = selected;
        GiftApi.sendGift(new ApiCallback<ApiResponse<Object>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<Object> result) {
                if (!isAdded()) {
                    return;
                }
                // Any other code is a refusal whose message the server supplies; the balance and
                // display stay untouched.
                if (!"0".equals(result.getCode())) {
                    Toast.makeText(getContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Diamonds were spent, so the balance is fetched again.
                DiamondManager.getInstance().refresh();
                playAnimation(gift.getGiftName(), gift.getImage(), gift.getPopularValue());
                if (getActivity() instanceof Callback) {
                    ((Callback) getActivity()).onGiftRefresh();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.kb, Toast.LENGTH_SHORT).show();
                }
            }
        }, uid, gift.getGiftId());
    }

    /** The gifts on sale; a tap selects one. */
    private class SaleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gift_cell, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final GiftItem gift = gifts.get(position);
            View cell = holder.itemView;
            Glide.with(GiftPanel.this).load(gift.getThumb()).into((ImageView) cell.findViewById(R.id.gift_thumb));
            ((TextView) cell.findViewById(R.id.gift_name)).setText(gift.getGiftName());
            ((TextView) cell.findViewById(R.id.gift_num)).setText(getString(R.string.gift_price, gift.getPrice()));
            // Highlights only the cell whose gift is the selected object.
            cell.setSelected(gift == selected);
            cell.setTag(gift.getGiftId());
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = gift;
                    // Redraws every cell so the old highlight goes away.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return gifts.size();
        }
    }
}
