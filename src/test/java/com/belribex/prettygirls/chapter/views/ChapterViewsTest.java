/*
 * Builds CanvasScrollView, ImageViewSub and WaterMarkImageView directly from inflater-style
 * attributes inside a bare Robolectric Activity, lays them out in a 720×1280 window, draws them
 * into bitmaps with native graphics, and checks pixel colors at chosen points. Every bitmap given
 * to the map is one solid color from the constants, so a single pixel shows which layer was drawn
 * there. setUp pauses the Choreographer, so animations move only when idle advances the main
 * looper's clock, and smooth scrolling moves only when computeScroll is called by hand. The map's
 * listeners write into tapped, sizes and guideEnds, which the tests then read.
 */
package com.belribex.prettygirls.chapter.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belribex.prettygirls.chapter.bean.ChapterChildBean;
import com.belribex.prettygirls.chapter.bean.ChapterChildType;
import com.cameras.prettygirls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chapter map, the chapter card and the reward image, built as the layout inflater builds them
 * in an activity and drawn in native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterViewsTest {
    /**
     * Each color marks exactly one bitmap, so a pixel's value tells which layer was drawn at that
     * point.
     */
    static final int GRAY = 0xFFEEEEEE, BLUE = 0xFF64B5F6, PINK = 0xFFF48FB1, STARS = 0xFFFFEB3B,
            GIFT = 0xFF8D6E63, BUTTON = 0xFF26A69A, SKY = 0xFFB2EBF2, GRASS = 0xFFC5E1A5;

    Activity host;
    /**
     * Filled by the map's click listener, in the order the taps land.
     */
    final List<ChapterChildBean> tapped = new ArrayList<>();
    /**
     * Each size callback from the map, formatted as "viewHeight contentLength scale".
     */
    final List<String> sizes = new ArrayList<>();
    /**
     * Counts the calls to onGuideEnd.
     */
    int guideEnds;

    @Before
    public void setUp() {
        // With frames paused, nothing animates on its own; time moves only through idle, so each
        // test's timing is deterministic.
        ShadowChoreographer.setPaused(true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Advances the paused main looper's clock by millis and runs whatever falls due in that time.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The view as its parent draws it: shifted by its scroll position. */
    static Bitmap draw(View view) {
        // The bitmap has the view's own size. Translating by the negative scroll puts a child at y
        // −700 at bitmap y 100 after scrollTo(0, −800), just as the parent would show it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    static void save(Bitmap bitmap, String name) throws Exception {
        // Files go under target/screenshots, which is created if needed, so they can be viewed
        // after the run.
        File png = new File("target/screenshots/" + name);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * match_parent in both directions, as a layout file would supply for these views.
     */
    static AttributeSet attrs() {
        return Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "match_parent")
                .addAttribute(android.R.attr.layout_height, "match_parent")
                .build();
    }

    /** Puts the view in the activity at the given size and lays the screen out. */
    void show(View view, int width, int height) {
        // The LayoutParams given here set the view's pixel size inside the FrameLayout, taking the
        // place of the match_parent from attrs.
        FrameLayout content = new FrameLayout(host);
        content.addView(view, new FrameLayout.LayoutParams(width, height));
        host.setContentView(content);
        View decor = host.getWindow().getDecorView();
        // Measuring and laying out at an exact 720×1280 gives the view its size immediately, since
        // the paused Choreographer would never run a layout pass on its own.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    static ChapterChildBean child(ChapterChildType type, float x, float y, String name, int stars) {
        return new ChapterChildBean(type, x, y, name, new ChapterChildBean.Level(stars));
    }

    /**
     * A 720×1000 map over two 360×600 backgrounds (sky above grass, each scaled to 720×1200): a
     * cleared level with three stars, an open one, a locked one, the next-chapter button higher up
     * and the gift at the top (listed second, so every node after it must still be drawn).
     */
    CanvasScrollView chapterMap() {
        CanvasScrollView map = new CanvasScrollView(host, attrs());
        // Two 360×600 backgrounds are stacked; at a 720 width each scales by 2.0 to 720×1200,
        // giving content 2400 tall.
        map.setSrcBitmapList(Arrays.asList(solid(360, 600, SKY), solid(360, 600, GRASS)));
        Map<ChapterChildType, Bitmap> bitmaps = new EnumMap<>(ChapterChildType.class);
        bitmaps.put(ChapterChildType.GRAY, solid(120, 120, GRAY));
        bitmaps.put(ChapterChildType.BLUE, solid(120, 120, BLUE));
        bitmaps.put(ChapterChildType.PINK, solid(120, 120, PINK));
        bitmaps.put(ChapterChildType.STARS_1, solid(120, 40, STARS));
        bitmaps.put(ChapterChildType.STARS_2, solid(120, 40, STARS));
        bitmaps.put(ChapterChildType.STARS_3, solid(120, 40, STARS));
        bitmaps.put(ChapterChildType.BUTTON_NEXT, solid(200, 70, BUTTON));
        bitmaps.put(ChapterChildType.CHAPTER_GIFT, solid(120, 120, GIFT));
        map.setBitmapMap(bitmaps);
        // Child y values are view pixels at scroll 0; negative ones lie above the top and appear
        // only after scrolling up, for example the gift at −700 shows at 100 after scrollTo(0,
        // −800).
        map.setChildBeans(Arrays.asList(
                child(ChapterChildType.PINK, 100, 800, "1-1", 3),
                child(ChapterChildType.CHAPTER_GIFT, 300, -700, "", 0),
                child(ChapterChildType.BLUE, 400, 500, "1-2", 0),
                child(ChapterChildType.GRAY, 150, 200, "1-3", 0),
                child(ChapterChildType.BUTTON_NEXT, 260, -250, "下一章", 0)));
        map.setOnFinishSizeChange((viewHeight, contentLength, scale) ->
                sizes.add(viewHeight + " " + contentLength + " " + scale));
        map.setOnClickChildListener(new CanvasScrollView.OnChildClickListener() {
            @Override
            public void onChildClick(ChapterChildBean child) {
                tapped.add(child);
            }

            @Override
            public void onGuideEnd() {
                guideEnds++;
            }
        });
        // Showing the map at 720×1000 triggers the size change, whose report lands in sizes.
        show(map, 720, 1000);
        return map;
    }

    /**
     * Sends a DOWN and an UP at the same point 50 ms apart, which the map handles as a tap rather
     * than a drag.
     */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void chapterMapLaysOutItsChildrenOverTheBackground() throws Exception {
        CanvasScrollView map = chapterMap();
        // View height 1000, content 2 × 1200 = 2400, scale 720 / 360 = 2.0, reported exactly once.
        assertEquals(Arrays.asList("1000 2400 2.0"), sizes);
        Bitmap picture = draw(map);
        save(picture, "ChapterMap.png");
        // The cleared 1-1 node at (100, 800) covers (110, 910) inside its 120×120 bitmap, and its
        // stars are drawn at (110, 780), above the node.
        assertEquals(PINK, picture.getPixel(110, 910));
        assertEquals(STARS, picture.getPixel(110, 780));
        assertEquals(BLUE, picture.getPixel(410, 610));
        assertEquals(GRAY, picture.getPixel(160, 310));
        // At scroll 0 the bottom of the map is shown, so even the top of the view is still grass.
        assertEquals(GRASS, picture.getPixel(650, 100));

        map.scrollTo(0, -800);
        picture = draw(map);
        save(picture, "ChapterMapScrolled.png");
        // After scrolling up 800, the next button at −250 shows from y 550 and the gift at −700
        // from y 100, and the top of the view reaches the sky.
        assertEquals(BUTTON, picture.getPixel(265, 555));
        assertEquals(GIFT, picture.getPixel(310, 110));
        assertEquals(SKY, picture.getPixel(650, 100));
    }

    @Test
    public void chapterMapScrollsWithinItsBounds() {
        CanvasScrollView map = chapterMap();
        // Scroll is clamped to [viewHeight − contentLength, 0] = [1000 − 2400, 0] = [−1400, 0], so
        // −5000 stops at −1400 and 300 stops at 0.
        map.scrollTo(0, -5000);
        assertEquals(-1400, map.getScrollY());
        map.scrollTo(0, 300);
        assertEquals(0, map.getScrollY());

        // a finger drawn 400 px down shows the map 400 px higher up
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 360, 300, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_MOVE, 360, 700, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 4000, MotionEvent.ACTION_UP, 360, 700, 0));
        assertEquals(-400, map.getScrollY());

        // a long smooth scroll stops at the top of the map
        map.smoothScrollBy(-3000);
        // Because frames are paused, computeScroll is called after each 20 ms tick to apply the
        // scroller's position; 100 ticks cap the loop at 2 s of looper time.
        for (int i = 0; i < 100 && !map.scroller.isFinished(); i++) {
            idle(20);
            map.computeScroll();
        }
        assertTrue(map.scroller.isFinished());
        // The smooth scroll of −3000 stops at the −1400 bound.
        assertEquals(-1400, map.getScrollY());
    }

    @Test
    public void chapterMapReportsTheTappedChild() {
        CanvasScrollView map = chapterMap();
        // (160, 860) falls inside 1-1's box of 100–220 by 800–920; (700, 50) hits no node, so
        // tapped gains nothing.
        tap(map, 160, 860);
        assertEquals("1-1", tapped.get(0).getName());
        tap(map, 700, 50);
        assertEquals(1, tapped.size());

        map.scrollTo(0, -400);
        // After scrolling up 400, 1-2 at (400, 500) covers 400–520 by 900–1020 in view
        // coordinates, so (460, 960) hits it.
        tap(map, 460, 960);
        assertEquals("1-2", tapped.get(1).getName());
    }

    @Test
    public void chapterMapPlaysTheGuideInPlaceOfTheGift() {
        CanvasScrollView map = chapterMap();
        map.scrollTo(0, -800);
        // The guide is drawn in place of the gift, so the gift's color no longer shows at (310,
        // 110).
        map.showGuide();
        Bitmap picture = draw(map);
        assertNotEquals(GIFT, picture.getPixel(310, 110));
        // 2100 ms of looper time lets the guide run its course; it reports its end once, and the
        // gift is drawn again.
        idle(2100);
        assertEquals(1, guideEnds);
        assertEquals(GIFT, draw(map).getPixel(310, 110));
    }

    @Test
    public void chapterCardDrawsItsTypesAndSelection() {
        // FIT_XY stretches the flat drawable over the whole card, so any other color found at a
        // point comes from the card's own drawing.
        ImageViewSub card = new ImageViewSub(host, attrs());
        card.setScaleType(ImageView.ScaleType.FIT_XY);
        card.setImageDrawable(new ColorDrawable(0xFFCCCCCC));
        card.setType(1);
        show(card, 200, 260);
        Bitmap picture = draw(card);
        assertEquals(0xFFCCCCCC, picture.getPixel(100, 130));
        // Type 1 keeps the drawable in the middle and draws a colored edge along the top row.
        assertEquals(0xFFFF8FC5, picture.getPixel(100, 1));

        // Once selected, the center changes color, the point at x 20 is masked to a red value
        // strictly between 0x36 and 0xCC, and the top edge turns white.
        card.setSelected(true);
        picture = draw(card);
        assertEquals(0xFF43A047, picture.getPixel(100, 130));
        int masked = picture.getPixel(20, 130);
        assertTrue(Integer.toHexString(masked), Color.red(masked) < 0xCC && Color.red(masked) > 0x36);
        assertEquals(Color.WHITE, picture.getPixel(100, 1));

        card.setSelected(false);
        // Type 2 with a title, unselected, draws a color at (12, 12), leaves (3, 3) fully
        // transparent and shows the plain drawable at the top edge.
        card.setType(2);
        card.setChapterTitle("第2章");
        picture = draw(card);
        assertEquals(0xFFFB8C00, picture.getPixel(12, 12));
        assertEquals(0, picture.getPixel(3, 3));
        assertEquals(0xFFCCCCCC, picture.getPixel(100, 1));
    }

    @Test
    public void rewardImageDrawsItsModes() throws Exception {
        // The waterMark attribute names the drawable that the view uses as its mark.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.waterMark, "@drawable/ah")
                .build();
        WaterMarkImageView reward = new WaterMarkImageView(host, attrs);
        show(reward, 300, 300);
        Bitmap picture = draw(reward);
        // In the default mode, (10, 10) is filled with a color and nothing is drawn at (280, 280).
        assertEquals(0xFFB39DDB, picture.getPixel(10, 10));
        assertEquals(0, picture.getPixel(280, 280));

        // setDone draws the mark at the lower right, with green above 0x80 and red below 0x10 at
        // (280, 280).
        reward.setDone(true);
        picture = draw(reward);
        int mark = picture.getPixel(280, 280);
        assertTrue(Integer.toHexString(mark), Color.green(mark) > 0x80 && Color.red(mark) < 0x10);

        // setPerfect changes the color at (10, 10) and draws a translucent color at (3, 297),
        // while the mark's pixel keeps a different color.
        reward.setPerfect(true);
        picture = draw(reward);
        save(picture, "RewardImage.png");
        assertEquals(0xFFFFD700, picture.getPixel(10, 10));
        assertEquals(0xCCE0C2FF, picture.getPixel(3, 297));
        assertFalse(picture.getPixel(280, 280) == 0xCCE0C2FF);
    }
}
