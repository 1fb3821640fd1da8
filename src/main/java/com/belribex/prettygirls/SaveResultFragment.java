/*
 * Builds, in code, the panel shown after a picture is saved. It has the preview image, one tab per
 * share platform and a share button. Tapping a tab records its index and repaints the highlights.
 * The share button sends the file at imagePath to the platform at that index, and a toast reports
 * success or the error message.
 */
package com.belribex.prettygirls;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.prettygirls.util.DensityUtil;
import com.cameras.prettygirls.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * The panel shown after a save: the saved picture and where to share it.
 */
public class SaveResultFragment extends PageFragment {
    /**
     * Index i here must match entry i of the share_platforms string array, which must hold at
     * least as many names.
     */
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ};
    public String imagePath;
    public ImageView previewImage;
    /**
     * Filled in onCreateView; before that, entries are null.
     */
    private final TextView[] tabs = new TextView[PLATFORMS.length];
    /**
     * Index into PLATFORMS and tabs; it starts at 0, so the first platform is chosen by default.
     */
    private int selected;

    public static SaveResultFragment newInstance(String imagePath) {
        SaveResultFragment fragment = new SaveResultFragment();
        fragment.imagePath = imagePath;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.parseColor("#F2FFFFFF"));
        // A clickable root consumes touches, so taps on the panel do not reach views beneath it.
        root.setClickable(true);
        previewImage = new ImageView(getContext());
        root.addView(previewImage, new LinearLayout.LayoutParams(DensityUtil.dp2px(getContext(), 182),
                DensityUtil.dp2px(getContext(), 280)));
        LinearLayout row = new LinearLayout(getContext());
        String[] names = getResources().getStringArray(R.array.share_platforms);
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i] = new TextView(getContext());
            tabs[i].setText(names[i]);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // Zero width with weight 1 splits the row into equal columns, a third each for three
            // platforms.
            row.addView(tabs[i], new LinearLayout.LayoutParams(0, DensityUtil.dp2px(getContext(), 48), 1));
        }
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button share = new Button(getContext());
        share.setText(R.string.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        root.addView(share);
        // Repaints the stored choice on newly created tabs, so a recreated view keeps its
        // highlight.
        selectTab(selected);
        return root;
    }

    /**
     * Chooses the platform the share button sends to.
     */
    public void selectTab(int index) {
        // The index is stored even when the tabs do not exist yet, and it is used by share() and
        // by the next onCreateView.
        selected = index;
        for (int i = 0; i < tabs.length; i++) {
            // Guards calls made before onCreateView has created the tabs.
            if (tabs[i] != null) {
                tabs[i].setBackgroundColor(i == index ? Color.parseColor("#FFC2D9") : Color.TRANSPARENT);
            }
        }
    }

    private void share() {
        // Sends the saved file itself, so imagePath must point to an existing image.
        new ShareAction(getActivity()).setPlatform(PLATFORMS[selected]).withMedia(new UMImage(getActivity(), new File(imagePath)))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(hostContext(), R.string.share_done, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable error) {
                        // Shows the library's error text as is.
                        Toast.makeText(hostContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                }).share();
    }
}
