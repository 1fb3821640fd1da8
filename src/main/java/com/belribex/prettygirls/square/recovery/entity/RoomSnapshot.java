/*
 * Holds a snapshot of a running game as one flat set of getters and setters. It covers room and
 * round ids, counts and time strings, dress-up tip, answer and score lists, and the telepathy
 * subject, option, tip and reveal fields. Six list fields start as empty ArrayLists, and their
 * getters swap any null for a new empty list that they store back. subjectList, optionList and
 * tipsList have neither, so they may be null. No method ties fields together, and each getter
 * returns exactly what was set.
 */
package com.belribex.prettygirls.square.recovery.entity;

import java.util.ArrayList;
import java.util.List;

/** The server's snapshot of a running game (memory or telepathy, gameType), the reply to a recover request (dg/room/get/recover). */
public class RoomSnapshot {
    /**
     * msgType and gameType are free strings, and nothing here checks them against the data held.
     * Code that branches on them must still tolerate null in the fields it reads.
     */
    private String msgType;
    private String gameType;
    private String roomId;
    private String privateType;
    private String gameId;
    private String roundId;
    /**
     * totalRound and selectNum are ints, unlike most counts here, so they read 0 when never set
     * instead of null.
     */
    private int totalRound;
    private String startGameNum;
    /**
     * Every time value here (currentTs, residueTs, thinkTs, playTs, hiddenOptionTs and publishTs)
     * is a string. Any arithmetic on them needs an explicit parse, which throws on null or
     * non-numeric text.
     */
    private String currentTs;
    private String residueTs;
    private String memoryChestId;
    private String title;
    private String preview;
    private String level;
    private String thinkTs;
    private String playTs;
    /**
     * These lists are initialised so a fresh snapshot returns empty lists before anything is set.
     * The getters below keep lists non-null even after a setter stores null.
     */
    private List<String> dressupTips = new ArrayList<>();
    private List<String> dressupAnswer = new ArrayList<>();
    private String showDressupNum;
    /**
     * peopleList, dressupIdList, userScoreList and userScoreListPost follow the same rule and are
     * never null through their getters.
     */
    private List<RoomMemberData> peopleList = new ArrayList<>();
    private List<DressupEntry> dressupIdList = new ArrayList<>();
    private List<ScoreEntry> userScoreList = new ArrayList<>();
    private List<ScorePost> userScoreListPost = new ArrayList<>();
    private String telepathyTitle;
    private String selectUid;
    private int selectNum;
    /**
     * These three lists have no initialiser and no null guard in their getters, so a snapshot
     * without them returns null. Check for null before looping.
     */
    private List<com.belribex.prettygirls.square.model.SubjectItem> subjectList;
    private String telepathyId;
    private String hiddenOptionTs;
    private List<com.belribex.prettygirls.square.model.OptionItem> optionList;
    private List<com.belribex.prettygirls.square.model.TipItem> tipsList;
    /**
     * rightAnswerNum, selectUserScore and the other reveal values are strings, to be compared or
     * summed only after the caller parses them.
     */
    private String rightAnswerNum;
    private String rightOption;
    private String publishTs;
    private String selectUserName;
    private String selectUserScore;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getPrivateType() {
        return privateType;
    }

