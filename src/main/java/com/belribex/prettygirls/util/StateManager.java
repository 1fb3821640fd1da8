package com.belribex.prettygirls.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens that registered when the user's state changed (1: sign-in or purchase).
 */
public final class StateManager {
    public interface StateListener {
        void onStateChanged(int stateFlags);
    }

    private static final StateManager INSTANCE = new StateManager();
    private final List<StateListener> listeners = new ArrayList<>();

    private StateManager() {
    }

    public static StateManager getInstance() {
        return INSTANCE;
    }

    public void addListener(StateListener listener) {
        // Null and duplicate listeners are ignored, so a screen registering twice is called once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    /** Every registered listener hears stateFlags, on the caller's (main) thread. */
    public void notifyChanged(int stateFlags) {
        // Iterates a copy, so a listener may remove itself or add another during the call.
        for (StateListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(stateFlags);
        }
    }
}
