package com.belribex.prettygirls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belribex.stub.BrokerStub;
import com.belribex.stub.FriendRouterStub;
import com.belribex.stub.GameRoomStub;
import com.belribex.stub.GameServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (mvn -q test -Pstart): runs the manifest's launcher intent with the
 * stand-in servers (game server, realtime broker with its friend router, game rooms) up, follows each screen that is started, and saves a PNG of the last one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {
    @Test
    public void start() throws Exception {
        GameServerStub.start(GameServerStub.DATA);
        BrokerStub.start();
        FriendRouterStub.start();
        GameRoomStub.start();
        Activity screen = null;
        // Follows each started screen until one starts nothing within 10 s of looper time.
        for (Intent intent = launcherIntent(); intent != null; intent = nextScreen(screen, 10000)) {
            screen = launch(intent);
            System.out.println("screen: " + screen.getClass().getName());
        }
        File png = new File("target/screenshots/" + screen.getClass().getSimpleName() + ".png");
        screenshot(screen, png);
        System.out.println("landed on " + screen.getClass().getName() + ", screenshot " + png);
    }

    /** The intent a launcher sends: MAIN / LAUNCHER, resolved through the manifest. */
    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest has no MAIN / LAUNCHER activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // The component is resolved by getLaunchIntentForPackage or set by the starting screen.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Lets the screen's clock and its requests run for up to the given time; the intent of the
     * screen it starts, or null.
     */
    public static Intent nextScreen(Activity screen, long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            // Only the first started screen is taken.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * Lets the screens' clock and their requests run until the condition holds (the stand-ins
     * answer in real time, however loaded the machine); fails the test after 30 s of real time.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, () -> "");
    }

    /** As waitFor(condition); a failure adds what seen says (what was awaited, what was there). */
    public static void waitFor(BooleanSupplier condition, Supplier<String> seen) throws InterruptedException {
        // The deadline is real time, not looper time, which runs ahead by 50 ms per step.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("waited 30 s " + seen.get());
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** A screen's private field (what it keeps of a reply that shows nothing yet). */
    public static Object field(Object owner, String name) {
        try {
            // getDeclaredField searches only the owner's own class, not its superclasses.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Wrapped, so a wrong name fails the test.
            throw new AssertionError(e);
        }
    }

    public static void screenshot(Activity screen, File png) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // 720 × 1280 px is the configured 360 × 640 dp at xhdpi density 2.
        int width = View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY);
        decor.measure(width, height);
        // Layout is needed before draw, or the views have no size.
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates target/screenshots on the first run.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument has no effect on lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
