/*
 * Holds the shared page of a share line; only title can be read back, while image and link are set
 * and carried with the Serializable message.
 */
package com.belribex.prettygirls.friend.bean;

import java.io.Serializable;

/**
 * The shared page a share line (msgType 2) carries.
 */
public class ShareExtra implements Serializable {
    private String image;
    private String title;
    private String link;

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
