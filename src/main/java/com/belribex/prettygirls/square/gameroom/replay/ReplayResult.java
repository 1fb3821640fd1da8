package com.belribex.prettygirls.square.gameroom.replay;

/** Why another game cannot start now: toast "1" for a dialog, "0" for a toast of content. */
public class ReplayResult {
    /**
     * A string flag, so compare it with equals("1") or equals("0").
     */
    private String toast;
    private String content;

    public String getToast() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
