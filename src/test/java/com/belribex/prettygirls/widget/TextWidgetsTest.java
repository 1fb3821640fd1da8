/*
 * Checks two text widgets under Robolectric with native graphics, so fonts are really measured and
 * glyphs are really drawn into bitmaps. Each widget is built from an attribute set, placed in a
 * ViewHost frame, and laid out by running the main looper. The expandable text is cut, tapped on
 * its label through real touch events, and then checked expanded. The stroke text is drawn once
 * per stroke type, and its bitmaps are compared pixel by pixel. Its wrapped width is checked
 * against the paint's measure.
 */
package com.belribex.prettygirls.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cameras.prettygirls.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The expandable text and the stroke text, built as a layout inflater builds them, measured and
 * drawn with real fonts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextWidgetsTest {
    /**
     * Long enough to wrap past three lines at 200dp and 14sp, so the cut-off path is taken.
     */
    private static final String LONG_TEXT = "今天的搭配是粉色的连衣裙配白色的小皮鞋，头上还戴了一朵小花。"
            + "大家觉得好看吗？欢迎在下面留言告诉我你们的想法，我们下次再一起换装吧！"
            + "这一段文字足够长，在窄的版面里一定会超过三行。";

    @Test
    public void expandableTextCutsAtThreeLinesAndExpandsOnTheLabel() {
        ViewHost host = new ViewHost();
        // At xhdpi (density 2), 200dp gives 400px of width, and the height wraps, so the line
        // count reflects the text alone.
        ExpandableTextView text = host.show(new ExpandableTextView(host.activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textSize, "14sp").build()), 200, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A one-element array lets the anonymous listener set a flag that is read after the tap,
        // since captured locals must be effectively final.
        final boolean[] clicked = {false};
        text.setOnSpanClickListener(new ExpandableTextView.OnSpanClickListener() {
            @Override
            public void onSpanClick() {
                clicked[0] = true;
            }
        });

        // The width is read after show() has run layout, so it is the laid-out width and not 0.
        text.setLimitedText(LONG_TEXT, text.getWidth());
        ViewHost.run(50);

        assertEquals(3, text.getLayout().getLineCount());
        String shown = text.getText().toString();
        // The expected suffix is an ellipsis, three spaces, the label and a trailing space;
        // passing shown as the message prints the cut text on failure.
        assertTrue(shown, shown.endsWith(" ...   展开 "));
        // Removes the suffix and checks that what remains is the start of the source text,
        // unchanged.
        assertTrue(LONG_TEXT.startsWith(shown.substring(0, shown.length() - " ...   展开 ".length())));
        assertFalse(text.isClickExpandable);

        // A tap on the label, as a finger gives it.
        int offset = shown.lastIndexOf("展");
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        // Adds 2px past the glyph's left edge so the touch falls inside the character, not on the
        // boundary with the space before it.
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 2;
        // Vertical middle of the label's line, in view coordinates.
        float y = text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        tap(text, x, y);
        ViewHost.run(50);

        assertTrue(clicked[0]);
        assertTrue(text.isClickExpandable);
        assertEquals(LONG_TEXT, text.getText().toString());
        assertTrue(text.getLayout().getLineCount() > 3);
        // After expanding, no clickable span is left, so the label cannot be tapped a second time.
        assertEquals(0, ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class).length);
    }

    @Test
    public void strokeTextDrawsFillStrokeOrNothing() {
        ViewHost host = new ViewHost();
        StrokeTxtView fill = host.show(strokeText(host, "1"), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Bitmap filled = ViewHost.draw(fill);
        // Clearing the root leaves each view alone at the frame's origin; the loop below indexes
        // all three bitmaps by the filled one's size, relying on the identical attributes giving
        // identical sizes.
        host.root.removeAllViews();
        StrokeTxtView stroke = host.show(strokeText(host, "2"), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Bitmap stroked = ViewHost.draw(stroke);
        host.root.removeAllViews();
        StrokeTxtView none = host.show(strokeText(host, "3"), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Bitmap nothing = ViewHost.draw(none);

        // The text colour is the stroke colour.
        assertEquals(Color.RED, fill.getCurrentTextColor());
        // Wrapped to the text's width plus 3dp.
        assertEquals((int) fill.getPaint().measureText("HOH") + host.dp(3), fill.getWidth());
        int insideOnly = 0;
        int outlineOnly = 0;
        for (int x = 0; x < filled.getWidth(); x++) {
            for (int y = 0; y < filled.getHeight(); y++) {
                // The same pixel is tested in the fill and stroke drawings; differences count
                // where one mode paints and the other does not.
                boolean inFill = isRed(filled.getPixel(x, y));
                boolean inStroke = isRed(stroked.getPixel(x, y));
                if (inFill && !inStroke) {
                    insideOnly++;
                }
                if (inStroke && !inFill) {
                    outlineOnly++;
                }
                // Type 3 must leave every pixel fully transparent.
                assertEquals("mode 3 draws nothing", 0, Color.alpha(nothing.getPixel(x, y)));
            }
        }
        assertTrue("the fill covers the letters' insides", insideOnly > 100);
        assertTrue("the outline reaches past the fill's edge", outlineOnly > 10);

        // A styled text is measured too.
        stroke.setText(Html.fromHtml("<b>HOH</b>"));
        // AT_MOST 600px leaves the view free to pick its own wrapped width.
        stroke.measure(View.MeasureSpec.makeMeasureSpec(host.dp(300), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(host.dp(300), View.MeasureSpec.AT_MOST));
        assertEquals((int) stroke.getPaint().measureText("HOH") + host.dp(3), stroke.getMeasuredWidth());
    }

    /**
     * Red stroke, 2dp, 40sp "HOH"; the type is passed as the attribute string, such as "1".
     */
    private static StrokeTxtView strokeText(ViewHost host, String type) {
        return new StrokeTxtView(host.activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.txtStrokeColor, "#FFFF0000")
                .addAttribute(R.attr.txtStrokeType, type)
                .addAttribute(R.attr.txtStrokeWidth, "2dp")
                .addAttribute(android.R.attr.textSize, "40sp")
                .addAttribute(android.R.attr.text, "HOH")
                .build());
    }

    private static boolean isRed(int pixel) {
        // The thresholds accept antialiased edge pixels that stay strongly red; blue is not
        // checked.
        return Color.alpha(pixel) > 200 && Color.red(pixel) > 200 && Color.green(pixel) < 60;
    }

    /**
     * Both events share the same downTime, and the up comes 50ms later, which forms a short tap;
     * recycle returns them to the pool after dispatch.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
