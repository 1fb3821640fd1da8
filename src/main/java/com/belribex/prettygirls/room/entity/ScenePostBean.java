/*
 * Bundles the dress entries and text entries of a scene into one object. The constructor stores
 * both lists as passed, without copying or checking for null.
 */
package com.belribex.prettygirls.room.entity;

import com.belribex.prettygirls.entity.DressSaveJsonBean;

import java.util.List;

public class ScenePostBean {
    private List<DressSaveJsonBean> listDress;
    private List<SceneTextPostBean> listText;


    public ScenePostBean(List<DressSaveJsonBean> listDress, List<SceneTextPostBean> listText) {
        this.listDress = listDress;
        this.listText = listText;
    }


    /**
     * Returns listDress even though the name does not say dress; setList replaces that same list.
     */
    public List<DressSaveJsonBean> getList() {
        return listDress;
    }

    public void setList(List<DressSaveJsonBean> listDress) {
        this.listDress = listDress;
    }

    /**
     * Returns the text list as stored, which may be null if a null was passed.
     */
    public List<SceneTextPostBean> getListText() {
        return listText;
    }

    public void setListText(List<SceneTextPostBean> listText) {
        this.listText = listText;
    }
}
