package com.belribex.prettygirls.profile.fragment;

import com.belribex.prettygirls.profile.ProfileNavigator;
import com.cameras.prettygirls.R;

/**
 * The nickname editor.
 */
public class NameEditFragment extends TextEditFragment {
    /** The longest nickname, in InputUtil weight (4 Chinese characters, 16 letters). */
    static final int MAX_WEIGHT = 16;

    /**
     * A public constructor without arguments lets Android create the fragment again.
     */
    public NameEditFragment() {
        super(R.layout.fragment_name_edit, R.id.name_input, R.id.name_count, R.id.name_save, R.id.name_close,
                MAX_WEIGHT);
    }

    public static NameEditFragment newInstance() {
        return new NameEditFragment();
    }

    /**
     * Hides the editor through the activity's ProfileNavigator.
     */
    @Override
    void close() {
        ((ProfileNavigator) getActivity()).hideNameEditor();
    }

    /** The nickname the field starts from. */
    public void setName(String name) {
        // Before the view exists the name is kept and put in the field in onCreateView.
        setText(name);
    }
}
