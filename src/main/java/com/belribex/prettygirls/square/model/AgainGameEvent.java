package com.belribex.prettygirls.square.model;

import com.google.gson.Gson;

/** A player asked to play again (again_game). */
public class AgainGameEvent {
    private String uid;

    /** The event of a message's data, or null when the data is empty. */
    public static AgainGameEvent parse(String json) {
        try {
            return new Gson().fromJson(json, AgainGameEvent.class);
        } catch (RuntimeException e) {
            // Any Gson failure, a syntax error included, becomes an IllegalArgumentException
            // holding the raw JSON. The original cause is not attached.
            throw new IllegalArgumentException("Illegal JSON: " + json);
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
