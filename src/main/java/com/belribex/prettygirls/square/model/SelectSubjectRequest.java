package com.belribex.prettygirls.square.model;

/** The chooser's pick of a subject. */
public class SelectSubjectRequest {
    /**
     * Holds a subject's telepathyId, as a SubjectItem holds it.
     */
    private String telepathyId;

    public String getTelepathyId() {
        return telepathyId;
    }

    public void setTelepathyId(String telepathyId) {
        this.telepathyId = telepathyId;
    }
}
