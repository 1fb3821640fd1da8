package com.belribex.prettygirls.util;

/**
 * The screening of a user's picture before it is posted.
 */
public final class SensitiveFilter {
    /**
     * Holds only the Callback and cannot be instantiated.
     */
    private SensitiveFilter() {
    }

    /** The picture passed and was stored at url, or it could not be screened. */
    public interface Callback {
        void onFiltered(String url);

        void onFilterError();
    }
}
