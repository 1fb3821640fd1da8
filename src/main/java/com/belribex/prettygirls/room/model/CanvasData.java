package com.belribex.prettygirls.room.model;

/**
 * The room canvas the server describes: its size in canvas pixels, the wall and floor bands' shares of
 * its height, and a character's size.
 */
public class CanvasData {
    private Size canvas;
    /**
     * Fractions of the canvas height: with a height of 1000 and a wall ratio of 0.6, the wall band
     * is 600 canvas pixels. Nothing here bounds them.
     */
    private float wallRatio;
    private float floorRatio;
    private Size personScale;

    public Size getCanvas() {
        return canvas;
    }

    public float getWallRatio() {
        return wallRatio;
    }

    public float getFloorRatio() {
        return floorRatio;
    }

    public Size getPersonScale() {
        return personScale;
    }

    public static class Size {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
