/*
 * The two factories store either a passed flag plus challengeId, or a failed challenge's category,
 * package, cover, name and price, in the fragment arguments. onCreateDialog reads those arguments
 * to choose the title, the message and the buttons. Prize thumbnails from setPrizes appear as a
 * row of 64dp images, with the package cover added at the end on failure. prizes and listener are
 * plain fields rather than arguments, so a dialog the system re-creates starts with no prizes and
 * no listener.
 */
package com.belribex.prettygirls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.belribex.prettygirls.util.DensityUtil;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a challenge: the prizes won, or the package that would have helped.
 */
public class ChallengeDialog extends DialogFragment {
    public interface OnChallengeListener {
        void onChallengeConfirmed();

        void onShopRequested(String categoryId, String packageId);
    }

    public OnChallengeListener listener;
    private List<String> prizes = new ArrayList<>();

    /**
     * The challenge was passed.
     */
    public static ChallengeDialog newInstance(String sharePropsNum, String challengeId) {
        Bundle args = new Bundle();
        args.putBoolean("passed", true);
        args.putString("challengeId", challengeId);
        ChallengeDialog dialog = new ChallengeDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The challenge was failed; the dialog offers the challenge's package.
     */
    public static ChallengeDialog newInstance(String categoryId, String packageId, String cover, String name,
                                              String price) {
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        args.putString("packageId", packageId);
        args.putString("cover", cover);
        args.putString("name", name);
        args.putString("price", price);
        ChallengeDialog dialog = new ChallengeDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Call this before the dialog is shown, because onCreateDialog copies the list when it builds
     * the view. thumbs must not be null, since that copy would throw.
     */
    public ChallengeDialog setPrizes(List<String> thumbs) {
        prizes = thumbs;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        LinearLayout images = new LinearLayout(getActivity());
        int size = DensityUtil.dp2px(getActivity(), 64);
        // Copying the list means that appending the cover does not change the caller's list held
        // in prizes.
        List<String> pictures = new ArrayList<>(prizes);
        // Only a failed dialog made with a cover gets the extra picture; the passed factory stores
        // no cover.
        if (!args.getBoolean("passed") && args.getString("cover") != null) {
            pictures.add(args.getString("cover"));
        }
        for (String url : pictures) {
            ImageView image = new ImageView(getActivity());
            images.addView(image, new LinearLayout.LayoutParams(size, size));
            // Glide is bound to this fragment, so the loads follow its lifecycle.
            Glide.with(this).load(url).into(image);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(images)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onChallengeConfirmed();
                        }
                    }
                });
        // The passed dialog has only a title and the OK button, with no message and no shop
        // button.
        if (args.getBoolean("passed")) {
            builder.setTitle(R.string.challenge_passed);
        } else {
            // The message formats challenge_package with the package name first and the price
            // second.
            builder.setTitle(R.string.challenge_failed)
                    .setMessage(getString(R.string.challenge_package, args.getString("name"), args.getString("price")))
                    .setNeutralButton(R.string.go_shop, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                // The ids are read from the arguments captured when the dialog was
                                // built, which are the same values the failed factory stored.
                                listener.onShopRequested(args.getString("categoryId"), args.getString("packageId"));
                            }
                        }
                    });
        }
        return builder.create();
    }
}
