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
import com.belribex.prettygirls.profile.ProfileNavigator;
import com.belribex.prettygirls.util.InputUtil;
import com.cameras.prettygirls.R;

/**
 * The nickname editor: a weighted-length limited field with its count; save hands the text over.
 */
public class NameEditFragment extends PageFragment {
    /** The longest nickname, in InputUtil weight (4 Chinese characters, 16 letters). */
    static final int MAX_WEIGHT = 16;

    public interface Callback {
        void onSave(String name);
    }

    public Callback listener;
    private EditText input;
    private TextView count;
    private String name;

    public static NameEditFragment newInstance() {
        return new NameEditFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_name_edit, container, false);
        input = (EditText) view.findViewById(R.id.name_input);
        count = (TextView) view.findViewById(R.id.name_count);
        InputUtil.limitLength(input, MAX_WEIGHT);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                count.setText(getString(R.string.profile_edit_count, InputUtil.countWeight(s.toString()), MAX_WEIGHT));
            }
        });
        view.findViewById(R.id.name_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSave(input.getText().toString().trim());
                }
            }
        });
        view.findViewById(R.id.name_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProfileNavigator) getActivity()).hideNameEditor();
            }
        });
        setName(name);
        return view;
    }

    /** The nickname the field starts from. */
    public void setName(String name) {
        this.name = name;
        if (input != null) {
            input.setText(name == null ? "" : name);
            input.setSelection(input.getText().length());
        }
    }
}
