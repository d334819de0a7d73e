/*
 * Checks the screens that list a user's events and groups, viewed as luis (uid 3), with the user
 * to show and the title passed as extras. One test seeds twelve past events straight into the
 * backend store and scrolls until more than the first page loads. Another passes no user at all
 * and expects the screen to finish with a generic error.
 */
package com.tortalor.geokeda.profiles;

import static com.tortalor.geokeda.profiles.ProfilesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityProfileEvents;
import com.tortalor.geokeda.app.activities.ActivityProfileGroups;
import com.tortalor.geokeda.content.model.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.Store;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ProfileEventsGroupsTest {

    @Before
    public void setUp() {
        Host.start();
        loginAs("3", "luis");
    }

    /**
     * Builds the uid and title extras both screens read; nulls are passed as they are for the
     * error case.
     */
    private static Bundle of(String uid, String title) {
        Bundle b = new Bundle();
        b.putString("uid", uid);
        b.putString("title", title);
        return b;
    }

    @Test
    public void eventsOfUserUpcomingAndPast() {
        Activity a = start(ActivityProfileEvents.class, of("1", "ana"));
        assertTrue(waitForText(a, "Carrera por el Genil"));
        // Both headings must show, since ana has upcoming events and past ones.
        assertTrue(Host.visibleTexts(a).contains("Asistirá"));
        assertTrue(Host.visibleTexts(a).contains("Ha asistido"));
        assertTrue(Host.visibleTexts(a).contains("Senderismo por Los Cahorros"));

        ListView list = (ListView) a.findViewById(R.id.glistList);
        // Position 1 holds the first event; the click passes position 1 with id 0, and the detail
        // screen must open.
        Event first = (Event) list.getAdapter().getItem(1);
        assertEquals("Carrera por el Genil", first.title);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertTrue(Host.followStartedActivity(5000) instanceof ActivityEventDetail);
    }

    @Test
    public void pastEventsPageByTen() {
        Store st = Host.backend().store();
        for (int i = 1; i <= 12; i++) {
            Store.Event e = new Store.Event();
            e.id = st.newId();
            e.prov = "granada";
            e.authorId = "3";
            e.catId = "7";
            e.title = "Quedada " + i;
            // Each event starts i * 86400 units before Store.now(), so Quedada 1 is the most
            // recent and Quedada 12 the oldest.
            e.start = Store.now() - i * 86400L;
            e.created = e.start;
            st.events.put(e.id, e);
        }
        final Activity a = start(ActivityProfileEvents.class, of("3", "luis"));
        assertTrue(waitForText(a, "Quedada 1"));
        final ListView list = (ListView) a.findViewById(R.id.glistList);
        // The first page size is recorded; each poll lays out and scrolls 2000 pixels, repeating
        // until the adapter grows past it.
        final int firstPage = list.getAdapter().getCount();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // el usuario baja hasta el final de la lista
                layout(a);
                list.scrollListBy(2000);
                return list.getAdapter().getCount() > firstPage;
            }
        }));
    }

    @Test
    public void eventsWithoutUserShowError() {
        Activity a = start(ActivityProfileEvents.class, of(null, null));
        // With no uid the screen finishes right away and shows the generic error toast.
        assertTrue(a.isFinishing());
        assertTrue(waitForToast(R.string.error_generic));
    }

    @Test
    public void groupsOfUser() {
        Activity a = start(ActivityProfileGroups.class, of("1", "ana"));
        // Both of ana's groups, Senderismo and Running, must be listed.
        assertTrue(waitForText(a, "Senderismo"));
        assertTrue(Host.visibleTexts(a).contains("Running"));
    }
}
