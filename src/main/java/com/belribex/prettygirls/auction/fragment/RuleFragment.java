/*
 * Shows the auction's fixed rules layout and tells the host activity when its close button is
 * tapped; it holds no data of its own.
 */
package com.belribex.prettygirls.auction.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.prettygirls.PageFragment;
import com.cameras.prettygirls.R;

/**
 * The auction's rules: how bids, places and rewards work.
 */
public class RuleFragment extends PageFragment {
    public interface Listener {
        void onRulesClosed();
    }

    private Listener listener;

    public static RuleFragment newInstance() {
        return new RuleFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is the listener only if it implements Listener; otherwise the close button
        // does nothing.
        listener = context instanceof Listener ? (Listener) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auction_rules, container, false);
        view.findViewById(R.id.auction_rules_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRulesClosed();
                }
            }
        });
        // Clickable so taps on the panel stop here instead of reaching the screen beneath it.
        view.setClickable(true);
        return view;
    }
}
