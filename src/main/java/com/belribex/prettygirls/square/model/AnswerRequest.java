/*
 * Carries a guesser's answer as three strings, optionId, selectSubjectUid and telepathyId, with
 * getters and setters and no checks, so any field left unset stays null.
 */
package com.belribex.prettygirls.square.model;

/** A guesser's answer. */
public class AnswerRequest {
    private String optionId;
    private String selectSubjectUid;
    private String telepathyId;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getSelectSubjectUid() {
        return selectSubjectUid;
    }

    public void setSelectSubjectUid(String selectSubjectUid) {
        this.selectSubjectUid = selectSubjectUid;
    }

    public String getTelepathyId() {
        return telepathyId;
    }

    public void setTelepathyId(String telepathyId) {
        this.telepathyId = telepathyId;
    }
}
