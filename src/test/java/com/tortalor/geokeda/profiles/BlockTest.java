/*
 * Checks blocking and unblocking another user from the profile overflow menu. It runs as ana (uid
 * 1) on luis (uid 3), reading the toast shown and the blocked set that the backend store keeps for
 * uid 1. Some tests open two profile screens at different moments. The stale one then offers an
 * option the backend has already handled, and the test checks the toast shown for that case.
 */
package com.tortalor.geokeda.profiles;

import static com.tortalor.geokeda.profiles.ProfilesTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class BlockTest {

    @Before
    public void setUp() {
        Host.start();
        // Every test acts as uid 1, whose blocked set is inspected.
        loginAs("1", "ana");
    }

    private static Activity profileOfLuis() {
        Bundle b = new Bundle();
        b.putString("uid", "3");
        Activity a = start(ActivityProfile.class, b);
        // Waiting for the name confirms the profile has loaded, so the overflow menu reflects its
        // block state.
        assertTrue(waitForText(a, "luis"));
        return a;
    }

    /** Opens the profile's options and picks the one it offers (Bloquear / Desbloquear). */
    private static void chooseOption(Activity profile, String expected) {
        chooseMenu(profile, R.id.menuprofileOverflow);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The first item's label shows which state the profile loaded with, Bloquear when not
        // blocked and Desbloquear when blocked.
        assertTrue(dialog.getAdapter().getItem(0).equals(expected));
        dialog.clickOnItem(0);
    }

    @Test
    public void blockThenUnblock() {
        Activity profile = profileOfLuis();
        chooseOption(profile, "Bloquear");
        assertTrue(waitForToast(R.string.toast_blocked));
        assertTrue(Host.backend().store().user("1").blocked.contains("3"));

        chooseOption(profile, "Desbloquear");
        assertTrue(waitForToast(R.string.toast_unblocked));
        assertFalse(Host.backend().store().user("1").blocked.contains("3"));
    }

    @Test
    public void blockingTwiceSaysAlreadyBlocked() {
        Activity first = profileOfLuis();
        // Both screens open before any block, so the second still offers Bloquear and the backend
        // answers that luis is already blocked.
        Activity second = profileOfLuis();
        chooseOption(first, "Bloquear");
        assertTrue(waitForToast(R.string.toast_blocked));
        chooseOption(second, "Bloquear");
        assertTrue(waitForToast(R.string.toast_already_blocked));
    }

    @Test
    public void unblockingWhenNotBlockedSaysNoBlock() {
        Activity first = profileOfLuis();
        chooseOption(first, "Bloquear");
        assertTrue(waitForToast(R.string.toast_blocked));
        // This screen opens after the block and offers Desbloquear; once the first screen
        // unblocks, its unblock finds no block.
        Activity second = profileOfLuis();
        chooseOption(first, "Desbloquear");
        assertTrue(waitForToast(R.string.toast_unblocked));
        chooseOption(second, "Desbloquear");
        assertTrue(waitForToast(R.string.toast_no_blocked));
    }
}
