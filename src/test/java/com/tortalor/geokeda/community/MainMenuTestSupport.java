/*
 * Shared helpers for the Robolectric UI tests. login drives the real login screen and returns the
 * main screen it opens. tapMenu clicks a drawer row chosen by its string resource. waitFor,
 * waitForText and waitForToast poll a condition while moving the main looper's clock on, for up to
 * 15 seconds.
 */
package com.tortalor.geokeda.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityLoginTraditional;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.adapters.AdapterMenu;
import com.tortalor.geokeda.content.data.Domain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import host.Host;

/**
 * What the plans, geo offers, community, settings and moderation tests share: a seed user logged
 * in through the app's own login screen (so the configurations and permissions are the ones the
 * backend gave), the main screen's menu, and waits.
 */
public final class MainMenuTestSupport {

    private MainMenuTestSupport() {
    }

    /** Logs a seed user (seed/users.txt) of granada in with the login screen and returns the main screen it opens. */
    public static ActivityMain login(String username, String password) {
        Application app = RuntimeEnvironment.getApplication();
        // The province is stored before the login screen is built, so the login is made for a user
        // of that province.
        Domain.Singleton.setProvince(app, "granada");
        Activity login = Robolectric.buildActivity(ActivityLoginTraditional.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.loginUsername)).setText(username);
        ((android.widget.EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginLogin).performClick();
        // Waits up to 15 seconds for the activity started by the login click; on failure the
        // latest toast text goes into the error to show what the app reported.
        Activity main = Host.followStartedActivity(15000);
        if (!(main instanceof ActivityMain))
            throw new AssertionError("login did not open the main screen: " + main + " " + ShadowToast.getTextOfLatestToast());
        return (ActivityMain) main;
    }

    /** Taps the main menu row whose text is that string resource; false if the menu has none. */
    public static boolean tapMenu(ActivityMain main, int stringRes) {
        ListView drawer = (ListView) main.findViewById(R.id.mainDrawerList);
        AdapterMenu menu = (AdapterMenu) drawer.getAdapter();
        // The search starts at row 1, so row 0 of the menu is never matched.
        for (int i = 1; i < menu.getCount(); i++) {
            if (menu.getItemIdResource(i) == stringRes) {
                drawer.performItemClick(null, i, i);
                // Idling the main looper runs the work the click posted before the caller inspects
                // the screen.
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper (moving its clock on, so pending layouts happen) until the condition holds. */
    public static boolean waitFor(final Callable<Boolean> condition) {
        return Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll moves the looper clock on by 20 ms, so delayed posts and layout passes
                // run between checks of the condition.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return condition.call();
            }
        }, 15000);
    }

    /** Waits until the screen shows that text. */
    public static boolean waitForText(final Activity a, final String text) {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.visibleTexts(a).contains(text);
            }
        });
    }

    /** Waits until the latest toast shows that string resource. */
    public static boolean waitForToast(int resString) {
        final String text = RuntimeEnvironment.getApplication().getString(resString);
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Calling equals on the expected text tolerates a null result when no toast has
                // been shown yet.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
