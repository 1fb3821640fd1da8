package com.belribex.prettygirls;

/**
 * Switches of the running app.
 */
public final class AppConfig {
    /**
     * Whether the editor shows the sale outfit banner.
     */
    public static boolean saleEnabled;

    /**
     * Static switches only; no instances.
     */
    private AppConfig() {
    }
}
