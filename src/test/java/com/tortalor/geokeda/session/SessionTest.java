/*
 * Covers login, registration, social sign-in, password recovery, logout and main-screen behavior.
 * Each test taps through the real screens and checks both the UI and the backend store that Host
 * exposes. Every test starts a fresh Host with province granada and clears the identities held by
 * FacebookStandIn and TwitterStandIn. Screens are followed through Host.followStartedActivity,
 * toasts are waited for by text, and dialog fragments are found by tag before their positive
 * button is pressed. Tests that begin logged in set the user directly on Domain.Singleton, and the
 * token chosen decides whether the backend accepts the session.
 */
package com.tortalor.geokeda.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookStandIn;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityLogin;
import com.tortalor.geokeda.app.activities.ActivityLoginTraditional;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.activities.ActivityProfile;
import com.tortalor.geokeda.app.activities.ActivityRecoverPass;
import com.tortalor.geokeda.app.activities.ActivityRegions;
import com.tortalor.geokeda.app.activities.ActivityRegister_I;
import com.tortalor.geokeda.app.activities.ActivityRegister_II;
import com.tortalor.geokeda.app.activities.ActivityRegister_Social;
import com.tortalor.geokeda.app.activities.ActivityTour;
import com.tortalor.geokeda.app.adapters.AdapterMenu;
import com.tortalor.geokeda.app.fragments.community.FragmentSocialNetworks;
import com.tortalor.geokeda.app.fragments.events.FragmentContainerMainEvents;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.UserPersistence;
import com.twitter.sdk.android.core.TwitterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Store;
import host.Host;

