/*
 * Dialog fragment that inflates one row per reward, showing its number and a picture loaded by
 * Glide, and marks the row at selectedIndex as selected. The caller passes the list through
 * setItems before showing it. onSaveInstanceState and onCreateView carry the list and
 * selectedIndex across recreation. The type argument is stored in the Bundle, and nothing in this
 * class reads it back.
 */
package com.belribex.prettygirls.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.bean.RewardItem;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;

import java.util.ArrayList;

/** Shows the rewards just granted: each one's picture and number; type names the granting screen. */
public class RewardDialog extends DialogFragment {
    /** The reward shown first (highlighted). */
    public int selectedIndex;
    /**
     * setItems turns null into an empty list, so the row loop meets an empty list rather than
     * null.
     */
    private ArrayList<RewardItem> items = new ArrayList<>();

    public static RewardDialog newInstance(int type) {
        RewardDialog dialog = new RewardDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns this so a caller can chain newInstance(type).setItems(list).
     */
    public RewardDialog setItems(ArrayList<RewardItem> items) {
        this.items = items == null ? new ArrayList<RewardItem>() : items;
        return this;
    }

    public ArrayList<RewardItem> getItems() {
        return items;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing the list as a Serializable works only because RewardItem implements
        // Serializable.
        outState.putSerializable("items", items);
        outState.putInt("selectedIndex", selectedIndex);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A dialog the system recreates (a rotation, a restored process) takes its rewards back.
        if (savedInstanceState != null) {
            items = (ArrayList<RewardItem>) savedInstanceState.getSerializable("items");
            selectedIndex = savedInstanceState.getInt("selectedIndex");
        }
        if (getDialog() != null) {
            // The title feature has to be requested before the dialog's content is set, and
            // DialogFragment sets it after onCreateView returns.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.reward_dialog, container, false);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.reward_items);
        for (int i = 0; i < items.size(); i++) {
            RewardItem item = items.get(i);
            View row = inflater.inflate(R.layout.reward_item, list, false);
            // With the default index 0 the first row is selected; an index outside the list
            // selects no row.
            row.setSelected(i == selectedIndex);
            ((TextView) row.findViewById(R.id.reward_num)).setText(getString(R.string.reward_num, item.getRewardNum()));
            // Glide.with(this) ties the image load to this fragment's lifecycle.
            Glide.with(this).load(item.getThumb()).into((ImageView) row.findViewById(R.id.reward_thumb));
            list.addView(row);
        }
        view.findViewById(R.id.reward_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button is the only control here that dismisses the dialog.
                dismiss();
            }
        });
        return view;
    }
}
