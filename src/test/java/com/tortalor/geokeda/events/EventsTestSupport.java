package com.tortalor.geokeda.events;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.UserPersistence;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.Callable;

import backend.Store;
import host.Host;

/** What the events tests share: a seed user logged in, extra events in the backend, a host, waits. */
final class EventsTestSupport {

    private EventsTestSupport() {
    }

    /** A seed user of the backend stand-in (seed/users.txt, token "tok-" + name) in granada. */
    static void loginAs(String id, String username) {
        Application app = RuntimeEnvironment.getApplication();
        Domain.Singleton.setProvince(app, "granada");
        Domain.Singleton.setUser(app, new UserPersistence(id, username, "tok-" + username, ""));
    }

    /** An event of user 1 in granada at 12:00, days from today. */
    static void addEvent(String id, String catId, String title, int days, Double lat, Double lng) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        Store.Event e = new Store.Event();
        e.id = id;
        e.prov = "granada";
        e.authorId = "1";
        e.catId = catId;
        e.title = title;
        e.lat = lat;
        e.lng = lng;
        e.start = c.getTimeInMillis() / 1000;
        e.created = Store.now();
        Host.backend().store().events.put(id, e);
    }

    /** The main screen's host showing that section fragment. */
    static EventsTestHost host(Class<? extends Fragment> section) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EventsTestHost.class).putExtra("fragment", section.getName());
        return Robolectric.buildActivity(EventsTestHost.class, i).setup().get();
    }

    static Fragment section(Activity host) {
        return ((EventsTestHost) host).getSupportFragmentManager().findFragmentById(EventsTestHost.CONTENT_ID);
    }

    static boolean waitFor(Callable<Boolean> condition) {
        return Host.idleUntil(condition, 15000);
    }
}
