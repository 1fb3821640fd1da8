/*
 * Describes one room category tab: id, name, selected and unselected icons, a newtip string and a
 * type. It also keeps a client-side flag recording whether the new tip was clicked. Every value
 * except that flag comes from the constructor.
 */
package com.belribex.prettygirls.room.entity;

public class RoomCatInfo {

    private String categoryId;

    private String name;
    private String iconSelected;
    private String iconUnselected;
    private String newtip;
    /**
     * Not taken from any constructor argument; the constructor always starts it at true.
     */
    private boolean isClickNewTip;
    private String type;


    public RoomCatInfo(String categoryId, String name, String iconSelected, String iconUnselected, String newtip, String type){
        this.categoryId = categoryId;
        this.name = name;
        this.iconSelected = iconSelected;
        this.iconUnselected = iconUnselected;
        this.newtip = newtip;
        // Each new instance begins with the flag true whatever newtip holds, so marking it false
        // needs an explicit setClickNewTip(false).
        isClickNewTip = true;
        this.type = type;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconSelected() {
        return iconSelected;
    }

    public void setIconSelected(String iconSelected) {
        this.iconSelected = iconSelected;
    }

    public String getIconUnselected() {
        return iconUnselected;
    }

    public void setIconUnselected(String iconUnselected) {
        this.iconUnselected = iconUnselected;
    }

    public String getNewtip() {
        return newtip;
    }

    public void setNewtip(String newtip) {
        this.newtip = newtip;
    }

    public boolean isClickNewTip() {
        return isClickNewTip;
    }

    /**
     * Paired with isClickNewTip, so the bean property is clickNewTip.
     */
    public void setClickNewTip(boolean clickNewTip) {
        isClickNewTip = clickNewTip;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
