package com.belribex.prettygirls.util;

/**
 * Process-wide flags the screens leave for each other.
 */
public final class AppState {
    /** What a started payment or sign-in is for, so the screen it returns to can go on (0 none). */
    public static int pendingAction;
    /** Whether the sign-in screen is up. */
    public static boolean bindingShown;

    private AppState() {
    }
}
