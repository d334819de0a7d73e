/*
 * Robolectric tests of photo moderation. setUp puts two photos by user id 3 on event 101 straight
 * into the backend Store, each with a report from user id 1, and then a moderator works the
 * reported list from the main menu. Marking one photo as moderated keeps both photos but drops
 * that photo's report. Deleting the other photo after the confirm dialog removes both the photo
 * and its report. A user without the permission has no moderation entry.
 */
package com.tortalor.geokeda.admin;

import static com.tortalor.geokeda.community.MainMenuTestSupport.login;
import static com.tortalor.geokeda.community.MainMenuTestSupport.tapMenu;
import static com.tortalor.geokeda.community.MainMenuTestSupport.waitFor;
import static com.tortalor.geokeda.community.MainMenuTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import backend.Store;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ModerationTest {

    /**
     * st is the live Store of the running backend, so changes the app makes through its requests
     * show up here without any further fetch.
     */
    private Store st;
    private Store.Photo first, second;

    /** luis sube dos fotos al evento 101 y ana las denuncia. */
    @Before
    public void setUp() {
        Host.start();
        st = Host.backend().store();
        first = reportedPhoto();
        second = reportedPhoto();
    }

    private Store.Photo reportedPhoto() {
        // The Store only needs a short byte payload and a MIME type for the photo; the test never
        // displays it.
        Store.Photo p = st.addPhoto(st.user("3"), "granada", new byte[] {(byte) 0x89, 0x50, 0x4e, 0x47}, "image/png", "101", null, null);
        Store.Report rep = new Store.Report();
        rep.photoId = p.id;
        rep.userId = "1";
        rep.cause = "inappropiate";
        rep.explanation = "No tiene que ver con el evento";
        rep.time = Store.now();
        // Adding the report directly to st.reports is what puts the photo in the moderation list,
        // without going through the app's own report flow.
        st.reports.add(rep);
        return p;
    }

    private static ListView waitForRows(ActivityMain main, final int rows) {
        final ListView list = (ListView) main.findViewById(R.id.glistList);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three checks are needed: the adapter count changes before the ListView lays
                // out its children, and the getChildAt calls below need rows that are already laid
                // out.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows;
            }
        }));
        return list;
    }

    /**
     * Returns true if any remaining report still points at the photo.
     */
    private static boolean reported(Store st, Store.Photo p) {
        for (Store.Report r : st.reports)
            if (r.photoId.equals(p.id))
                return true;
        return false;
    }

    @Test
    public void moderatorMarksOnePhotoAsModeratedAndRemovesTheOther() {
        ActivityMain main = login("moderador", "mod12345");
        assertTrue(tapMenu(main, R.string.menu_moderate));
        ListView list = waitForRows(main, 2);

        // marcar como moderada: la foto se queda y deja de estar denunciada
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Item 1 of the options dialog marks the photo as moderated; item 0, used below, deletes
        // it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(waitForToast(R.string.moderate_photo_done));
        list = waitForRows(main, 1);
        assertTrue(st.photos.containsKey(first.id) && st.photos.containsKey(second.id));
        assertEquals(1, st.reports.size());
        // The list order decides which photo was handled first, so the photo still to be handled
        // is found by its remaining report.
        final Store.Photo left = reported(st, first) ? first : second;

        // eliminar, tras confirmarlo: la foto desaparece
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Idling the main looper lets the confirmation DialogFragment attach before it is looked
        // up by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        ((android.support.v7.app.AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion reaches the Store through a backend request, so the Store is polled until
        // the photo is gone.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !st.photos.containsKey(left.id);
            }
        }));
        // Deleting the photo also dropped its report, which leaves both the list and st.reports
        // empty.
        waitForRows(main, 0);
        assertTrue(st.reports.isEmpty());
    }

    @Test
    public void nonModeratorHasNoEntry() {
        ActivityMain main = login("ana", "ana12345");
        // tapMenu returns false when no drawer row carries the moderation string, and that is how
        // the missing entry is detected.
        assertFalse(tapMenu(main, R.string.menu_moderate));
    }
}
