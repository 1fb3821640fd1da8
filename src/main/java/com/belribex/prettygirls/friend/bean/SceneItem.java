package com.belribex.prettygirls.friend.bean;

/**
 * A scene slot of a home page; isUnlock 1 when it holds a scene, -1 while empty.
 */
public class SceneItem {
    private SceneInfo sceneInfo;
    private boolean select;
    private int isUnlock;

    public SceneInfo getSceneInfo() {
        return sceneInfo;
    }

    public void setSceneInfo(SceneInfo sceneInfo) {
        this.sceneInfo = sceneInfo;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getIsUnlock() {
        return isUnlock;
    }

    public void setIsUnlock(int isUnlock) {
        this.isUnlock = isUnlock;
    }
}
