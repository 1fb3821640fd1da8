/*
 * Tests ScoreSeekBar and SignSeekBar built from empty attribute sets, using ViewHost's show, run,
 * dp, findText, draw and save helpers. The score test follows showProgress to its end listener,
 * then checks the bar length, the tip position and reset. The sign test adds prize-day images
 * through addPrizeDays and checks the levels that setAcceptPrizeDay gives them. The screenshot
 * test renders both bars together with native graphics, saves a PNG and checks the colour of the
 * score fill.
 */
package com.belribex.prettygirls.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cameras.prettygirls.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The score bar and the sign-in day bar, built as a layout inflater builds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SeekBarsTest {

    @Test
    public void scoreBarShowsItsProgressAndHitTip() {
        ViewHost host = new ViewHost();
        ScoreSeekBar bar = host.show(new ScoreSeekBar(host.activity, Robolectric.buildAttributeSet().build()), 180, 208);
        // a0i is the fill view, and it stays INVISIBLE until showProgress runs.
        RepeatBgView mainBar = bar.findViewById(R.id.a0i);
        assertEquals(View.INVISIBLE, mainBar.getVisibility());

        // A one-element array lets the anonymous listener set a flag that the test can read.
        final boolean[] ended = {false};
        bar.showProgress(30, 90, new RepeatBgView.RepeatAnimEndListener() {
            @Override
            public void onAnimationEnd() {
                ended[0] = true;
            }
        });
        // Right after the call, before any time passes, the fill is 1 px wide.
        assertEquals("the bar grows from 1", 1, mainBar.getLayoutParams().width);
        ViewHost.run(1200);

        assertTrue(ended[0]);
        assertEquals(View.VISIBLE, mainBar.getVisibility());
        // 30 of 90 on the 160dp track; the bar is turned upright, so its length is drawn upward.
        int length = host.dp(160) * 30 / 90;
        assertEquals(length, mainBar.getWidth());
        android.graphics.RectF drawn = new android.graphics.RectF(0, 0, mainBar.getWidth(), mainBar.getHeight());
        // Mapping the unrotated bounds through the view's matrix gives the drawn box, whose height
        // equals the laid-out width to within 1 px.
        mainBar.getMatrix().mapRect(drawn);
        assertEquals(length, drawn.height(), 1f);

        bar.showHitTip("2", "15");
        ViewHost.run(50);
        // The tip is found by its text, and that text's parent is taken as the tip view.
        TextView reason = ViewHost.findText(bar, "命中2件单品");
        assertNotNull(reason);
        View tip = (View) reason.getParent();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("+15分", ((TextView) tip.findViewById(R.id.a9k)).getText().toString());
        assertTrue(tip.findViewById(R.id.a9k) instanceof StrokeTextView);
        // The tip sits at the top of the fill.
        assertEquals(host.dp(208) - host.dp(56) - length - host.dp(7), tip.getTop());
        assertEquals(bar.getWidth() - host.dp(23), tip.getRight());

        bar.hideHitTip();
        // hideHitTip followed by reset hides the tip, hides the fill again and empties its
        // drawRect.
        bar.reset();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.INVISIBLE, mainBar.getVisibility());
        assertTrue(mainBar.drawRect.isEmpty());
    }

    @Test
    public void signBarMarksThePrizeDay() {
        ViewHost host = new ViewHost();
        SignSeekBar bar = host.show(new SignSeekBar(host.activity, Robolectric.buildAttributeSet().build()), 320, 56);
        // trackLayout is 28dp tall inside the 56dp bar.
        assertEquals(host.dp(28), bar.trackLayout.getHeight());
        GradientDrawable track = (GradientDrawable) bar.trackLayout.getBackground();
        // The colours must be in this order, from #FECAE2 to #FFE5F1.
        assertArrayEquals(new int[]{Color.parseColor("#FECAE2"), Color.parseColor("#FFE5F1")}, track.getColors());

        addPrizeDays(bar, host.dp(320), 3, 7);
        // Accepting day 4 raises day 3's image to level 1, while day 7's image stays at level 0.
        bar.setAcceptPrizeDay(4);

        assertEquals(1, bar.dayImages.get(0).getDrawable().getLevel());
        // getCurrent gives the ColorDrawable chosen for the current level, here the gold one.
        assertEquals(0xFFFFC400, ((ColorDrawable) bar.dayImages.get(0).getDrawable().getCurrent()).getColor());
        assertEquals(0, bar.dayImages.get(1).getDrawable().getLevel());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotOfTheSeekBars() throws Exception {
        ViewHost host = new ViewHost();
        LinearLayout screen = new LinearLayout(host.activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(0xFF7E6B9E);
        screen.setPadding(host.dp(16), host.dp(16), host.dp(16), host.dp(16));
        SignSeekBar sign = new SignSeekBar(host.activity, Robolectric.buildAttributeSet().build());
        screen.addView(sign, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, host.dp(56)));
        ScoreSeekBar score = new ScoreSeekBar(host.activity, Robolectric.buildAttributeSet().build());
        screen.addView(score, new LinearLayout.LayoutParams(host.dp(180), host.dp(208)));
        host.show(screen, 360, 320);

        int signWidth = sign.getWidth();
        addPrizeDays(sign, signWidth, 3, 7);
        // repeatBgView gets 4/7 of the bar's width, in step with the accepted day 4 of 7.
        sign.repeatBgView.setViewWidth(signWidth * 4 / 7);
        sign.setAcceptPrizeDay(4);
        score.showProgress(40, 90, null);
        ViewHost.run(1200);
        score.showHitTip("3", "20");
        score.setFirst(null);
        ViewHost.run(1200);
        score.setFirstTips("10");
        ViewHost.run(100);

        Bitmap shot = ViewHost.draw(screen);
        ViewHost.save(shot, new File("target/screenshots/SeekBars.png"));
        // The score bar's fill is drawn from the tile inside the white column.
        int columnX = score.getLeft() + score.getWidth() - host.dp(9);
        int fillY = score.getTop() + host.dp(208 - 24 - 20);
        assertTrue(shot.getPixel(columnX, fillY) != Color.WHITE);
        assertEquals(Color.WHITE, shot.getPixel(columnX, score.getTop() + host.dp(10)));
    }

    /** Day images as a sign-in screen adds them: a grey day that turns gold at level 1. */
    private static void addPrizeDays(SignSeekBar bar, int width, int... days) {
        // Sets prizeDays and adds one image per day, in the given order, both to the layout and to
        // dayImages. dayImages index 0 is therefore the first day passed.
        bar.prizeDays = days;
        for (int day : days) {
            LevelListDrawable image = new LevelListDrawable();
            image.addLevel(0, 0, new ColorDrawable(0xFFB0B0B0));
            image.addLevel(1, 1, new ColorDrawable(0xFFFFC400));
            ImageView view = new ImageView(bar.context);
            view.setImageDrawable(image);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(bar.thumbWidth, bar.thumbHeight);
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            // Each image's right edge falls at day/7 of the width; for example, 640 px with day 3
            // gives 274 px, less thumbWidth for the left margin.
            params.leftMargin = width * day / 7 - bar.thumbWidth;
            bar.addView(view, params);
            bar.dayImages.add(view);
        }
        // Running 50 ms gives the added views a pass of the main looper before the caller goes on.
        ViewHost.run(50);
    }
}