/** Jobs of the session area through the app's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        Domain.Singleton.setProvince(app, "granada");
        // Both classes hold a static identity, so clearing them keeps one test's identity out of
        // the next.
        FacebookStandIn.clear();
        TwitterStandIn.clear();
    }

    @Test
    public void loginWithUsernameAndPasswordOpensMain() {
        // traditionalLogin goes from ActivityLogin to the username and password screen and returns
        // that screen.
        Activity trad = traditionalLogin();
        type(trad, R.id.loginUsername, "ana");
        type(trad, R.id.loginPassword, "ana12345");
        trad.findViewById(R.id.loginLogin).performClick();

        // A correct login starts the main screen. The checks after it cover the saved user, the
        // backend token map and the granada configuration.
        assertTrue(Host.followStartedActivity(15000) instanceof ActivityMain);
        UserPersistence stored = new UserPersistence();
        stored.loadUser(app);
        assertEquals("ana", stored.username);
        // tokens maps a token to a user id, so the saved token must belong to user 1.
        assertEquals("1", Host.backend().store().tokens.get(stored.token));
        assertEquals("1", Domain.Singleton.getManagerConfigurations(app).getConfiguration(app, "granada").id);
        // The login screen finishes itself after starting the main screen.
        assertTrue(trad.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheAppMessage() {
        Activity trad = traditionalLogin();
        type(trad, R.id.loginUsername, "ana");
        type(trad, R.id.loginPassword, "otra1234");
        trad.findViewById(R.id.loginLogin).performClick();

        // A wrong password is reported with the app's own string, and no screen starts within 500
        // ms.
        assertTrue(waitToast(R.string.incorrect_password));
        assertNull(Host.followStartedActivity(500));
    }

    @Test
    public void appChecksRefuseBadInputBeforeAnyRequest() {
        // The user count is taken first, so the end of the test can show that no registration
        // reached the backend.
        int users = Host.backend().store().users.size();
        Activity trad = traditionalLogin();
        // An empty username fails the format check with a toast. The username with a space and an
        // accented letter is also refused, seen here only as no screen starting.
        type(trad, R.id.loginUsername, "");
        type(trad, R.id.loginPassword, "ana12345");
        trad.findViewById(R.id.loginLogin).performClick();
        assertTrue(waitToast(R.string.screenname_format_incorrect));
        type(trad, R.id.loginUsername, "ana pérez");
        trad.findViewById(R.id.loginLogin).performClick();
        assertNull(Host.followStartedActivity(500));

        trad.findViewById(R.id.loginRegister).performClick();
        Activity reg = Host.followStartedActivity(5000);
        // Each fillRegister call breaks one rule: a two-letter username, an email without a
        // domain, a three-character password, then a repeat that does not match. Each case gets
        // its own toast.
        fillRegister(reg, "ab", "nuevo@example.org", "secreto1", "secreto1");
        assertTrue(waitToast(R.string.screenname_format_incorrect));
        fillRegister(reg, "nuevo", "nuevo@", "secreto1", "secreto1");
        assertTrue(waitToast(R.string.mail_format_novalid));
        fillRegister(reg, "nuevo", "nuevo@example.org", "123", "123");
        assertTrue(waitToast(R.string.password_format_incorrect));
        fillRegister(reg, "nuevo", "nuevo@example.org", "secreto1", "secreto2");
        assertTrue(waitToast(R.string.password_not_same));

        // Step two is built directly with the step-one extras so its age check can be reached. A
        // non-numeric age is refused.
        Activity reg2 = Robolectric.buildActivity(ActivityRegister_II.class, new Intent(app, ActivityRegister_II.class)
                .putExtra("username", "nuevo").putExtra("email", "nuevo@example.org").putExtra("password", "secreto1")).setup().get();
        type(reg2, R.id.registeriiAgeEdit, "veinte");
        reg2.findViewById(R.id.registeriiRegister).performClick();
        assertTrue(waitToast(R.string.toast_register_invalid_age));

        trad.findViewById(R.id.loginForgotPass).performClick();
        Activity recover = Host.followStartedActivity(5000);
        type(recover, R.id.recoverpassEmail, "ana@");
        recover.findViewById(R.id.recoverpassSend).performClick();
        assertTrue(waitToast(R.string.mail_format_novalid));

        // A condition that never becomes true simply lets 300 ms pass, giving any stray request
        // time to land before the store is checked.
        Host.idleUntil(() -> false, 300);
        assertEquals(users, Host.backend().store().users.size());
        // recoveries stays empty, so the malformed recovery email sent nothing.
        assertTrue(Host.backend().store().recoveries.isEmpty());
    }

    @Test
    public void registerInTwoStepsThenTourThenMain() {
        Activity trad = traditionalLogin();
        trad.findViewById(R.id.loginRegister).performClick();
        Activity reg = Host.followStartedActivity(5000);
        assertTrue(reg instanceof ActivityRegister_I);
        fillRegister(reg, "irene", "irene@example.org", "secreto1", "secreto1");
        // The newAccountDialog confirms the step-one data, and its positive button leads on to
        // step two.
        positiveButton(reg, "newAccountDialog").performClick();

        Activity reg2 = Host.followStartedActivity(5000);
        assertTrue(reg2 instanceof ActivityRegister_II);
        type(reg2, R.id.registeriiAgeEdit, "33");
        ((CheckBox) reg2.findViewById(R.id.registeriiFemaleCheckBox)).setChecked(true);
        reg2.findViewById(R.id.registeriiRegister).performClick();

        // A successful registration opens the tour. The new user is then present both in the store
        // and in the local session.
        Activity tour = Host.followStartedActivity(15000);
        assertTrue(tour instanceof ActivityTour);
        Store.User u = Host.backend().store().byName("irene");
        assertEquals("Femenino", u.sexo);
        assertEquals("33", u.edad);
        assertEquals("irene", Domain.Singleton.getUser(app).username);

        // Leaving the tour goes on to the main screen.
        tour.findViewById(R.id.tourExit).performClick();
        assertTrue(Host.followStartedActivity(5000) instanceof ActivityMain);
    }

    @Test
    public void facebookNewUserSignsUpWithSocialRegister() {
        // This Facebook identity matches no existing user, so the app asks for a username on the
        // social register screen.
        FacebookStandIn.setIdentity("fb-900", "fbtoken", "jorge@example.org", "Jorge", "Pérez", "male");
        Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.loginFB).performClick();

        Activity social = Host.followStartedActivity(15000);
        assertTrue(social instanceof ActivityRegister_Social);
        // Only the username is typed; the user is stored with the Facebook id and the platform
        // facebook.
        type(social, R.id.registeriUsernameEdit, "jorgefb");
        social.findViewById(R.id.registeriiRegister).performClick();

        assertTrue(Host.followStartedActivity(15000) instanceof ActivityTour);
        Store.User u = Host.backend().store().byName("jorgefb");
        assertEquals("fb-900", u.socialId);
        assertEquals("facebook", u.platform);
    }

    @Test
    public void twitterWithKnownEmailJoinsThisProvince() {
        // The Twitter email matches existing user 1, so login asks about joining this province
        // through newCityDialog. Accepting links Twitter id 555 to that user.
        TwitterStandIn.setIdentity(555L, "twtoken", "ana@example.org", "Ana", "http://img.example/ana_normal.png");
        Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.loginTW).performClick();

        positiveButton(login, "newCityDialog").performClick();

        assertTrue(Host.followStartedActivity(15000) instanceof ActivityMain);
        assertEquals("555", Host.backend().store().user("1").socialId);
        assertEquals("ana", Domain.Singleton.getUser(app).username);
    }

    @Test
    public void recoverPasswordSendsTheMail() {
        Activity trad = traditionalLogin();
        trad.findViewById(R.id.loginForgotPass).performClick();
        Activity recover = Host.followStartedActivity(5000);
        assertTrue(recover instanceof ActivityRecoverPass);
        type(recover, R.id.recoverpassEmail, "ana@example.org");
        recover.findViewById(R.id.recoverpassSend).performClick();

        assertTrue(waitToast(R.string.recover_pass_sent));
        assertTrue(recover.isFinishing());
        // recoveries records the emails the backend received, with the first one at index 0.
        assertEquals("ana@example.org", Host.backend().store().recoveries.get(0));
    }

    @Test
    public void logoutFromTheMenuClearsTheSessionAndGoesToRegions() {
        loginAs("tok-ana");
        // A saved notification id plus a matching device record let the test see logout remove the
        // device from the backend.
        app.getSharedPreferences("App_Preferences", Context.MODE_PRIVATE).edit().putString("notification_id", "dev-ana").commit();
        Store.Device d = new Store.Device();
        d.idDevice = "dev-ana";
        d.userId = "1";
        d.prov = "granada";
        Host.backend().store().devices.put(d.idDevice, d);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

        clickMenu(main, R.string.menu_logout);

        // Logout opens the regions screen, finishes main, removes the device asynchronously and
        // clears the saved user id.
        assertTrue(Host.followStartedActivity(5000) instanceof ActivityRegions);
        assertTrue(main.isFinishing());
        assertTrue(Host.idleUntil(() -> Host.backend().store().devices.isEmpty(), 10000));
        UserPersistence stored = new UserPersistence();
        stored.loadUser(app);
        // A cleared id may load as either null or empty, so both are accepted.
        assertTrue(stored.id == null || stored.id.isEmpty());
    }

    @Test
    public void unauthorizedRequestLogsOut() {
        // The backend does not accept this token, so main's first request answers unauthorized.
        // The app then shows errornotauthorized and goes to the regions screen.
        loginAs("tok-caducado");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

        assertTrue(waitToast(R.string.errornotauthorized));
        assertTrue(Host.followStartedActivity(5000) instanceof ActivityRegions);
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenMenuSectionsBadgeAndInactivity() {
        loginAs("tok-ana");
        addMessage("m1");
        addMessage("m2");
        // initFragment 8 makes main open on FragmentSocialNetworks. Domain also keeps a reference
        // to this running main activity.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class,
                new Intent(app, ActivityMain.class).putExtra("initFragment", 8)).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof FragmentSocialNetworks);
        assertTrue(Domain.Singleton.getActivityMain() == main);

        // The two unread messages added to the store reach the user's count once main's request
        // answers. The drawer then shows the username in the header and 2 on the messages row.
        assertTrue(Host.idleUntil(() -> Domain.Singleton.getUser(app).getNumMsgs() == 2, 10000));
        ListView list = (ListView) main.findViewById(R.id.mainDrawerList);
        AdapterMenu menu = (AdapterMenu) list.getAdapter();
        // getView is called with no convert view, so each row is built even when it is off screen.
        View header = menu.getView(0, null, list);
        assertEquals("ana", ((TextView) header.findViewById(R.id.rowmenuheaderUsername)).getText().toString());
        View messages = menu.getView(position(menu, R.string.menu_mensajes), null, list);
        assertEquals("2", ((TextView) messages.findViewById(R.id.rowmenuoptionNumMsgs)).getText().toString());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.rowmenuoptionNumMsgs).getVisibility());

        clickMenu(main, R.string.menu_events);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof FragmentContainerMainEvents);

        final boolean[] inactive = new boolean[1];
        // The receiver records the inactivity flag carried by the local broadcast. After
        // initTaskInteraction, 5 seconds of clock is enough for the flag to arrive as true.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                inactive[0] = intent.getBooleanExtra("com.tortalor.geokeda.Extra_Inactivity", false);
            }
        }, new IntentFilter("com.tortalor.geokeda.Action_Inactivity"));
        main.initTaskInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(inactive[0]);

        // The profile item starts ActivityProfile with the logged-in user's id under uid.
        clickMenu(main, R.string.menu_profile);
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("1", profile.getStringExtra("uid"));
    }

    /* ---------- helpers ---------- */

    private Activity traditionalLogin() {
        Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.loginTraditional).performClick();
        Activity trad = Host.followStartedActivity(5000);
        assertTrue(trad instanceof ActivityLoginTraditional);
        return trad;
    }

    private void loginAs(String token) {
        Domain.Singleton.setUser(app, new UserPersistence("1", "ana", token, ""));
    }

    private void addMessage(String id) {
        Store.Message m = new Store.Message();
        m.id = id;
        m.fromId = "2";
        m.toId = "1";
        m.text = "Hola";
        m.fecha = Store.now();
        Host.backend().store().messages.put(id, m);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void fillRegister(Activity reg, String user, String email, String pass, String repeat) {
        type(reg, R.id.registeriUsernameEdit, user);
        type(reg, R.id.registeriEmailEdit, email);
        type(reg, R.id.registeriPasswordEdit, pass);
        type(reg, R.id.registeriVerifyPasswordEdit, repeat);
        reg.findViewById(R.id.registeriNext).performClick();
    }

    private boolean waitToast(int res) {
        final String text = app.getString(res);
        // showedToast searches every toast shown, unlike the latest-toast check in
        // ProfilesTestSupport, so a later toast does not hide this one.
        return Host.idleUntil(() -> ShadowToast.showedToast(text), 15000);
    }

    private static View positiveButton(final Activity a, final String tag) {
        // Waits until the fragment is added under its tag, then idles so its dialog is created and
        // shown before the button is taken.
        assertTrue(Host.idleUntil(() -> ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag) != null, 15000));
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        return ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Searches for the first row with that string id and throws AssertionError when none is found,
     * which fails the test.
     */
    private static int position(AdapterMenu menu, int stringRes) {
        for (int i = 0; i < menu.getCount(); i++)
            if (menu.getItemIdResource(i) == stringRes)
                return i;
        throw new AssertionError("no menu entry");
    }

    private static void clickMenu(ActivityMain main, int stringRes) {
        ListView list = (ListView) main.findViewById(R.id.mainDrawerList);
        int pos = position((AdapterMenu) list.getAdapter(), stringRes);
        // getChildAt needs the offset from the first visible position, since only visible rows
        // have views. Idling then runs the click's work, such as a fragment swap or an activity
        // start.
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
