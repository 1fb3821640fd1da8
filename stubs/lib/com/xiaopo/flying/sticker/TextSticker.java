// Stand-in for the forked com.xiaopo.flying.sticker library (StickerView), which no Maven registry serves.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class TextSticker extends Sticker {
    public static class StyleInfo {
        public int color;
        public float textSize;
    }

    public String text = "";
    public boolean edited;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private StyleInfo styleInfo = new StyleInfo();
    private int width, height;
    private float lineHeight, ascent;

    public TextSticker(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        styleInfo.color = Color.BLACK;
        styleInfo.textSize = 20 * density;
        padding = Math.round(4 * density);
        refresh();
    }

    public StyleInfo getStyleInfo() {
        return styleInfo;
    }

    public void setStyleInfo(StyleInfo styleInfo) {
        this.styleInfo = styleInfo == null ? new StyleInfo() : styleInfo;
        refresh();
    }

    /** Re-measures the text with the current style. */
    public void refresh() {
        paint.setColor(styleInfo.color);
        paint.setTextSize(styleInfo.textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        ascent = fm.ascent;
        lineHeight = fm.descent - fm.ascent;
        if (lineHeight <= 0) {
            ascent = -styleInfo.textSize;
            lineHeight = styleInfo.textSize * 1.2f;
        }
        float maxWidth = 0;
        String[] lines = lines();
        for (String line : lines) maxWidth = Math.max(maxWidth, paint.measureText(line));
        width = (int) Math.ceil(maxWidth) + 2 * padding;
        height = (int) Math.ceil(lineHeight * lines.length) + 2 * padding;
    }

    private String[] lines() {
        return (text == null ? "" : text).split("\n", -1);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        String[] lines = lines();
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], padding, padding - ascent + i * lineHeight, paint);
        }
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
