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
 * The signature editor: a weighted-length limited field with its count; save hands the text over.
 */
public class SignatureEditFragment extends PageFragment {
    /** The longest signature, in InputUtil weight (15 Chinese characters, 60 letters). */
    static final int MAX_WEIGHT = 60;

    public interface Callback {
        void onSave(String signature);
    }

    public Callback listener;
    private EditText input;
    private TextView count;
    private String signature;

    public static SignatureEditFragment newInstance() {
        return new SignatureEditFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signature_edit, container, false);
        input = (EditText) view.findViewById(R.id.signature_input);
        count = (TextView) view.findViewById(R.id.signature_count);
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
        view.findViewById(R.id.signature_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSave(input.getText().toString().trim());
                }
            }
        });
        view.findViewById(R.id.signature_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProfileNavigator) getActivity()).hideSignatureEditor();
            }
        });
        setSignature(signature);
        return view;
    }

    /** The signature the field starts from. */
    public void setSignature(String signature) {
        this.signature = signature;
        if (input != null) {
            input.setText(signature == null ? "" : signature);
            input.setSelection(input.getText().length());
        }
    }
}
