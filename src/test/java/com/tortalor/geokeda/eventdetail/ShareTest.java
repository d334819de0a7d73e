/*
 * Opens event 102 as luis before every test and waits for its detail. Each test then taps the
 * share button and a row of the share dialog: row 0 is WhatsApp, 1 Facebook, 2 Twitter and 3
 * e-mail. Started intents are read from the activity's shadow. The Facebook row is driven through
 * FacebookStandIn, which tearDown clears after each test.
 */
package com.tortalor.geokeda.eventdetail;

import static com.tortalor.geokeda.eventdetail.EventDetailSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.facebook.FacebookStandIn;
import com.tortalor.geokeda.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import host.Host;

/** Sharing an event to WhatsApp, Facebook, Twitter and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The detail activity opened in setUp, used by share() and by the tests.
     */
    private Activity a;

    @Before
    public void setUp() {
        Host.start();
        login("granada", "luis@example.org", "luis12345");
        a = openEvent("102", 0);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.progressBarContentLoading) != null
                        && a.findViewById(R.id.progressBarContentLoading).getVisibility() == View.GONE;
            }
        }));
    }

    @After
    public void tearDown() {
        // facebookPostsAfterLogin sets an identity and a dialog result on FacebookStandIn through
        // static calls, so it is cleared after every test.
        FacebookStandIn.clear();
    }

    private void share(int row) {
        a.findViewById(R.id.eventButtonShare).performClick();
        tapDialogRow(row);
    }

    @Test
    public void whatsAppTwitterAndEmailHandIntents() {
        share(0);
        // With no com.whatsapp package installed, row 0 shows a toast instead of starting an
        // activity.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());

        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        // Installing a PackageInfo named com.whatsapp on the shadow package manager makes the same
        // row start an intent aimed at that package; its text begins with the title and carries
        // the link with eid=102.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wa);
        share(0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.whatsapp", i.getPackage());
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ruta en bici a Sierra Nevada"));
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains("eid=102"));

        // Row 2 starts a plain ACTION_SEND with the title in its text.
        share(2);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains("Ruta en bici a Sierra Nevada"));

        share(3);
        i = shadowOf(a).getNextStartedActivity();
        // Row 3 wraps an ACTION_SENDTO mail intent in a chooser, so the mail intent is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent mail = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Ruta en bici a Sierra Nevada"));
    }

    @Test
    public void facebookPostsAfterLogin() {
        FacebookStandIn.setIdentity("fb-3", "fb-token", "luis@example.org", "Luis", "Martín", "male");
        Bundle posted = new Bundle();
        posted.putString("post_id", "fb-post-1");
        // The result bundle carries a post_id, and sharing must end with the request-sent toast.
        FacebookStandIn.setDialogResult(posted);
        share(1);
        assertTrue(toast(str(R.string.dialog_request_sent)));
    }
}
