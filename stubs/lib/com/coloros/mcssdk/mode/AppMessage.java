// Stand-in for OPPO's push SDK (ColorOS mcssdk), which no Maven registry serves: only what this app calls.
package com.coloros.mcssdk.mode;

/** A notification message: its title and content. */
public class AppMessage {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "AppMessage{title=" + title + ", content=" + content + "}";
    }
}
