/*
 * Checks push handling end to end. Starting from the splash registers the device with GCM and the
 * backend, logout removes that device record, and a changed app version triggers a new
 * registration. Each push kind builds a notification whose tap opens the matching screen. A push
 * is delivered by starting GCMIntentService with a receive intent and running it synchronously
 * through StartedServices.run, which must run exactly one service each time. Notifications are
 * found by title on the shadow NotificationManager, and the screen opened is the last saved intent
 * of the notification's PendingIntent. Waits poll Host.idleUntil because registration and requests
 * answer asynchronously.
 */
package com.tortalor.geokeda.push;

import static com.tortalor.geokeda.community.MainMenuTestSupport.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.tortalor.geokeda.GCMIntentService;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.activities.ActivityChangeNotCity;
import com.tortalor.geokeda.app.adapters.AdapterMenu;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityGroupWall;
import com.tortalor.geokeda.app.activities.ActivityMessage;
import com.tortalor.geokeda.app.activities.ActivitySplash;
import com.tortalor.geokeda.app.activities.ActivityZoomImage;
import com.tortalor.geokeda.app.pushnotification.GCMManager;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.UserPersistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;
import host.Host;
import host.StartedServices;

/** Device registration for push, removal on logout, and a push opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // A fresh GCMManager is created for each test, so no registration state carries over
        // between tests. Only the province is set here; login sets the user, so a test that skips
        // login runs without a session.
        GCMManager.singleton = new GCMManager();
        Domain.Singleton.setProvince(app, "granada");
    }

    /** Seed user 1 (ana, backend stand-in) logged in, as the login screen leaves it. */
    private void login() {
        Domain.Singleton.setUser(app, new UserPersistence("1", "ana", "tok-ana", ""));
    }

    /** A GCM intent reaching the app: GCM starts the app's GCMIntentService with it. */
    private void deliver(Intent intent) {
        // setClassName points the intent at the app's own service. The assert that exactly one
        // service ran means the push has been fully handled once this method returns.
        app.startService(intent.setClassName(app, GCMIntentService.class.getName()));
        assertEquals(1, StartedServices.run());
    }

    private Store.Device device(String id) {
        Store st = Host.backend().store();
        // The store is read while holding its monitor, the same way the other store accesses in
        // this test lock it.
        synchronized (st) {
            // Returns null when no device has that id, which is the state the logout check waits
            // for.
            return st.devices.get(id);
        }
    }

    @Test
    public void startRegistersDeviceAndLogoutRemovesIt() {
        login();
        // Setting up the splash runs its start path, which here begins the push registration.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        // the GCM stand-in asked Android to start the app's GCMIntentService with the new id
        Intent registration = shadowOf(app).peekNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        assertEquals(1, StartedServices.run());
        // GCMRegistrar now holds the new id. The poll waits until the app stores the same id as
        // its notification id.
        final String regId = GCMRegistrar.getRegistrationId(app);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return regId.equals(GCMManager.getNotificationID(app));
            }
        }, 15000));
        // The push flag on the stored user and the device record with user 1 and province granada
        // confirm the backend side of the registration.
        assertTrue(Domain.Singleton.getUser(app).hasIdPush);
        assertEquals("1", device(regId).userId);
        assertEquals("granada", device(regId).prov);

        // "cerrar sesión" in the main screen's menu
        ActivityMain main = (ActivityMain) Host.followStartedActivity(15000);
        assertTrue(tapMenu(main, R.string.menu_logout));
        // Logout removes the device record asynchronously, so the test polls until device(regId)
        // returns null.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device(regId) == null;
            }
        }, 15000));
    }

    @Test
    public void newAppVersionRegistersAgain() {
        login();
        // Sets up the state left by an earlier registration: the push flag set, an older saved app
        // version, and an older notification id.
        UserPersistence user = (UserPersistence) Domain.Singleton.getUser(app);
        user.hasIdPush = true;
        user.saveUser(app);
        app.getSharedPreferences("App_Preferences", 0).edit()
                .putString("notification_app_version_id", "0.9").putString("notification_id", "viejo").commit();
        Robolectric.buildActivity(ActivitySplash.class).setup();
        // only the version check ran: the push flag of the user is kept
        assertTrue(Domain.Singleton.getUser(app).hasIdPush);
        // Exactly one service ran: the new registration caused by the version mismatch.
        assertEquals(1, StartedServices.run());
        final String regId = GCMRegistrar.getRegistrationId(app);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return regId.equals(GCMManager.getNotificationID(app));
            }
        }, 15000));
        // After the new registration, the saved version is updated and the new id is bound to user
        // 1 on the backend.
        assertEquals("1.0", app.getSharedPreferences("App_Preferences", 0).getString("notification_app_version_id", null));
        assertEquals("1", device(regId).userId);
    }

    /**
     * Extras are read in key-value pairs, so the varargs must come in an even count. For example,
     * id, 77, prov, granada puts id=77 and prov=granada.
     */
    private Intent push(String tip, String title, String... extras) {
        Intent i = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
        i.putExtra("tip", tip);
        i.putExtra("title", title);
        for (int k = 0; k < extras.length; k += 2)
            i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    /** The notification with that title, once the service has posted it. */
    private Notification notification(final String title) {
        // found is a one-slot array so the anonymous Callable can store the match it sees.
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] found = new Notification[1];
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Notification n : shadowOf(nm).getAllNotifications())
                    if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
                        found[0] = n;
                return found[0] != null;
            }
        }, 15000);
        // Returns null if nothing appeared within 15000 ms. The result of idleUntil is ignored
        // here, leaving the null for the caller to assert on.
        return found[0];
    }

    /** The screen a tap on the notification opens (the last intent of its back stack). */
    private Intent opens(String tip, String title, String... extras) {
        deliver(push(tip, title, extras));
        Notification n = notification(title);
        // The push kind is passed as the assertion message, so a failure names which tip posted no
        // notification.
        assertNotNull(tip, n);
        // A notification without a content intent opens nothing, so opens returns null. The
        // deleted-event case asserts exactly that.
        if (n.contentIntent == null)
            return null;
        // The PendingIntent holds a back stack of intents, and the last one is the screen shown on
        // top.
        List<Intent> saved = java.util.Arrays.asList(shadowOf(n.contentIntent).getSavedIntents());
        return saved.get(saved.size() - 1);
    }

    /** The unread count the main screen's side menu shows on its messages row (scrolled into view). */
    private String messagesBadge(ActivityMain main) {
        ListView menu = (ListView) main.findViewById(R.id.mainDrawerList);
        AdapterMenu adapter = (AdapterMenu) menu.getAdapter();
        // The loop starts at 1 to skip the header row at 0. It picks the row whose view type is 2
        // and whose string id is menu_mensajes.
        for (int pos = 1; pos < adapter.getCount(); pos++) {
            if (adapter.getItemViewType(pos) == 2 && adapter.getItemIdResource(pos) == R.string.menu_mensajes) {
                // Selecting the row and laying the list out again makes the ListView create a
                // child for it. getChildAt needs pos minus the first visible position, because
                // only visible rows have child views.
                menu.setSelection(pos);
                menu.measure(View.MeasureSpec.makeMeasureSpec(menu.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(menu.getHeight(), View.MeasureSpec.EXACTLY));
                menu.layout(menu.getLeft(), menu.getTop(), menu.getRight(), menu.getBottom());
                TextView badge = (TextView) menu.getChildAt(pos - menu.getFirstVisiblePosition()).findViewById(R.id.rowmenuoptionNumMsgs);
                // A hidden badge reads as null, the same as when no matching row is found.
                return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
            }
        }
        return null;
    }

    @Test
    public void eachPushKindOpensItsScreen() {
        login();
        // ana has one unread message, which the main screen's menu shows
        Store st = Host.backend().store();
        // All existing messages are marked read, and message 77 from user 3 to user 1 is added
        // unread. The badge should therefore read exactly 1.
        synchronized (st) {
            for (Store.Message m : st.messages.values())
                m.read = true;
            Store.Message m = new Store.Message();
            m.id = "77";
            m.fromId = "3";
            m.toId = "1";
            m.text = "Hola";
            m.fecha = Store.now();
            st.messages.put(m.id, m);
        }
        final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(messagesBadge(main));
            }
        }, 15000));

        // A private push for message 77 opens ActivityMessage with that id under IDMessage. The
        // following poll shows the badge rising to 2 once the push is received.
        Intent i = opens("privado", "Mensaje", "id", "77", "message", "Hola", "prov", "granada");
        assertEquals(ActivityMessage.class.getName(), i.getComponent().getClassName());
        assertEquals("77", i.getStringExtra("IDMessage"));
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(messagesBadge(main));
            }
        }, 15000));

        // new_ev opens the event detail with a parcelable EventFull and no index. msg_ev and
        // msg_creador also pass sile as the int extra index, here 1.
        i = opens("new_ev", "Nuevo", "id", "5", "prov", "granada");
        assertEquals(ActivityEventDetail.class.getName(), i.getComponent().getClassName());
        assertEquals("5", ((EventFull) i.getParcelableExtra("event")).id);
        assertFalse(i.hasExtra("index"));
        for (String tip : new String[]{"msg_ev", "msg_creador"}) {
            i = opens(tip, tip, "id", "6", "prov", "granada", "sile", "1");
            assertEquals(ActivityEventDetail.class.getName(), i.getComponent().getClassName());
            assertEquals(1, i.getIntExtra("index", 0));
        }
        // For a group wall, id_grp becomes gid and st_grp becomes the int status. Building the
        // wall from the intent checks that nam_grp reaches the screen.
        i = opens("msg_sr", "Muro", "id_grp", "42", "nam_grp", "Senderismo", "st_grp", "1", "prov", "granada");
        assertEquals(ActivityGroupWall.class.getName(), i.getComponent().getClassName());
        assertEquals("42", i.getStringExtra("gid"));
        assertEquals(1, i.getIntExtra("status", 0));
        // the wall it opens shows the group's name
        assertTrue(Host.visibleTexts(Robolectric.buildActivity(ActivityGroupWall.class, i).setup().get()).contains("Senderismo"));

        // mod_event with eli 0 opens the event. With eli 1 the notification carries no content
        // intent, so opens returns null.
        i = opens("mod_event", "Moderado", "id", "9", "eli", "0", "prov", "granada");
        assertEquals(ActivityEventDetail.class.getName(), i.getComponent().getClassName());
        assertNull(opens("mod_event", "Borrado", "id", "9", "eli", "1", "prov", "granada"));

        // The publi push carries its province under pr instead of prov, and it opens the splash
        // screen.
        i = opens("publi", "Anuncio", "id", "3", "pr", "granada");
        assertEquals(ActivitySplash.class.getName(), i.getComponent().getClassName());

        String url = Host.backend().base() + "/img/foto.png";
        // img_ev and img_gr both open the zoom screen. from_id carries the event id in one case
        // and the group id in the other.
        i = opens("img_ev", "Foto evento", "id", "5", "url", url, "prov", "granada");
        assertEquals(ActivityZoomImage.class.getName(), i.getComponent().getClassName());
        assertEquals("5", i.getStringExtra("from_id"));
        i = opens("img_gr", "Foto grupo", "id_grp", "42", "url", url, "st_grp", "1", "prov", "granada");
        assertEquals(ActivityZoomImage.class.getName(), i.getComponent().getClassName());
        assertEquals("42", i.getStringExtra("from_id"));

        // another province goes through the province switch, with the push's extras
        i = opens("new_ev", "Otra provincia", "id", "8", "prov", "madrid");
        assertEquals(ActivityChangeNotCity.class.getName(), i.getComponent().getClassName());
        assertEquals("madrid", i.getStringExtra("prov"));
        assertEquals("8", i.getStringExtra("id"));
    }

    @Test
    public void personalPushWithoutUserShowsNothing() {
        // No one is logged in here, so the private push posts nothing while the publi push still
        // posts. That leaves exactly one notification.
        deliver(push("privado", "Mensaje", "id", "77", "prov", "granada"));
        deliver(push("publi", "Anuncio", "id", "3"));
        assertNotNull(notification("Anuncio"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
