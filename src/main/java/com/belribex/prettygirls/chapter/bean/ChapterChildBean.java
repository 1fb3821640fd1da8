package com.belribex.prettygirls.chapter.bean;

/**
 * One thing on the chapter map: its type, its top-left corner in map pixels, its label ("1-1")
 * and its level's stars.
 */
public class ChapterChildBean {
    private ChapterChildType type;
    /**
     * The top-left corner in map pixels, not view pixels; subtract the scroll position before
     * drawing.
     */
    private float posX;
    private float posY;
    private String name;
    private Level level;

    public ChapterChildBean(ChapterChildType type, float posX, float posY, String name, Level level) {
        this.type = type;
        this.posX = posX;
        this.posY = posY;
        this.name = name;
        this.level = level;
    }

    public ChapterChildType getType() {
        return type;
    }

    /**
     * The only setter: a thing can change type, say GRAY to PINK when cleared, while its place and
     * label stay fixed.
     */
    public void setType(ChapterChildType type) {
        this.type = type;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public String getName() {
        return name;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * The player's result on a level: 0 to 3 stars.
     */
    public static class Level {
        private int starNum;

        /**
         * The count is not range checked here; keep it to 0 to 3.
         */
        public Level(int starNum) {
            this.starNum = starNum;
        }

        public int getStarNum() {
            return starNum;
        }
    }
}
