package com.belribex.prettygirls.square;

/** The square screen as its fragment sees it. */
public interface SquareHost {
    /** Hides the game panel and goes back to the friends view. */
    void hideSquareFragment();

    /** The game panel has laid itself out. */
    void onSquareReady();
}
