/*
 * Runs a bid panel that the hosting activity fills and listens to. The host passes its diamond
 * info through update, which stores it and redraws the stake and average lines, resetting the
 * amount to STEP; values given before the view exists are drawn by onCreateView. The minus and
 * plus buttons move the amount field in steps of STEP with STEP as the floor. Confirm hands the
 * stored info and the parsed amount to the Listener, and close asks the host to dismiss the panel.
 */
package com.belribex.prettygirls.auction.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.auction.model.MyDiamondInfo;
import com.cameras.prettygirls.R;

/**
 * The auction's bid panel: the user's stake and the average, and the diamonds to add (in steps
 * of STEP); confirming hands the amount to the screen.
 */
public class BidFragment extends PageFragment {
    public interface Listener {
        void onBidClosed();

        void onBid(MyDiamondInfo myDiamondInfo, int diamond);
    }

    /**
     * Also the starting amount and the floor of the minus button; typing can still enter any other
     * value.
     */
    static final int STEP = 10;
    private Listener listener;
    private MyDiamondInfo info;
    private int myDiamond;
    private TextView stakeText, averageText;
    private EditText amountText;

    public static BidFragment newInstance() {
        return new BidFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is the listener only if it implements Listener; otherwise confirm and
        // close do nothing.
        listener = context instanceof Listener ? (Listener) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auction_bid, container, false);
        stakeText = (TextView) view.findViewById(R.id.auction_bid_stake);
        averageText = (TextView) view.findViewById(R.id.auction_bid_average);
        amountText = (EditText) view.findViewById(R.id.auction_bid_amount);
        amountText.setText(String.valueOf(STEP));
        view.findViewById(R.id.auction_bid_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Floors at STEP: 30 becomes 20, 10 stays 10, and an unreadable field, read as 0,
                // becomes 10.
                amountText.setText(String.valueOf(Math.max(STEP, amount() - STEP)));
            }
        });
        view.findViewById(R.id.auction_bid_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds to the parsed value, so an empty field becomes 10 and a typed 25 becomes
                // 35.
                amountText.setText(String.valueOf(amount() + STEP));
            }
        });
        view.findViewById(R.id.auction_bid_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses zero, negative and unparseable amounts; info is whatever update last
                // stored, null if update was never called.
                if (listener != null && amount() > 0) {
                    listener.onBid(info, amount());
                }
            }
        });
        view.findViewById(R.id.auction_bid_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBidClosed();
                }
            }
        });
        // Clickable so touches on the panel are consumed by it and do not reach the views
        // underneath.
        view.setClickable(true);
        show();
        return view;
    }

    /** Shows the stake (myDiamond, already parsed) and the average of info. */
    public void update(MyDiamondInfo info, int myDiamond) {
        this.info = info;
        this.myDiamond = myDiamond;
        show();
    }

    private void show() {
        // stakeText is null before onCreateView and info is null before update; both call show, so
        // whichever comes later draws.
        if (stakeText == null || info == null) {
            return;
        }
        stakeText.setText(getString(R.string.auction_bid_stake, myDiamond));
        // A blank average is shown as "0".
        averageText.setText(getString(R.string.auction_bid_average, TextUtils.isEmpty(info.getAvgDiamond()) ? "0" : info.getAvgDiamond()));
        // Each redraw discards any amount the user typed.
        amountText.setText(String.valueOf(STEP));
    }

    /** The diamonds entered, 0 when the field holds no number. */
    int amount() {
        try {
            // Trimmed first, so " 40 " gives 40; "-20" gives -20, which confirm refuses, and text
            // too long for an int falls into the catch.
            return Integer.parseInt(amountText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
