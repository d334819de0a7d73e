/*
 * Drives the profile screens end to end under Robolectric against the backend that Host starts in
 * process. Every test begins with a fresh Host and seed user id 1 logged in through loginAs, so
 * the backend store and Domain.Singleton agree on who is signed in. The tests reach
 * ActivityProfile the way a user does, from the drawer header or from a ClickableUser name. They
 * follow the started activity, wait for its data request to answer, and then read the visible
 * texts and the options menu. The edit test fills ActivityEditProfile, returns a gallery result,
 * saves, and checks the store's user record directly.
 */
package com.tortalor.geokeda.profiles;

import static com.tortalor.geokeda.profiles.ProfilesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityEditProfile;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.activities.ActivityProfile;
import com.tortalor.geokeda.app.view.ClickableUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import backend.Store;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        // Host.start comes first: loginAs replaces Domain.Singleton, and the tests later read
        // Host.backend(), so both must refer to the same fresh run.
        Host.start();
        loginAs("1", "ana");
    }

    /**
     * Wraps a user id under the key uid, the extra the profile screen reads to choose whose
     * profile to load.
     */
    private static Bundle uid(String id) {
        Bundle b = new Bundle();
        b.putString("uid", id);
        return b;
    }

    @Test
    public void ownProfileFromMenuHeaderOffersEdit() {
        ActivityMain main = start(ActivityMain.class, null);
        ListView drawer = (ListView) main.findViewById(R.id.mainDrawerList);
        // Position 0 of the drawer adapter is the header row. performItemClick with a freshly
        // built row view acts as a tap on it.
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        // The header tap starts a new activity, and followStartedActivity waits up to 5000 ms for
        // it to become available as a running Activity.
        final Activity profile = Host.followStartedActivity(5000);
        assertTrue(profile instanceof ActivityProfile);
        // waitForText lays the screen out and advances the clock until the name shows. Without it,
        // the following checks would read the layout before the profile request has filled it in.
        assertTrue(waitForText(profile, "ana"));
        assertTrue(Host.visibleTexts(profile).contains("29 años"));
        assertTrue(Host.visibleTexts(profile).contains("Mujer"));
        // On the user's own profile, the edit item is visible and the overflow is hidden. The
        // other-user test checks the opposite visibility of the overflow item.
        Menu menu = shadowOf(profile).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menuprofileEdit).isVisible());
        assertFalse(menu.findItem(R.id.menuprofileOverflow).isVisible());
    }

    @Test
    public void otherProfileFromNameShowsDataAndMedalDescription() {
        ActivityMain main = start(ActivityMain.class, null);
        ClickableUser name = new ClickableUser(main);
        // ClickableUser is built on the main activity as its context. A click on it starts
        // ActivityProfile for id 3, as the next line's followStartedActivity shows.
        name.setUser("3", "luis");
        name.performClick();
        Activity profile = Host.followStartedActivity(5000);
        assertTrue(profile instanceof ActivityProfile);
        assertTrue(waitForText(profile, "luis"));
        assertTrue(Host.visibleTexts(profile).contains("34 años"));
        assertTrue(Host.visibleTexts(profile).contains("Hombre"));
        assertTrue(Host.visibleTexts(profile).contains("Sevilla"));
        assertTrue(Host.visibleTexts(profile).contains("Fútbol"));
        assertTrue(shadowOf(profile).getOptionsMenu().findItem(R.id.menuprofileOverflow).isVisible());

        // Medalla "mejor foto", la cuarta del grid
        GridView medals = (GridView) profile.findViewById(R.id.profileMedalsGrid);
        // This user has four medals. Index 3 is the fourth, and tapping it opens a dialog with its
        // description.
        assertEquals(4, medals.getAdapter().getCount());
        medals.performItemClick(medals.getAdapter().getView(3, null, medals), 3, 0);
        // Idling the main looper runs the work the click posted, so the dialog exists before
        // getLatestDialog reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Only the prefix is compared, because the message continues inside the parentheses with
        // text this test does not pin down.
        assertTrue(message.getText().toString().startsWith("Mejor foto del mes ("));
    }

    @Test
    public void profileWithoutUserClosesWithError() {
        // With no user id, the screen closes at once. setup has already run onCreate, so
        // isFinishing is true by the time start returns.
        Activity profile = start(ActivityProfile.class, uid(""));
        assertTrue(profile.isFinishing());
        // waitForToast polls the latest toast until it matches the text of error_generic.
        assertTrue(waitForToast(R.string.error_generic));
    }

    @Test
    public void editProfileAndAvatar() throws Exception {
        // No extras are given, so the edit screen works on the logged-in user. That is record 1,
        // which is checked in the store at the end.
        final ActivityEditProfile edit = start(ActivityEditProfile.class, null);
        ((TextView) edit.findViewById(R.id.editprofileAge)).setText("30");
        ((TextView) edit.findViewById(R.id.editprofileLocation)).setText("Motril");
        ((TextView) edit.findViewById(R.id.editprofileSports)).setText("Natación");
        ((RadioGroup) edit.findViewById(R.id.editprofileGenderRG)).check(R.id.editprofileFemaleRB);

        // Avatar desde la galeria, recortado
        click(edit, R.id.editprofileAvatarRL);
        // Tapping the avatar area opens a choice dialog. Its positive button takes the gallery
        // path, which starts an ACTION_GET_CONTENT request for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 300 by 200 JPEG is written to the app cache, so the screen has a file it can
        // decode. The returned Uri points at that file.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // receiveResult answers the same request intent with RESULT_OK and the file Uri, which is
        // how the gallery reply reaches the screen.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView preview = (ImageView) edit.findViewById(R.id.editprofileAvatarIV);
        // A BitmapDrawable in the preview shows that the picked file was decoded and set.
        assertTrue(preview.getDrawable() instanceof BitmapDrawable);

        // Saving leads to a support-library AlertDialog. The poll waits until that dialog is both
        // present and showing before its button is pressed.
        chooseMenu(edit, R.id.menusaveSave);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        }));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the confirm lets the finish run. The screen then reports result code 110 to
        // its caller.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        assertEquals(110, shadowOf(edit).getResultCode());

        // The store is read directly to prove the save reached the backend. The checked radio
        // button is stored as Femenino, and the avatar field is no longer empty.
        Store.User ana = Host.backend().store().user("1");
        assertEquals("30", ana.edad);
        assertEquals("Motril", ana.localidad);
        assertEquals("Natación", ana.deportes);
        assertEquals("Femenino", ana.sexo);
        assertFalse(ana.avatar.isEmpty());
    }
}
