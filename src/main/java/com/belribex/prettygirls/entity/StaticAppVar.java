/*
 * Three process-wide static card seat lists that stay null until assigned and are shared by every
 * reader.
 */
package com.belribex.prettygirls.entity;

import java.util.List;

public class StaticAppVar {

    public static List<CardResult.CardSeatData> cardHome;
    public static List<CardResult.CardSeatData> cardStore;
    public static List<CardResult.CardSeatData> cardLottery;

}
