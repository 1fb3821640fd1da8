/*
 * Plain pair of an option id and its display title. It is the element type of the option lists in
 * OptionInfo and RoomSnapshot.
 */
package com.belribex.prettygirls.square.model;

/** An answer a guesser may pick. */
public class OptionItem {
    private String optionId;
    private String title;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
