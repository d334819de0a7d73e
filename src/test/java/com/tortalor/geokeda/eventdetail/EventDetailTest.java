/*
 * Drives the detail screen of event 102 through Robolectric. Each test resets Host, logs in a
 * granada user, opens the event and waits until its loading spinner is gone before touching the
 * screen. The first test checks the text, the recommended row, the map marker and following. The
 * other two open the more-options menu and pick a dialog row: one checks the calendar insert
 * intent that row starts, the other confirms unpublishing and checks the stored event. Results are
 * read back from the screen, from started intents and from store().
 */
package com.tortalor.geokeda.eventdetail;

import static com.tortalor.geokeda.eventdetail.EventDetailSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.events.FragmentEventDetail;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import host.Host;
import it.sephiroth.android.library.widget.HListView;

/** The event screen with its recommended events, follow, calendar and unpublish. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

    /**
     * Runs before every test, ahead of the login each test does, so every test starts from the
     * same host state.
     */
    @Before
    public void setUp() {
        Host.start();
    }

    /** Whether the detail has arrived (the row stops showing its loading spinner). */
    private static boolean detailLoaded(final Activity a) {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is looked up again on each call because it may not exist yet when the
                // wait starts; a missing view counts as not loaded, and only GONE counts as
                // loaded, not INVISIBLE.
                View v = a.findViewById(R.id.progressBarContentLoading);
                return v != null && v.getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void detailShowsEventAndRecommendedAndFollows() {
        login("granada", "luis@example.org", "luis12345");
        final Activity a = openEvent("102", 0);
        assertTrue(detailLoaded(a));
        assertTrue(Host.visibleTexts(a).contains("Ruta en bici a Sierra Nevada"));
        assertEquals("Cenes de la Vega", ((TextView) a.findViewById(R.id.eventPlace)).getText().toString());

        // eventos recomendados: los proximos del mismo autor o categoria, en la fila bajo el detalle
        final ListView list = (ListView) a.findViewById(R.id.list);
        // Waits until the detail list has 3 rows; index 2 is the row scrolled to below, whose
        // horizontal list holds the recommended events.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        }));
        // Idling the main looper lets the work queued by setSelection run before the HListView and
        // its adapter are read.
        list.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        HListView h = (HListView) a.findViewById(R.id.hListView);
        // The first recommended item is "Novedades de la comunidad", an event other than 102
        // itself.
        assertEquals("Novedades de la comunidad", ((com.tortalor.geokeda.content.model.Event) h.getAdapter().getItem(0)).title);

        // el mapa bajo el panel, con el evento marcado
        GoogleMap map = null;
        // Only a FragmentEventDetail among the activity's fragments is used for the map; if
        // several match, the last one's map wins.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f instanceof FragmentEventDetail)
                map = mapOf(f);
        // Exactly one marker, titled like the event, shows that the map marks only the opened
        // event.
        assertEquals(1, map.getMarkers().size());
        assertEquals("Ruta en bici a Sierra Nevada", map.getMarkers().get(0).getTitle());

        // Following is checked in the store first: "3" is the user id that luis's login has there,
        // and the button's selected state is checked only after the store shows it.
        a.findViewById(R.id.eventFollow).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store().events.get("102").followers.contains("3");
            }
        }));
        assertTrue(a.findViewById(R.id.eventFollow).isSelected());
    }

    /**
     * Returns the GoogleMap of the first child fragment of f, which must be a SupportMapFragment.
     * getMapAsync hands the map to a callback, so a one-element array carries it out of the
     * anonymous class, and idling the main looper lets the callback run before the array is read;
     * if it has not run, null is returned.
     */
    static GoogleMap mapOf(Fragment f) {
        final GoogleMap[] gm = new GoogleMap[1];
        ((SupportMapFragment) f.getChildFragmentManager().getFragments().get(0)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                gm[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return gm[0];
    }

    @Test
    public void addToCalendarHandsAnInsertIntent() {
        login("granada", "luis@example.org", "luis12345");
        Activity a = openEvent("102", 0);
        assertTrue(detailLoaded(a));
        // Row 0 of the options dialog adds the event to the calendar; the intent it starts is read
        // from the shadow rather than launched.
        shadowOf(a).clickMenuItem(R.id.moreOptions);
        tapDialogRow(0);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, sent.getAction());
        assertEquals("Ruta en bici a Sierra Nevada", sent.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void authorUnpublishes() {
        // The moderator account unpublishes here: row 1 of the options dialog asks for
        // confirmation, which positive() accepts.
        login("granada", "moderador@example.org", "mod12345");
        Activity a = openEvent("102", 0);
        assertTrue(detailLoaded(a));
        shadowOf(a).clickMenuItem(R.id.moreOptions);
        tapDialogRow(1);
        positive();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A published value of -1 marks the unpublished event, and the same wait also
                // covers the alert dialog with the unpublished text.
                return store().events.get("102").published == -1 && dialogShows(str(R.string.unpublished_alert));
            }
        }));
    }
}
