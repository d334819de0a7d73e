/*
 * These tests cover the RSVP flow on the event screen and the participants screen. Each test
 * starts the host and logs luis in, then opens an event and waits until its detail has loaded. It
 * then taps the assist control and picks a dialog row, and checks both the store and the visible
 * label or toast. The refusal cases edit the live store event between attempts, so each new
 * attempt runs under different conditions.
 */
package com.tortalor.geokeda.eventdetail;

import static com.tortalor.geokeda.eventdetail.EventDetailSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityEventParticipants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;
import host.Host;

/** RSVP from the event screen with the app's checks, and the list of participants. */
@RunWith(RobolectricTestRunner.class)
public class AssistTest {

    @Before
    public void setUp() {
        Host.start();
        login("granada", "luis@example.org", "luis12345");
    }

    /** The event screen once its detail has arrived. */
    private static Activity open(String id) {
        // Index 0 is passed as the screen's "index" extra. The wait treats the progress bar
        // becoming GONE as the detail having loaded, and the null check covers the moment before
        // the view exists.
        final Activity a = openEvent(id, 0);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.progressBarContentLoading) != null
                        && a.findViewById(R.id.progressBarContentLoading).getVisibility() == View.GONE;
            }
        }));
        return a;
    }

    @Test
    public void willAssistIsSentAndShown() {
        final Activity a = open("102");
        a.findViewById(R.id.eventLayoutAssist).performClick();
        // Row 0 is expected to be the will-assist choice: the check below looks for rsvp value 1
        // and the will-assist label.
        tapDialogRow(0);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The rsvp map is keyed by user id as a string, and "3" is the key the test
                // expects for the logged-in user.
                return Integer.valueOf(1).equals(store().events.get("102").rsvp.get("3"))
                        && str(R.string.event_assist_will_assist).equals(
                        ((TextView) a.findViewById(R.id.eventLayoutAssistTextView)).getText().toString());
            }
        }));
    }

    @Test
    public void rsvpRefusals() {
        // evento pasado: ni se abre el dialogo
        open("104").findViewById(R.id.eventLayoutAssist).performClick();
        assertTrue(toast(str(R.string.event_register_event_past)));

        // e is the store's own object, so each change is seen by the next request. Each step
        // undoes the previous refusal before setting up the next one: allow goes back to 1, and
        // the deadline is cleared before the cap is set.
        Store.Event e = store().events.get("102");
        e.rsvpAllow = 0;
        tryAssist("102", R.string.event_register_cannot);
        e.rsvpAllow = 1;
        e.rsvpDate = String.valueOf(Store.now() - 3600);
        tryAssist("102", R.string.event_register_date_expired);
        e.rsvpDate = "";
        e.rsvpMax = 2;
        tryAssist("102", R.string.event_register_max_assists);
        // After three refusals the user must still have no rsvp entry.
        assertFalse(e.rsvp.containsKey("3"));
    }

    private static void tryAssist(String id, int refusal) {
        // The screen is reopened on every attempt so that it loads the detail again with the
        // changed store values.
        open(id).findViewById(R.id.eventLayoutAssist).performClick();
        tapDialogRow(0);
        assertTrue(toast(str(refusal)));
    }

    @Test
    public void participantsAreListedWithTheirStatus() {
        // Adding user "4" with value 0 puts a may-assist participant next to a will-assist one, so
        // both status strings should appear.
        store().events.get("101").rsvp.put("4", 0);
        final Activity a = start(ActivityEventParticipants.class,
                intent(ActivityEventParticipants.class).putExtra("eid", "101"));
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> t = Host.visibleTexts(a);
                return t.contains("ana") && t.contains("luis") && t.contains("moderador");
            }
        }));
        List<String> t = Host.visibleTexts(a);
        assertTrue(t.contains(str(R.string.participante_willassist)));
        assertTrue(t.contains(str(R.string.participante_mayassist)));
        assertFalse(t.contains("marta"));
    }
}
