/*
 * Holds a memory round's subject as Gson fills it: title, preview, level, the think and play times
 * as strings, the round count, the hint and answer dressup id lists, and how many items to show.
 */
package com.belribex.prettygirls.square.entity;

import java.util.List;

/** What a memory round asks to remember. */
public class SubjectInfo2 {
    private String memoryChestId;
    private String title;
    private String preview;
    private String level;
    /**
     * Both times are strings and must be parsed before they can be used as numbers.
     */
    private String thinkTs;
    private String playTs;
    /**
     * A primitive int, so Gson leaves it at 0 when the field is absent; it is never null.
     */
    private int totalRound;
    private List<String> dressupTips;
    /**
     * The answer ids, kept apart from the hint ids in dressupTips; either list is null when
     * absent.
     */
    private List<String> dressupAnswer;
    /**
     * Also 0 when absent; ChatFragment.init shows every candidate only for a negative count, so
     * passing 0 there shows none.
     */
    private int showDressupNum;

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

    public int getTotalRound() {
        return totalRound;
    }

    public void setTotalRound(int totalRound) {
        this.totalRound = totalRound;
    }

    public List<String> getDressupTips() {
        return dressupTips;
    }

    public void setDressupTips(List<String> dressupTips) {
        this.dressupTips = dressupTips;
    }

    public List<String> getDressupAnswer() {
        return dressupAnswer;
    }

    public void setDressupAnswer(List<String> dressupAnswer) {
        this.dressupAnswer = dressupAnswer;
    }

    public int getShowDressupNum() {
        return showDressupNum;
    }

    public void setShowDressupNum(int showDressupNum) {
        this.showDressupNum = showDressupNum;
    }
}
