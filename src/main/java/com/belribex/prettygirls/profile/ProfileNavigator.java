package com.belribex.prettygirls.profile;

/**
 * What the profile editors ask of their screen: to be put away, or to leave.
 */
public interface ProfileNavigator {
    /**
     * Each editor casts its activity to this type, so the hosting activity must implement it.
     */
    void hideAvatarEditor();

    void hideNameEditor();

    void hideSignatureEditor();

    void close();
}