    public void setPrivateType(String privateType) {
        this.privateType = privateType;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getRoundId() {
        return roundId;
    }

    public void setRoundId(String roundId) {
        this.roundId = roundId;
    }

    public int getTotalRound() {
        return totalRound;
    }

    public void setTotalRound(int totalRound) {
        this.totalRound = totalRound;
    }

    public String getStartGameNum() {
        return startGameNum;
    }

    public void setStartGameNum(String startGameNum) {
        this.startGameNum = startGameNum;
    }

    public String getCurrentTs() {
        return currentTs;
    }

    public void setCurrentTs(String currentTs) {
        this.currentTs = currentTs;
    }

    public String getResidueTs() {
        return residueTs;
    }

    public void setResidueTs(String residueTs) {
        this.residueTs = residueTs;
    }

    public String getMemoryChestId() {
        return memoryChestId;
    }

    public void setMemoryChestId(String memoryChestId) {
        this.memoryChestId = memoryChestId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getThinkTs() {
        return thinkTs;
    }

    public void setThinkTs(String thinkTs) {
        this.thinkTs = thinkTs;
    }

    public String getPlayTs() {
        return playTs;
    }

    public void setPlayTs(String playTs) {
        this.playTs = playTs;
    }

    public List<String> getDressupTips() {
        // Replaces a null with a new list and stores it in the field. Items a caller adds to the
        // returned list stay in the snapshot, and later calls see the same list object.
        if (dressupTips == null) {
            dressupTips = new ArrayList<>();
        }
        return dressupTips;
    }

    public void setDressupTips(List<String> dressupTips) {
        // Passing null is allowed, because the next getDressupTips call turns it into an empty
        // list.
        this.dressupTips = dressupTips;
    }

    public List<String> getDressupAnswer() {
        // Same null-to-empty swap as getDressupTips, with the new list stored back into the field.
        if (dressupAnswer == null) {
            dressupAnswer = new ArrayList<>();
        }
        return dressupAnswer;
    }

    public void setDressupAnswer(List<String> dressupAnswer) {
        this.dressupAnswer = dressupAnswer;
    }

    public String getShowDressupNum() {
        return showDressupNum;
    }

    public void setShowDressupNum(String showDressupNum) {
        this.showDressupNum = showDressupNum;
    }

    public List<RoomMemberData> getPeopleList() {
        // Returns the stored list itself, not a copy, so removing members from the result changes
        // the snapshot.
        if (peopleList == null) {
            peopleList = new ArrayList<>();
        }
        return peopleList;
    }

    public void setPeopleList(List<RoomMemberData> peopleList) {
        this.peopleList = peopleList;
    }

    public List<DressupEntry> getDressupIdList() {
        // Same swap. After setDressupIdList(null), two calls both return the one list created by
        // the first call.
        if (dressupIdList == null) {
            dressupIdList = new ArrayList<>();
        }
        return dressupIdList;
    }

    public void setDressupIdList(List<DressupEntry> dressupIdList) {
        this.dressupIdList = dressupIdList;
    }

    public List<ScoreEntry> getUserScoreList() {
        // Same null-to-empty swap, with the new list kept in the field.
        if (userScoreList == null) {
            userScoreList = new ArrayList<>();
        }
        return userScoreList;
    }

    public void setUserScoreList(List<ScoreEntry> userScoreList) {
        this.userScoreList = userScoreList;
    }

    public List<ScorePost> getUserScoreListPost() {
        // Same swap. This ScorePost list is separate from userScoreList's ScoreEntry items, and
        // nothing here merges the two.
        if (userScoreListPost == null) {
            userScoreListPost = new ArrayList<>();
        }
        return userScoreListPost;
    }

    public void setUserScoreListPost(List<ScorePost> userScoreListPost) {
        this.userScoreListPost = userScoreListPost;
    }

    public String getTelepathyTitle() {
        return telepathyTitle;
    }

    public void setTelepathyTitle(String telepathyTitle) {
        this.telepathyTitle = telepathyTitle;
    }

    public String getSelectUid() {
        return selectUid;
    }

    public void setSelectUid(String selectUid) {
        this.selectUid = selectUid;
    }

    public int getSelectNum() {
        return selectNum;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    public List<com.belribex.prettygirls.square.model.SubjectItem> getSubjectList() {
        // May return null, because unlike the dress-up lists above there is no empty-list
        // fallback.
        return subjectList;
    }

    public void setSubjectList(List<com.belribex.prettygirls.square.model.SubjectItem> subjectList) {
        this.subjectList = subjectList;
    }

    public String getTelepathyId() {
        return telepathyId;
    }

    public void setTelepathyId(String telepathyId) {
        this.telepathyId = telepathyId;
    }

    public String getHiddenOptionTs() {
        return hiddenOptionTs;
    }

    public void setHiddenOptionTs(String hiddenOptionTs) {
        this.hiddenOptionTs = hiddenOptionTs;
    }

    public List<com.belribex.prettygirls.square.model.OptionItem> getOptionList() {
        // Returns null when unset, like getSubjectList.
        return optionList;
    }

    public void setOptionList(List<com.belribex.prettygirls.square.model.OptionItem> optionList) {
        this.optionList = optionList;
    }

    public List<com.belribex.prettygirls.square.model.TipItem> getTipsList() {
        // Returns null when unset.
        return tipsList;
    }

    public void setTipsList(List<com.belribex.prettygirls.square.model.TipItem> tipsList) {
        this.tipsList = tipsList;
    }

    public String getRightAnswerNum() {
        return rightAnswerNum;
    }

    public void setRightAnswerNum(String rightAnswerNum) {
        this.rightAnswerNum = rightAnswerNum;
    }

    public String getRightOption() {
        return rightOption;
    }

    public void setRightOption(String rightOption) {
        this.rightOption = rightOption;
    }

    public String getPublishTs() {
        return publishTs;
    }

    public void setPublishTs(String publishTs) {
        this.publishTs = publishTs;
    }

    public String getSelectUserName() {
        return selectUserName;
    }

    public void setSelectUserName(String selectUserName) {
        this.selectUserName = selectUserName;
    }

    public String getSelectUserScore() {
        return selectUserScore;
    }

    public void setSelectUserScore(String selectUserScore) {
        this.selectUserScore = selectUserScore;
    }
}
