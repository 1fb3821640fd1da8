package com.belribex.prettygirls.room;

import com.belribex.prettygirls.room.entity.RoomDress;
import com.belribex.prettygirls.room.model.SceneItem;

import java.util.List;

/**
 * What the room editor's side panel (RoomPresenter) asks of the editor screen.
 */
public interface RoomView {
    /** The room the panel's catalog belongs to. */
    void setSceneId(String sceneId);

    void showTutorial();

    /** Opens the share panel; a share unlocks the item id. */
    void showShareUnlock(String id);

    void resetToolbar();

    /** Opens the pay panel for a locked item (diamonds or money). */
    void payForDressup(String name, String productId, String price, String from);

    /** Opens the pay panel for a product sold for money only. */
    void payForProduct(String name, String productId, String price, String from);

    /** Tells the server the item was shared. */
    void requestUnlock(String id);

    /**
     * The panel passes a copy; autoSelect and scroll are true for a tapped row and false when a
     * layout or theme is placed.
     */
    void addScene(SceneItem scene, boolean autoSelect, boolean scroll);

    /** Reloads a placed character's picture in place. */
    void refreshScene(SceneItem scene);

    void addDressup(RoomDress dressup, boolean autoSelect, boolean scroll);

    /** Places a character of a saved layout; index is its place in the layout (its z-order). */
    void addSceneAt(SceneItem scene, int index, boolean autoSelect);

    /** Places furniture of a saved layout; index is its place in the layout (its z-order). */
    void addDressupAt(RoomDress dressup, int index, boolean autoSelect);

    /**
     * The panel passes its whole catalog, placed or not, as a list of its own.
     */
    void removeDressups(List<RoomDress> dressups);

    void removeScenes(List<SceneItem> scenes);

    /** Saves a picture of the whole room canvas. */
    void saveFullScreen();

    /**
     * Called when the picture of the whole room has been saved.
     */
    void onSaveFullScreenDone();

    /** Whether the editor was opened with furniture from the shop. */
    boolean isThemeApplied();
}
