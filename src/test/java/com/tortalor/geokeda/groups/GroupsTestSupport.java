/*
 * Shared helpers for the groups and photos tests. A user is logged in by writing the user and
 * province straight into the Domain singleton rather than going through the login screen. Every
 * wait runs the main looper through Host.idleUntil with a 15000 limit, so loads and UI callbacks
 * progress while the test waits. The dialog and popup helpers reach windows that Robolectric
 * offers no direct handle to, reading framework state by reflection where needed. jpeg() supplies
 * real image bytes for uploads and for photos added to the store.
 */
package com.tortalor.geokeda.groups;

import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.UserPersistence;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;
import host.Host;

/** What the groups and photos tests share: a seed user logged in as the login screen leaves it, waits and taps. */
public final class GroupsTestSupport {

    private GroupsTestSupport() {
    }

    /** A seed user of the backend stand-in (seed/users.txt, token "tok-" + name) in granada. */
    public static void loginAs(String id, String username) {
        // No login request is made: the province is set first, then a UserPersistence, in the
        // app's Domain singleton, so activities built afterwards run as this user.
        Application app = RuntimeEnvironment.getApplication();
        Domain.Singleton.setProvince(app, "granada");
        Domain.Singleton.setUser(app, new UserPersistence(id, username, "tok-" + username, ""));
    }

    public static Store store() {
        return Host.backend().store();
    }

    public static boolean waitFor(Callable<Boolean> condition) {
        // This returns false on timeout instead of throwing, which is why callers wrap it in
        // assertTrue.
        return Host.idleUntil(condition, 15000);
    }

    /** Waits until the latest toast shows that string resource. */
    public static boolean waitForToast(int resString) {
        final String text = RuntimeEnvironment.getApplication().getString(resString);
        // Only the latest toast is compared, so a later toast with different text hides a matching
        // one; a matching toast left from an earlier step passes at once.
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the positive button of the app's AlertDialogFragment shown with that tag. */
    public static void confirmDialog(FragmentActivity activity, String tag) {
        // A DialogFragment is added by a transaction that commits on the looper, so
        // findFragmentByTag stays null until the wait lets it run.
        assertTrueWait(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the row with that text in the popup menu on screen (the windows the app added). */
    @SuppressWarnings("unchecked")
    public static void tapPopupItem(String text) throws Exception {
        // The condition is never true, so the looper runs for the full 200 and the popup window
        // gets attached before the roots are read.
        Host.idleUntil(() -> false, 200);
        // Popup menus sit in their own windows outside any activity's view tree, so the root views
        // of all windows are read from the private mViews list of WindowManagerGlobal.
        Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
        Object global = wmg.getMethod("getInstance").invoke(null);
        Field views = wmg.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        // Roots are scanned from the end of the list, the most recently added window first, so the
        // popup is searched before the activity behind it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View row = Host.findByText(roots.get(i), text);
            if (row == null)
                continue;
            // This climbs from the text to the view sitting directly inside an AdapterView and
            // clicks it through performItemClick with its real position and id, as a tap on the
            // row would; a root holding the text outside any AdapterView is skipped.
            for (View c = row; c.getParent() instanceof View; c = (View) c.getParent()) {
                if (c.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) c.getParent();
                    int pos = list.getPositionForView(c);
                    list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                    return;
                }
            }
        }
        throw new AssertionError("no popup row " + text);
    }

    /** A small real JPEG in the app's cache, as the gallery would hand it over. */
    public static File jpeg() throws Exception {
        // The 40 by 30 size is what the zoom test later checks for as a width of 40; JPEG quality
        // 90 makes this a real compressed file.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        // nanoTime in the name keeps every call's file separate, so earlier picks are never
        // overwritten.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + System.nanoTime() + ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    private static void assertTrueWait(Callable<Boolean> c) {
        // This turns a timed-out wait into a failure on the spot instead of returning false.
        if (!waitFor(c))
            throw new AssertionError("timed out");
    }
}
