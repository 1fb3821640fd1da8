/*
 * Base for the profile text editors. Each subclass passes its layout and view ids plus a maximum
 * weight to the constructor, and implements close to hide itself. onCreateView wires a weight
 * limit and a live "count of max" label onto the input, makes save hand the trimmed text to
 * listener, and makes close call the subclass. The initial text may be given before the view
 * exists and is written into the field when it is created.
 */
package com.belribex.prettygirls.profile.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.util.InputUtil;
import com.cameras.prettygirls.R;

/**
 * A profile text editor: a weighted-length limited field with its count; save hands the text over,
 * close hides the editor.
 */
abstract class TextEditFragment extends PageFragment {
    public interface Callback {
        void onSave(String text);
    }

    public Callback listener;
    /**
     * Fixed at construction, so every instance of a subclass uses the same layout, ids and limit.
     */
    private final int layout, inputId, countId, saveId, closeId, maxWeight;
    private EditText input;
    /**
     * Remembers the initial text until the view exists; the field itself is not read back into
     * this value.
     */
    private String text;

    TextEditFragment(int layout, int inputId, int countId, int saveId, int closeId, int maxWeight) {
        this.layout = layout;
        this.inputId = inputId;
        this.countId = countId;
        this.saveId = saveId;
        this.closeId = closeId;
        this.maxWeight = maxWeight;
    }

    /** Hides this editor in its screen. */
    abstract void close();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        input = (EditText) view.findViewById(inputId);
        final TextView count = (TextView) view.findViewById(countId);
        // The limit is installed before the initial text is set, so text longer than the limit is
        // handled by InputUtil when it is inserted.
        InputUtil.limitLength(input, maxWeight);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each change, including the setText call below, so the counter is
                // filled even before the user types.
                count.setText(getString(R.string.profile_edit_count, InputUtil.countWeight(s.toString()), maxWeight));
            }
        });
        view.findViewById(saveId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Surrounding whitespace is trimmed. An all-space entry is therefore handed
                    // over as an empty string, and no length or emptiness check happens here.
                    listener.onSave(input.getText().toString().trim());
                }
            }
        });
        view.findViewById(closeId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        setText(text);
        return view;
    }

    /** The text the field starts from. */
    void setText(String text) {
        this.text = text;
        if (input != null) {
            // Null is shown as an empty field. The cursor then moves to the end so typing
            // continues after the existing text.
            input.setText(text == null ? "" : text);
            input.setSelection(input.getText().length());
        }
    }
}
