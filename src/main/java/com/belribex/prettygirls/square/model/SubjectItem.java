/*
 * Plain pair of a telepathyId and a display title. It is the element type of the subject lists in
 * SubjectInfo and RoomSnapshot.
 */
package com.belribex.prettygirls.square.model;

/** A subject the chooser may convey. */
public class SubjectItem {
    private String telepathyId;
    private String title;

    public String getTelepathyId() {
        return telepathyId;
    }

    public void setTelepathyId(String telepathyId) {
        this.telepathyId = telepathyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
