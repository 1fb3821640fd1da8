package com.belribex.prettygirls.friend.bean;

import com.belribex.prettygirls.bean.DressupItem2;

import java.util.List;

/**
 * One dressed-up scene of a home page: its preview, its items and its background.
 */
public class SceneInfo {
    private String preview;
    private DressupJson dressupJson;
    private BgDress bgDress;

    public String getPreview() {
        return preview;
    }

    public DressupJson getDressupJson() {
        return dressupJson;
    }

    public BgDress getBgDress() {
        return bgDress;
    }

    /** The scene's dress-up items. */
    public static class DressupJson {
        private List<DressupItem2> listDress;

        public List<DressupItem2> getListDress() {
            return listDress;
        }
    }

    /** The scene's background picture and the width it was designed at. */
    public static class BgDress {
        private String image;
        private int imageWidth;

        public String getImage() {
            return image;
        }

        public int getImageWidth() {
            return imageWidth;
        }
    }
}
