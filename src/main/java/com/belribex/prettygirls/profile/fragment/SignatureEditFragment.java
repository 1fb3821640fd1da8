package com.belribex.prettygirls.profile.fragment;

import com.belribex.prettygirls.profile.ProfileNavigator;
import com.cameras.prettygirls.R;

/**
 * The signature editor.
 */
public class SignatureEditFragment extends TextEditFragment {
    /** The longest signature, in InputUtil weight (15 Chinese characters, 60 letters). */
    static final int MAX_WEIGHT = 60;

    /**
     * A public constructor without arguments lets Android create the fragment again.
     */
    public SignatureEditFragment() {
        super(R.layout.fragment_signature_edit, R.id.signature_input, R.id.signature_count, R.id.signature_save,
                R.id.signature_close, MAX_WEIGHT);
    }

    public static SignatureEditFragment newInstance() {
        return new SignatureEditFragment();
    }

    /**
     * Hides the editor through the activity's ProfileNavigator.
     */
    @Override
    void close() {
        ((ProfileNavigator) getActivity()).hideSignatureEditor();
    }

    /** The signature the field starts from. */
    public void setSignature(String signature) {
        // Before the view exists the signature is kept and put in the field in onCreateView.
        setText(signature);
    }
}
