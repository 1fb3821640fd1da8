/*
 * Checks the banner's timed page turning and its dots. The banner is built from an attribute set
 * with bottom-bar margins, given a three-page adapter, and wired so that onPageSelected calls
 * selectDot. The main looper's clock is then advanced step by step, and each step checks the
 * current page, each dot's colour and where the bottom bar sits.
 */
package com.belribex.prettygirls.widget.banner;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cameras.prettygirls.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The banner, built as a layout inflater builds it, turning its pages and selecting their dots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AutoScrollViewPagerTest {
    /**
     * Dot colours the test expects: pink for the selected dot, and white at alpha 0x99 for the
     * others.
     */
    private static final int SELECTED = 0xFFFF4F8B;
    private static final int NORMAL = 0x99FFFFFF;

    @Test
    public void bannerTurnsPagesAndSelectsTheirDot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AutoScrollViewPager banner = new AutoScrollViewPager(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bottomBarMarginBottom, "10dp")
                .addAttribute(R.attr.bottomBarMarginLeft, "20dp")
                .build());
        FrameLayout root = new FrameLayout(activity);
        // 150dp is 300px at xhdpi.
        root.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 150)));
        activity.setContentView(root);

        banner.setAdapter(new BannerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                // Gives each page its own colour: position 0 gives 0xFF402000, 1 gives 0xFF804000,
                // and 2 gives 0xFFC06000.
                page.setBackgroundColor(0xFF000000 | (0x402000 * (position + 1)));
                container.addView(page);
                return page;
            }
        });
        // Matches getCount, and assertDots expects exactly three dot children.
        banner.setDotCount(3);
        banner.getSubTitle().setText("新品上架");
        // The test links page selection to selectDot itself, so the dot checks follow
        // onPageSelected.
        banner.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                banner.selectDot(position);
            }
        });
        // 100ms lets layout and attachment finish while the banner is still on the first page.
        run(100);
        assertEquals(0, banner.getViewPager().getCurrentItem());
        assertDots(banner, 0);
        View bar = (View) banner.getSubTitle().getParent();
        // The bar's bottom sits 10dp (20px) above the banner's bottom: 300 - 20 = 280.
        assertEquals(banner.getHeight() - dp(activity, 10), bar.getBottom());
        assertEquals(dp(activity, 20), bar.getLeft());

        // Three seconds on, the banner is expected on the second page.
        run(3000);
        assertEquals(1, banner.getViewPager().getCurrentItem());
        assertDots(banner, 1);

        // Six more seconds carry it through the third page and back to the first, so the turning
        // wraps around.
        run(6000);
        assertEquals("after the last page comes the first", 0, banner.getViewPager().getCurrentItem());
        assertDots(banner, 0);
    }

    private static void assertDots(AutoScrollViewPager banner, int selected) {
        LinearLayout dots = banner.findViewById(R.id.tp);
        assertEquals(3, dots.getChildCount());
        for (int i = 0; i < 3; i++) {
            GradientDrawable dot = (GradientDrawable) dots.getChildAt(i).getBackground();
            // The colour is read from the dot's GradientDrawable as its default colour.
            assertEquals("dot " + i, i == selected ? SELECTED : NORMAL, dot.getColor().getDefaultColor());
        }
    }

    private static int dp(Activity activity, float dp) {
        // Rounds to the nearest pixel: 10dp at density 2 gives 20.5, which truncates to 20.
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static void run(long millis) {
        // Advances the paused main looper's clock and runs every posted or delayed task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
