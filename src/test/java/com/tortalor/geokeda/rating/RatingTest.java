/*
 * Checks when the rate-the-app prompt appears and what its buttons do. The count ManagerRating
 * keeps in a static field is reset by reflection before each test. The saved count in shared
 * preferences under numTimesCalled is what the tests poll. Once all four action flags are set in
 * preferences, each load of the user's own profile counts as one call. The third call shows the
 * vote dialog, whose negative button opens the store listing and clears canVote. The eighth call
 * shows the share variant, whose positive button opens ActivityMain with initFragment 8.
 */
package com.tortalor.geokeda.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityGroupDetail;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.activities.ActivityProfile;
import com.tortalor.geokeda.app.activities.ActivityProfileGroups;
import com.tortalor.geokeda.app.managers.ManagerRating;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.UserPersistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import host.Host;

/** The rate-the-app prompt, after the four tracked actions, at the calls the app counts. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("App_Preferences", 0);
        // the app keeps the counter in a static field for the life of the process
        Field counter = ManagerRating.class.getDeclaredField("numTimesCalled");
        counter.setAccessible(true);
        // -1 is written before each test because a static field keeps its value between tests in
        // the same process. Without the reset, a test would inherit the previous test's count.
        counter.setInt(null, -1);
        Domain.Singleton.setProvince(app, "granada");
        Domain.Singleton.setUser(app, new UserPersistence("1", "ana", "tok-ana", ""));
    }

    private <T extends Activity> T open(Class<T> cls, Intent extras) {
        return Robolectric.buildActivity(cls, new Intent(app, cls).putExtras(extras)).setup().get();
    }

    /** My own profile, once loaded: each load is one call of the rate prompt. */
    private ActivityProfile openMyProfile(final int call) {
        // uid 1 is the logged-in user, so this opens the user's own profile.
        ActivityProfile p = open(ActivityProfile.class, new Intent().putExtra("uid", "1"));
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the saved count equals the expected call number or reaches -2;
                // either value ends the wait.
                return prefs.getInt("numTimesCalled", 0) == call || prefs.getInt("numTimesCalled", 0) == -2;
            }
        }, 15000));
        return p;
    }

    private AlertDialog rateDialog(FragmentActivity a) {
        // The prompt is a DialogFragment tagged rateDialog. A null fragment means no prompt
        // appeared on this screen.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("rateDialog");
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    private String title(AlertDialog d) {
        // The title view of the support AlertDialog is found by its appcompat id.
        return ((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void promptAtThirdAndEighthCallAfterTheFourActions() {
        // the four tracked actions: my profile, a user's groups, an event detail, a group detail
        open(ActivityProfile.class, new Intent().putExtra("uid", "1"));
        open(ActivityProfileGroups.class, new Intent().putExtra("uid", "1").putExtra("title", "ana"));
        EventFull ev = new EventFull();
        ev.id = "101";
        open(ActivityEventDetail.class, new Intent().putExtra("event", ev));
        open(ActivityGroupDetail.class, new Intent().putExtra("gid", "42"));
        assertTrue(Host.idleUntil(() -> prefs.getBoolean("action_profile", false) && prefs.getBoolean("action_groups", false)
                && prefs.getBoolean("action_eventdetail", false) && prefs.getBoolean("action_groupdetail", false), 15000));

        // Calls 1 and 2 show nothing. Call 3 shows the dialog with the rating title.
        assertNull(rateDialog(openMyProfile(1)));
        assertNull(rateDialog(openMyProfile(2)));
        ActivityProfile third = openMyProfile(3);
        AlertDialog vote = rateDialog(third);
        assertNotNull(vote);
        assertEquals(app.getString(R.string.rating_alert_title), title(vote));
        // The negative button opens the store: an ACTION_VIEW intent on this package's market
        // details. After it, canVote is false.
        vote.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(third).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.tortalor.geokeda", store.getDataString());
        assertFalse(prefs.getBoolean("canVote", true));

        // Calls 4 through 7 show no dialog. The loop passes each expected count to the wait in
        // openMyProfile.
        for (int call = 4; call < 8; call++)
            assertNull(rateDialog(openMyProfile(call)));
        ActivityProfile eighth = openMyProfile(8);
        AlertDialog share = rateDialog(eighth);
        assertEquals(app.getString(R.string.rating_alert_title_share), title(share));
        // The share dialog's positive button starts the main screen with initFragment 8.
        // SessionTest shows that value opens FragmentSocialNetworks.
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(eighth).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertEquals(8, main.getIntExtra("initFragment", 0));
    }
}
