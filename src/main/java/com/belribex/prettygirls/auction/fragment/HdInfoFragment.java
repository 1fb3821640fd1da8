/*
 * Shows the auction event's text and picture in a panel that the host fills through update and
 * closes through Listener.onHdClosed. update stores the values and show draws them once the view
 * exists, so a call made before onCreateView is drawn when the view is built.
 */
package com.belribex.prettygirls.auction.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.prettygirls.PageFragment;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;

/**
 * The auction event's description and picture.
 */
public class HdInfoFragment extends PageFragment {
    public interface Listener {
        void onHdClosed();
    }

    private Listener listener;
    private String text, img;
    private TextView textView;
    private ImageView imageView;

    public static HdInfoFragment newInstance() {
        return new HdInfoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only if the activity implements Listener; otherwise the close button does nothing.
        listener = context instanceof Listener ? (Listener) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auction_info, container, false);
        textView = (TextView) view.findViewById(R.id.auction_info_text);
        imageView = (ImageView) view.findViewById(R.id.auction_info_image);
        view.findViewById(R.id.auction_info_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHdClosed();
                }
            }
        });
        // Clickable so touches on the panel stop here instead of reaching the screen beneath.
        view.setClickable(true);
        show();
        return view;
    }

    public void update(String text, String img) {
        this.text = text;
        this.img = img;
        show();
    }

    private void show() {
        // The views are null before onCreateView; the stored values wait for that call.
        if (textView == null) {
            return;
        }
        textView.setText(text);
        // An empty or null img loads nothing, so the image view keeps whatever it showed before;
        // Glide.with(this) ties the load to this fragment's lifecycle.
        if (!TextUtils.isEmpty(img)) {
            Glide.with(this).load(img).into(imageView);
        }
    }
}
