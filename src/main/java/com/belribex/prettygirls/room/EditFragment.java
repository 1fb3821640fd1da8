/*
 * Full-screen overlay that shows a saved room picture loaded from a file, with a caption chosen by
 * kind and a close button that triggers the activity's back handling. The views are built in code.
 * showImage can be called before the view exists: it stores kind and path, and onCreateView
 * displays them once the views are ready.
 */
package com.belribex.prettygirls.room;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.PageFragment;
import com.cameras.prettygirls.R;

/**
 * Shows the picture the room editor just saved, with where it went; close goes back to the editor.
 */
public class EditFragment extends PageFragment {
    private ImageView image;
    private TextView caption;
    /** The picture shown: kind 0 the screen, 1 the whole room; and its file. */
    public int kind;
    /**
     * Kept so that a picture set before onCreateView can be shown once the view exists.
     */
    public String path;

    public static EditFragment newInstance() {
        return new EditFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xEE333742);
        // A clickable root consumes touches, so taps do not reach the editor underneath the
        // overlay.
        root.setClickable(true);
        caption = new TextView(inflater.getContext());
        caption.setTextColor(Color.WHITE);
        caption.setGravity(Gravity.CENTER);
        image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        Button close = new Button(inflater.getContext());
        close.setText(R.string.room_edit_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Closing goes through the activity's back handling rather than removing the
                    // fragment directly.
                    getActivity().onBackPressed();
                }
            }
        });
        root.addView(caption);
        // Weight 1 with a height of 0 lets the image take all the space that the caption and
        // button leave.
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(close);
        if (path != null) {
            showImage(kind, path);
        }
        return root;
    }

    /** Shows the saved picture at path; kind 0 a picture of the screen, 1 of the whole room. */
    public void showImage(int kind, String path) {
        this.kind = kind;
        this.path = path;
        // Before onCreateView the values are only stored. After onDestroyView the views still
        // exist, so they are updated even if they are off screen.
        if (image == null) {
            return;
        }
        // decodeFile returns null for a missing or unreadable file, which leaves the image blank.
        image.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
        // Only kind 1 gets the whole-room caption; 0 and any other value get the picture caption.
        caption.setText(getString(kind == 1 ? R.string.room_saved_full : R.string.room_saved_picture));
    }
}
