package com.belribex.prettygirls.chapter.bean;

/**
 * What a thing on the chapter map is: a level node (GRAY locked, BLUE open, PINK cleared), a
 * chapter button, the chapter gift, or a star row drawn over a cleared node.
 */
public enum ChapterChildType {
    GRAY, BLUE, PINK,
    BUTTON_LAST, BUTTON_NEXT,
    CHAPTER_GIFT, CHAPTER_GIFT_RECEIVE, CHAPTER_GIFT_ANIM,
    /**
     * STARS_n draws n stars, n from 1 to 3.
     */
    STARS_1, STARS_2, STARS_3
}
