// Stand-in for OPPO's push SDK (ColorOS mcssdk), which no Maven registry serves: only what this app calls.
package com.coloros.mcssdk.mode;

/** A pass-through data message: its content. */
public class SptDataMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "SptDataMessage{content=" + content + "}";
    }
}
