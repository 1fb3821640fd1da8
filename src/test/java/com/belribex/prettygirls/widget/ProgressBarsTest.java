/*
 * Tests RoundSeekBar, TaskSeekBar and ChapterNewView built with inflater-style attributes inside a
 * plain activity. Each view is placed by laying out the decor view at exactly 720×1280 px and is
 * checked by drawing it into a bitmap. The Choreographer is paused before each test, so animation
 * frames run only as idle and idleUntil move the main looper's clock, which makes pixel and
 * selection checks at given times repeatable. Layout is redone after each change because nothing
 * else measures the window, and the last test writes a PNG under target/screenshots.
 */
package com.belribex.prettygirls.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.commons.widget.drawable.FrameAnimationDrawable;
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
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The step bar, the task bar and the new-chapter mark, each built as the layout inflater builds it
 * and shown in an activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressBarsTest {
    @Before
    public void framesFollowTheClock() {
        // each animation frame waits for the clock instead of moving it on
        ShadowChoreographer.setPaused(true);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets the clock run in 50 ms steps until the condition holds; fails after the given time. */
    static void idleUntil(BooleanSupplier condition, long millis) {
        // The condition is checked before each step, so one already true costs no time. With
        // millis 3000, at most 60 steps of 50 ms run before the assert fails.
        for (long t = 0; !condition.getAsBoolean(); t += 50) {
            assertTrue("still waiting after " + millis + " ms", t < millis);
            idle(50);
        }
    }

    /** The attributes a layout gives a view with an id and the given size. */
    static AttributeSet attrs(String width, String height) {
        // Only the id and the layout size are given, as an inflater would pass them to the
        // constructor.
        return Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.id, "@android:id/progress")
                .addAttribute(android.R.attr.layout_width, width)
                .addAttribute(android.R.attr.layout_height, height)
                .build();
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity's content becomes a vertical list holding the views, laid out on a 720×1280 screen. */
    static void show(Activity activity, View... views) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFF3E5F5);
        for (View view : views) {
            // The view's own params are copied into LinearLayout params so that its width and
            // height carry over.
            content.addView(view, new LinearLayout.LayoutParams(view.getLayoutParams()));
        }
        activity.setContentView(content);
        layout(activity);
    }

    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // At xhdpi, 720×1280 px equals the w360dp-h640dp screen set in the config.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    static Bitmap draw(View view) {
        // The bitmap takes the view's laid-out size, so draw must follow a layout; a zero width
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static RoundSeekBar stepBar(Activity host) {
        RoundSeekBar bar = new RoundSeekBar(host, attrs("match_parent", "140dp"));
        // 280 px is the 140dp height at xhdpi's factor of 2.
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 280));
        return bar;
    }

    static TaskSeekBar taskBar(Activity host) {
        TaskSeekBar bar = new TaskSeekBar(host, attrs("match_parent", "wrap_content"));
        bar.setLayoutParams(new ViewGroup.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    /** The red of a pixel, enough to tell the placeholder colours apart. */
    static int red(Bitmap bitmap, int x, int y) {
        return Color.red(bitmap.getPixel(x, y));
    }

    @Test
    public void stepBarAnimatesToItsStepThenPlaysTheThumb() {
        Activity host = activity();
        RoundSeekBar bar = stepBar(host);
        show(host, bar);
        // The view's own width is passed in, so the bar must already be laid out by show.
        bar.updateSteps(bar.getWidth(), 4, 1, 3);
        // Layout runs again so the children added by updateSteps get positions.
        layout(host);
        // children: the track row, the thumb, then the four step icons
        ImageView thumb = (ImageView) bar.getChildAt(1);
        // Child 2 is the first step icon and is selected at once, while child 4, the third icon,
        // is not yet selected.
        assertTrue(bar.getChildAt(2).isSelected());
        assertFalse(bar.getChildAt(4).isSelected());
        assertEquals(View.INVISIBLE, thumb.getVisibility());

        View track = bar.findViewById(R.id.a0h);
        int y = track.getTop() + track.getHeight() / 2;
        // end is two thirds of the width less 250 px, counted from the track's left; for example,
        // a 720 px bar gives (720 - 250) * 2 / 3 = 313 px.
        int end = track.getLeft() + (int) (2 / 3f * (bar.getWidth() - 250));
        idle(500);
        // Half a second in, 50 px before end is still white, so the fill has not got there yet.
        assertEquals(Color.WHITE, draw(bar).getPixel(end - 50, y));

        // The checks below happen at the moment child 3 becomes selected.
        idleUntil(() -> bar.getChildAt(3).isSelected(), 3000);
        layout(host);
        assertTrue(bar.getChildAt(3).isSelected());
        assertTrue(bar.getChildAt(4).isSelected());
        assertFalse(bar.getChildAt(5).isSelected());
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertTrue(((FrameAnimationDrawable) thumb.getDrawable()).isRunning());
        int to = (int) (2 / 3f * (bar.getWidth() - 250));
        // The thumb's left equals that offset without the track's left, because it is measured
        // inside the bar.
        assertEquals(to, thumb.getLeft());

        // The thumb hides again within a second of starting to play.
        idleUntil(() -> thumb.getVisibility() == View.INVISIBLE, 1000);
        // the pink bar reaches the third step: the track is pink before it and white after it
        Bitmap picture = draw(bar);
        // Red 0xFF with green 0x7F is the pink fill; white would show 0xFF in green too.
        assertEquals(0xFF, red(picture, end - 50, y));
        assertEquals(0x7F, Color.green(picture.getPixel(end - 50, y)));
        assertEquals(Color.WHITE, picture.getPixel(end + 50, y));
    }

    @Test
    public void taskBarShowsItsRoundData() {
        Activity host = activity();
        TaskSeekBar bar = taskBar(host);
        show(host, bar);
        // With these values the tv fill comes out 600 * 4 / 10 = 240 px wide.
        bar.setRoundData(600, 10, 4);
        bar.setProgressText("4/10");
        // 1100 ms lets any animation started by the new data finish before layout and measuring.
        idle(1100);
        layout(host);
        assertEquals(240, bar.findViewById(R.id.tv).getWidth());
        assertEquals("4/10", ((TextView) bar.findViewById(R.id.a_q)).getText().toString());
        assertEquals("4/10", ((TextView) bar.findViewById(R.id.a_p)).getText().toString());
        Bitmap picture = draw(bar);
        int y = bar.getHeight() / 2;
        // x = 120 lies inside the 240 px fill and x = 400 lies beyond it.
        assertEquals(0xFFFFA940, picture.getPixel(120, y));
        assertEquals(Color.WHITE, picture.getPixel(400, y));

        bar.setRoundData(600, 10, 0);
        layout(host);
        // Zero gives a 1 px fill, not 0, and 12 with 10 is capped at the full 600 px.
        assertEquals(1, bar.findViewById(R.id.tv).getWidth());
        bar.setRoundData(600, 10, 12);
        layout(host);
        assertEquals(600, bar.findViewById(R.id.tv).getWidth());
    }

    @Test
    public void chapterMarkReplaysItsFramesUntilHidden() {
        Activity host = activity();
        // The mark starts GONE, so it is show that makes it visible.
        ChapterNewView mark = new ChapterNewView(host, attrs("wrap_content", "wrap_content"));
        mark.setLayoutParams(new ViewGroup.LayoutParams(80, 40));
        mark.setVisibility(View.GONE);
        show(host, mark);

        mark.show();
        FrameAnimationDrawable frames = (FrameAnimationDrawable) mark.getDrawable();
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertTrue(frames.isRunning());
        // The frames stop by themselves within a second, stay stopped for a further 1900 ms, and
        // are running again 200 ms after that, so the replay comes back about two seconds after
        // each stop.
        idleUntil(() -> !frames.isRunning(), 1000);
        idle(1900);
        assertFalse(frames.isRunning());
        idle(200);
        assertTrue(frames.isRunning());
        assertEquals(frames, mark.getDrawable());

        // hide sets GONE, clears the drawable and stops the frames. The 3000 ms idle below shows
        // that no replay returns afterwards.
        mark.hide();
        assertEquals(View.GONE, mark.getVisibility());
        assertNull(mark.getDrawable());
        assertFalse(frames.isRunning());
        idle(3000);
        assertEquals(View.GONE, mark.getVisibility());
        assertFalse(frames.isRunning());
    }

    @Test
    public void screenshotOfTheStepAndTaskBars() throws Exception {
        Activity host = activity();
        RoundSeekBar steps = stepBar(host);
        TaskSeekBar task = taskBar(host);
        ChapterNewView mark = new ChapterNewView(host, attrs("wrap_content", "wrap_content"));
        mark.setLayoutParams(new ViewGroup.LayoutParams(80, 40));
        show(host, steps, task, mark);
        steps.updateSteps(steps.getWidth(), 4, 1, 3);
        task.setRoundData(600, 10, 4);
        task.setProgressText("4/10");
        mark.show();
        // Child 1 of the step bar is the thumb, so waiting for it to show captures the bar while
        // the thumb plays.
        idleUntil(() -> steps.getChildAt(1).getVisibility() == View.VISIBLE, 3000);
        idle(100);
        layout(host);
        View content = host.findViewById(android.R.id.content);
        Bitmap picture = draw(content);
        // The path is relative to the test run's working directory.
        File png = new File("target/screenshots/StepAndTaskBars.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
