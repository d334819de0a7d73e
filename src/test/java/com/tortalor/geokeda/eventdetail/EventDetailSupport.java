package com.tortalor.geokeda.eventdetail;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.squareup.okhttp.OkHttpClient;
import com.tortalor.geokeda.app.persistence.PersistenceFile;
import com.tortalor.geokeda.app.ws.results.ResultPostLogin;
import com.tortalor.geokeda.app.ws.results.ResultProvinces;
import com.tortalor.geokeda.app.ws.rsclients.ClientConfiguration;
import com.tortalor.geokeda.app.ws.rsclients.ClientSession;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.UserPersistence;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Store;
import host.Host;

import static org.robolectric.Shadows.shadowOf;

/** What the event detail tests share: a seed user logged in, the event screen opened as the app does, waits. */
final class EventDetailSupport {

    private EventDetailSupport() {
    }

    /**
     * Logs a seed user in (seed/users.txt) through the app's login request and keeps user and
     * configurations as the login screen does.
     */
    static void login(String prov, String email, String password) {
        Application app = RuntimeEnvironment.getApplication();
        ClientConfiguration conf = ClientConfiguration.requestProvinces();
        conf.setOkHttpClient(new OkHttpClient());
        ClientSession req = ClientSession.requestLogin(prov, email, password);
        req.setOkHttpClient(new OkHttpClient());
        ResultPostLogin r;
        try {
            // las provincias, como las baja la pantalla de inicio
            PersistenceFile.saveProvinces(app, ((ResultProvinces) conf.loadDataFromNetwork()).xml);
            Domain.Singleton.setProvince(app, prov);
            r = (ResultPostLogin) req.loadDataFromNetwork();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Domain.Singleton.setUser(app, new UserPersistence(r.id, r.username, r.token_api, r.avatar));
        Domain.Singleton.getManagerConfigurations(app).configurations = r.configuration;
        Domain.Singleton.getManagerConfigurations(app).saveConfigurations(app);
    }

    static Store store() {
        return Host.backend().store();
    }

    /** The event screen as the events list opens it: an EventFull made from the list's event. */
    static Activity openEvent(String id, int index) {
        Store.Event se = store().events.get(id);
        EventFull ev = new EventFull();
        ev.id = se.id;
        ev.title = se.title;
        ev.category = se.catId;
        ev.idAuthor = se.authorId;
        ev.date = se.start * 1000;
        Intent i = new Intent(RuntimeEnvironment.getApplication(),
                com.tortalor.geokeda.app.activities.ActivityEventDetail.class).putExtra("event", ev).putExtra("index", index);
        Activity a = Robolectric.buildActivity(com.tortalor.geokeda.app.activities.ActivityEventDetail.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static Activity start(Class<? extends Activity> cls, Intent i) {
        Activity a = Robolectric.buildActivity(cls, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    static boolean waitFor(Callable<Boolean> condition) {
        return Host.idleUntil(condition, 15000);
    }

    static String str(int res, Object... args) {
        return RuntimeEnvironment.getApplication().getString(res, args);
    }

    /** Waits for a toast with this text. */
    static boolean toast(final String text) {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Taps row {@code pos} of the first list or grid inside the latest dialog. */
    static void tapDialogRow(int pos) {
        Dialog d = ShadowDialog.getLatestDialog();
        AbsListView list = find(d.getWindow().getDecorView(), AbsListView.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter ad = list.getAdapter();
        list.performItemClick(ad.getView(pos, null, list), pos, ad.getItemId(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the latest dialog. */
    static void positive() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the latest dialog shows this text. */
    static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && Host.findByText(d.getWindow().getDecorView(), text) != null;
    }

    static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v))
            return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null)
                    return t;
            }
        return null;
    }
}
