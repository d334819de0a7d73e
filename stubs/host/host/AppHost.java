/*
 * The start command's host (stand-in for a device running the app, on Robolectric): starts the
 * backend stand-in, launches the app's launcher activity the way Android does, follows each
 * activity the app starts, prints the texts each screen shows and writes a PNG of it under
 * target/screens. -Dtap=text1,text2 taps the shown views with those texts, one per screen, as a
 * user would; a text that no view shows waits for the next screen.
 * Run: mvn -q test -Dtest=AppHost
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike a device, the run stops after twenty screens, or when no activity starts within ten
 * seconds; before each screen is recorded, the started IntentServices are run and the main looper
 * is drained twice around a half-second pause, so that background replies can post.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        System.out.println("Backend stand-in on port " + Host.start().port());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        List<String> taps = new ArrayList<>();
        String tapProperty = System.getProperty("tap", "");
        if (!tapProperty.isEmpty())
            taps.addAll(Arrays.asList(tapProperty.split(",")));
        int screen = 0;
        while (activity != null && screen < 20) {
            StartedServices.run();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            show(activity, ++screen);
            if (!activity.isFinishing() && !taps.isEmpty() && tap(activity, taps.get(0).trim()))
                taps.remove(0);
            activity = Host.followStartedActivity(10000);
        }
        System.out.println("No more screens started.");
    }

    private static void show(Activity activity, int screen) throws Exception {
        File png = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        Host.screenshot(activity, png);
        System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName() + " (" + png + ")");
        for (String text : Host.visibleTexts(activity))
            System.out.println("   " + text.replace('\n', ' '));
    }

    /** Taps the shown view with that text (a list row through its list, else by a click); false if none. */
    private static boolean tap(Activity activity, String text) {
        View v = Host.findByText(activity.getWindow().getDecorView(), text);
        if (v == null) {
            System.out.println("-- nothing shows \"" + text + "\"");
            return false;
        }
        System.out.println("-- tap \"" + text + "\"");
        View child = v;
        for (ViewParent p = v.getParent(); p instanceof View; child = (View) p, p = p.getParent()) {
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return true;
            }
        }
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null)
            if (c.isClickable()) {
                c.performClick();
                return true;
            }
        return true;
    }
}
