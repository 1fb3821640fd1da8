/*
 * Decodes a guessing-round event from JSON. It holds room, game and round ids, a selectUid, a
 * telepathyId, two time strings and three lists: options, tip items and plain dress-up tip
 * strings. parse holds the only logic, and the getters and setters pass the fields through
 * unchanged.
 */
package com.belribex.prettygirls.square.model;

import com.google.gson.Gson;
import java.util.List;

/** A telepathy round's guessing (receive_options): the options, hints and times. */
public class OptionInfo {
    /**
     * Fields are filled by name from matching JSON keys. A key absent from the input leaves its
     * field null, lists included, so callers should check optionList, tipsList and dressupTips for
     * null before looping.
     */
    private String roomId;
    private String gameId;
    private String roundId;
    private String selectUid;
    private String telepathyId;
    /**
     * playTs and hiddenOptionTs are kept as strings. Callers must parse them to numbers
     * themselves, and a null or non-numeric value fails only at that point.
     */
    private String playTs;
    private String hiddenOptionTs;
    private List<OptionItem> optionList;
    private List<TipItem> tipsList;
    private List<String> dressupTips;

    /** The event of a message's data, or null when the data is empty. */
    public static OptionInfo parse(String json) {
        try {
            // A RuntimeException from Gson becomes an IllegalArgumentException with the raw JSON
            // in its message, so callers catch that type rather than Gson's own.
            return new Gson().fromJson(json, OptionInfo.class);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Illegal JSON: " + json);
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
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

    public String getSelectUid() {
        return selectUid;
    }

    public void setSelectUid(String selectUid) {
        this.selectUid = selectUid;
    }

    public String getTelepathyId() {
        return telepathyId;
    }

    public void setTelepathyId(String telepathyId) {
        this.telepathyId = telepathyId;
    }

    public String getPlayTs() {
        return playTs;
    }

    public void setPlayTs(String playTs) {
        this.playTs = playTs;
    }

    public String getHiddenOptionTs() {
        return hiddenOptionTs;
    }

    public void setHiddenOptionTs(String hiddenOptionTs) {
        this.hiddenOptionTs = hiddenOptionTs;
    }

    public List<OptionItem> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<OptionItem> optionList) {
        this.optionList = optionList;
    }

    public List<TipItem> getTipsList() {
        return tipsList;
    }

    public void setTipsList(List<TipItem> tipsList) {
        this.tipsList = tipsList;
    }

    public List<String> getDressupTips() {
        return dressupTips;
    }

    public void setDressupTips(List<String> dressupTips) {
        this.dressupTips = dressupTips;
    }
}
