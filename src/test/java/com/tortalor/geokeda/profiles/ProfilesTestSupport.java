/*
 * Helpers shared by the profile tests. loginAs resets the Domain singleton to a logged-in seed
 * user, and start builds and sets up an activity with optional extras. The waitFor family polls a
 * condition through Host.idleUntil, advancing the main looper's clock by 50 ms on each poll, with
 * 15000 ms allowed in total. waitForText lays the activity out on every poll, so list rows exist
 * before their visible texts are read.
 */
package com.tortalor.geokeda.profiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.UserPersistence;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import host.Host;

/** What the profile and message tests share: a seed user logged in as the login screen leaves it, waits and taps. */
final class ProfilesTestSupport {

    private ProfilesTestSupport() {
    }

    /** Seed users of the backend stand-in (seed/users.txt): 1 ana, 3 luis, 4 marta; all in granada. */
    static void loginAs(String id, String username) {
        Application app = RuntimeEnvironment.getApplication();
        // A new Domain is assigned first, so no session or province from an earlier test survives.
        // Province and user are then stored through the application context.
        Domain.Singleton = new Domain();
        Domain.Singleton.setProvince(app, "granada");
        // The token is tok- followed by the username, the same form other tests use for a session
        // the backend accepts.
        Domain.Singleton.setUser(app, new UserPersistence(id, username, "tok-" + username, ""));
    }

    /** Waits, letting the clock run, so that requests answer and posted frames are drawn. */
    static boolean waitFor(final Callable<Boolean> condition) {
        return Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll moves the main looper clock by 50 ms, so delayed posts and request
                // callbacks run between checks. The 15000 passed to idleUntil bounds the whole
                // wait.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return condition.call();
            }
        }, 15000);
    }

    /** Lays the screen out again, as a frame does, so that lists make their rows. */
    static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        // Fixed exact specs of 480 by 800 give every poll the same size, so lists and grids build
        // the same rows each time.
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 800);
    }

    static boolean waitForToast(int resString) {
        final String text = RuntimeEnvironment.getApplication().getString(resString);
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a toast shown later with other text hides
                // an earlier match.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static boolean waitForText(final Activity a, final String text) {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(a);
                return Host.visibleTexts(a).contains(text);
            }
        });
    }

    static <T extends Activity> T start(Class<T> cls, Bundle extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null)
            i.putExtras(extras);
        // setup takes the activity through create, start and resume, and makes it visible, before
        // get returns it.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Chooses an action bar item as the user does. */
    static void chooseMenu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }
}
