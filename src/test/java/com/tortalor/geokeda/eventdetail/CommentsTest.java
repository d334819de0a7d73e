/*
 * These tests cover the comments tab of the event screen. openComments opens the event at tab
 * index 1, takes the FragmentComments view and waits until its list adapter holds at least the
 * expected number of rows. The tests then page, write, attach a location and edit or delete,
 * driving the same widgets a user would. After each action they check both the list and the
 * backend store.
 */
package com.tortalor.geokeda.eventdetail;

import static com.tortalor.geokeda.eventdetail.EventDetailSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityMapsForPoints;
import com.tortalor.geokeda.app.activities.ActivityWriteComment;
import com.tortalor.geokeda.app.fragments.events.FragmentComments;
import com.tortalor.geokeda.content.model.EventComment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.Store;
import host.Host;

/** The comments tab of an event. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Before
    public void setUp() {
        // No login happens here, because each test logs in the user whose rights it exercises.
        Host.start();
    }

    /** The comments tab of the event, once its first page has arrived. */
    private static View openComments(String id, final int expected) {
        // Index 1 opens the comments tab. The loop keeps the last FragmentComments it finds, and
        // if there is none, f stays null and the next line throws.
        FragmentActivity a = (FragmentActivity) openEvent(id, 1);
        FragmentComments f = null;
        for (Fragment x : a.getSupportFragmentManager().getFragments())
            if (x instanceof FragmentComments)
                f = (FragmentComments) x;
        final View v = f.getView();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check uses >= because more rows may already have arrived by the time the
                // condition runs.
                return list(v).getAdapter() != null && list(v).getAdapter().getCount() >= expected;
            }
        }));
        return v;
    }

    private static ListView list(View v) {
        return (ListView) v.findViewById(R.id.glistList);
    }

    private static EventComment comment(View v, int pos) {
        return (EventComment) list(v).getItemAtPosition(pos);
    }

    private static void send(View v, String text) {
        ((EditText) v.findViewById(R.id.wwriteEt)).setText(text);
        v.findViewById(R.id.wwriteSend).performClick();
    }

    /**
     * This counts every stored comment of the event, seeded ones included, so the result follows
     * what the backend holds rather than what the list shows.
     */
    private static int commentsOf(String eid) {
        int n = 0;
        for (Store.Comment c : store().comments.values())
            if (c.eventId.equals(eid))
                n++;
        return n;
    }

    @Test
    public void readsPagesAndWrites() {
        // Twelve comments are added to event 101, created 30 to 41 seconds ago, so "Comentario 0"
        // is the newest. Together with event 101's two existing comments, that makes 14.
        for (int i = 0; i < 12; i++) {
            Store.Comment c = new Store.Comment();
            // newId() supplies the store key, which is also the comment's id.
            c.id = store().newId();
            c.eventId = "101";
            c.userId = "4";
            c.text = "Comentario " + i;
            c.created = Store.now() - 30 - i;
            store().comments.put(c.id, c);
        }
        login("granada", "luis@example.org", "luis12345");
        final View v = openComments("101", 10);
        // The list is newest first, so row 0 is the comment created 30 seconds ago.
        assertEquals("Comentario 0", comment(v, 0).comment);

        // al llegar al final se pide la pagina siguiente
        for (int i = 0; i < 12; i++)
            list(v).scrollListBy(200);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(v).getAdapter().getCount() >= 14;
            }
        }));

        send(v, "Llevo agua para todos");
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A sent comment appears at the top of the list once the reply arrives.
                return "Llevo agua para todos".equals(comment(v, 0).comment);
            }
        }));
        // 15 is the 14 earlier comments plus the one just sent.
        assertEquals(15, commentsOf("101"));

        // sin texto no se envia nada
        send(v, "");
        // Draining the main looper lets any send run before the count, so an unchanged 15 shows
        // that empty text sent nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, commentsOf("101"));
    }

    @Test
    public void authorAddsLocationAndItOpensOnAMap() {
        Context app = RuntimeEnvironment.getApplication();
        // This fakes a last known GPS fix at 37.17, -3.59 so the location option has coordinates
        // to attach.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.17);
        here.setLongitude(-3.59);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        login("granada", "ana@example.org", "ana12345");
        final View v = openComments("101", 2);

        View location = v.findViewById(R.id.wwriteAddLocation);
        assertEquals(View.VISIBLE, location.getVisibility());
        // The location option is turned on before sending, so the sent comment carries
        // coordinates.
        location.performClick();
        send(v, "Estoy en la salida");
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Estoy en la salida".equals(comment(v, 0).comment);
            }
        }));
        for (Store.Comment c : store().comments.values())
            if (c.text.equals("Estoy en la salida")) {
                // The store keeps the coordinates as strings, so the check is a prefix match on
                // the faked fix.
                assertTrue(c.lat.startsWith("37.17"));
                assertTrue(c.lng.startsWith("-3.59"));
            }

        // el mapa del comentario
        // la fila del comentario, tal como la pinta el adaptador de la lista
        View row = list(v).getAdapter().getView(0, null, list(v));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rowCommentMapIV).getVisibility());
        row.findViewById(R.id.rowCommentMapIV).performClick();
        // The test waits up to 5000 ms for the activity that the map icon starts.
        FragmentActivity map = (FragmentActivity) Host.followStartedActivity(5000);
        assertTrue(map instanceof ActivityMapsForPoints);
        Fragment f = map.getSupportFragmentManager().findFragmentById(R.id.parentFragment);
        // The array lets the callback hand out the map, and the idle call that follows runs that
        // callback before the markers are checked.
        final GoogleMap[] gm = new GoogleMap[1];
        ((SupportMapFragment) f.getChildFragmentManager().getFragments().get(0)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                gm[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, gm[0].getMarkers().size());
        // The single marker takes the comment's text as its title.
        assertEquals("Estoy en la salida", gm[0].getMarkers().get(0).getTitle());
    }

    @Test
    public void editsAndDeletesOwnComment() {
        login("granada", "luis@example.org", "luis12345");
        View v = openComments("101", 2);
        // Row 1 is the seeded comment "201", which luis is expected to own.
        EventComment own = comment(v, 1);
        assertEquals("201", own.id);

        // editar: la pantalla que abre la opcion Editar de la fila
        final Activity w = start(ActivityWriteComment.class, intent(ActivityWriteComment.class)
                .putExtra("comment", own).putExtra("mode", 1).putExtra("iAmCreator", false));
        ((EditText) w.findViewById(R.id.writeEdit)).setText("¿Se puede ir con perro pequeño?");
        // The edit menu item sends the change. Once the screen finishes, the store text must be
        // updated and the result must be RESULT_OK.
        shadowOf(w).clickMenuItem(R.id.menuEdit);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return w.isFinishing();
            }
        }));
        assertEquals("¿Se puede ir con perro pequeño?", store().comments.get("201").text);
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());

        // borrar: opciones de la fila, Borrar, aceptar
        list(v).getChildAt(1).findViewById(R.id.rowcommentOptions).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        int remove = -1;
        // The popup's adapter items are menu items, so this finds the row whose id is menuRemove.
        // remove stays -1 if none is found.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.menuRemove)
                remove = i;
        items.performItemClick(null, remove, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button confirms the deletion, and the check that follows expects the
        // "comment removed" toast and the store entry gone.
        positive();
        assertTrue(toast(str(R.string.comment_removed)));
        assertTrue(!store().comments.containsKey("201"));
    }
}
