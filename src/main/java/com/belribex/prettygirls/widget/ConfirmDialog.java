/*
 * Builds its dialog in code: a centred horizontal row with one cell per ThumbInfo, each a
 * Glide-loaded picture over a "name xN" label, inside an AlertDialog with the title and an OK
 * button. Callers take getInstance, set title and data, then show it as a DialogFragment. The list
 * is read only when the dialog is created, so changes after that do not appear.
 */
package com.belribex.prettygirls.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.bean.ThumbInfo;
import com.belribex.prettygirls.util.DensityUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items just granted (picture, name, count) under a title, with one button.
 */
public class ConfirmDialog extends DialogFragment {
    public String title;
    /** 0: the granted-rewards look (the only one in use). */
    public int style;
    private List<ThumbInfo> thumbs = new ArrayList<>();

    public static ConfirmDialog getInstance() {
        return new ConfirmDialog();
    }

    public ConfirmDialog setData(List<ThumbInfo> thumbs) {
        this.thumbs = thumbs;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.HORIZONTAL);
        list.setGravity(Gravity.CENTER);
        // Every picture is a 56 dp square, converted to pixels once for all cells.
        int size = DensityUtil.dp2px(context, 56);
        for (ThumbInfo thumb : thumbs) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView image = new ImageView(context);
            cell.addView(image, new LinearLayout.LayoutParams(size, size));
            Glide.with(context).load(thumb.getThumb()).into(image);
            TextView label = new TextView(context);
            label.setText(thumb.getName() + " x" + thumb.getNum());
            cell.addView(label);
            list.addView(cell);
        }
        // The OK button has no listener of its own, so a tap only closes the dialog.
        return new AlertDialog.Builder(context).setTitle(title).setView(list)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
