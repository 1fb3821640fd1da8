/*
 * A NumberPicker that restyles its text input. Every child added through the three addView
 * overloads is checked, and any EditText is given a fixed colour and 17sp bold text.
 */
package com.belribex.prettygirls.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.cameras.prettygirls.R;

public class TextNumberPicker extends NumberPicker {
    public TextNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextNumberPicker(Context context) {
        super(context);
    }

    @Override
    public void addView(View child) {
        // Overriding all three addView overloads means the input is styled whichever one adds it.
        super.addView(child);
        styleEditText(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleEditText(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        styleEditText(child);
    }

    private void styleEditText(View view) {
        // Non-EditText children pass through unchanged.
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setTextColor(getResources().getColor(R.color.ar));
            editText.setTextSize(17f);
            editText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }
}
