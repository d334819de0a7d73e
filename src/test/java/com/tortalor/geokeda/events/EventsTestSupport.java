/*
 * Puts one event straight into the backend store's events map, keyed by its id, so the events
 * tests can find it without creating it through the app.
 */
package com.tortalor.geokeda.events;

import java.util.Calendar;

import backend.Store;
import host.Host;

/** What the events tests share: extra events in the backend. */
final class EventsTestSupport {

    private EventsTestSupport() {
    }

    /** An event of user 1 in granada at 12:00, days from today. */
    static void addEvent(String id, String catId, String title, int days, Double lat, Double lng) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        // Only hour and minute are reset, so seconds and milliseconds keep the current time's
        // values; days may be negative, and Calendar.add carries across month ends (for example,
        // -1 on the 1st gives the last day of the previous month).
        c.set(Calendar.MINUTE, 0);
        Store.Event e = new Store.Event();
        e.id = id;
        e.prov = "granada";
        e.authorId = "1";
        e.catId = catId;
        e.title = title;
        e.lat = lat;
        e.lng = lng;
        // The start is stored in whole seconds: dividing the millisecond time by 1000 truncates,
        // so 12:00:07.900 becomes the second for 12:00:07.
        e.start = c.getTimeInMillis() / 1000;
        e.created = Store.now();
        Host.backend().store().events.put(id, e);
    }
}
