/*
 * Carries a code, a message and a list of challenge entries whose element type is
 * ChallengeData.ChallengeDataInfo, a class outside this file. It also declares a static nested
 * ChallengeLevelInfo with an id, a name and a challenged flag.
 */
package com.belribex.prettygirls.entity;

import java.util.List;

public class ChallengeLevelResult {
    /**
     * The list is null until set, so callers must check it before iterating.
     */
    private List<ChallengeData.ChallengeDataInfo> data;
    private String code;
    private String msg;

    public List<ChallengeData.ChallengeDataInfo> getData() {
        return data;
    }

    public void setData(List<ChallengeData.ChallengeDataInfo> data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 挑战关卡
     */
    public static class ChallengeLevelInfo {
        private String challengeId;
        /**
         * The flag is kept as text, not a boolean, so its values are compared as strings and it is
         * null when absent.
         */
        private String isChallenged;
        private String name;

        public String getChallengeId() {
            return challengeId;
        }

        public void setChallengeId(String challengeId) {
            this.challengeId = challengeId;
        }

        public String getIsChallenged() {
            return isChallenged;
        }

        public void setIsChallenged(String isChallenged) {
            this.isChallenged = isChallenged;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
