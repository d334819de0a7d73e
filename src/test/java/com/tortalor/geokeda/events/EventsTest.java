/*
 * Tests the events section of the main screen, its map, the category filter, and the per-category
 * and all-events lists, all against the seeded granada events. The main tests log in, open a menu
 * section and step through days or weeks with eventbarRight. They then read either the shown
 * ViewPager page, found in Domain.Singleton.getMapOfFragmentsMainEvents by the pager's current
 * item, or the map's markers. titles turns an adapter into event titles, leaving out the day rows.
 * Opening an event is checked through the started intent and the EventFull id it carries.
 */
package com.tortalor.geokeda.events;

import static com.tortalor.geokeda.community.MainMenuTestSupport.login;
import static com.tortalor.geokeda.community.MainMenuTestSupport.tapMenu;
import static com.tortalor.geokeda.community.MainMenuTestSupport.waitFor;
import static com.tortalor.geokeda.events.EventsTestSupport.addEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityEvents;
import com.tortalor.geokeda.app.activities.ActivityEventsOfCat;
import com.tortalor.geokeda.app.activities.ActivityFilter;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.persistence.Preferences;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Category;
import com.tortalor.geokeda.content.model.Event;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.EventsNavigation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

/**
 * Seed events of granada (backend stand-in): "Novedades de la comunidad" (cat 44) tomorrow,
 * "Carrera por el Genil" (cat 7) in 3 days, more in 5 and 7 days and one 10 days ago.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Runs before every test, ahead of any addEvent, byDays or login the test then does.
     */
    @Before
    public void setUp() {
        Host.start();
    }

    private static void byDays() {
        // Sets the domain's time unit to By_Days; tests call it before login, so each
        // eventbarRight click then moves the section by one day.
        Domain.Singleton.getEventsNavigation().setUnitTimeEvents(RuntimeEnvironment.getApplication(), EventsNavigation.By_Days);
    }

    /** True once every page of the events section has finished its load. */
    private static boolean pagesLoaded() {
        // Every page in the map must have a view and a SwipeRefreshLayout that is not refreshing;
        // an empty map returns false, so the wait cannot pass before any page exists.
        SparseArray<Fragment> pages = Domain.Singleton.getMapOfFragmentsMainEvents();
        for (int i = 0; i < pages.size(); i++) {
            View v = pages.valueAt(i).getView();
            if (v == null || ((SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout)).isRefreshing())
                return false;
        }
        return pages.size() > 0;
    }

    private static String dateBar(Activity main) {
        // The date text of the event bar, used to compare the shown period across sections.
        return ((TextView) main.findViewById(R.id.eventbarDateEEEETV)).getText().toString();
    }

    /** The list of the shown page of the events section, once its load has finished. */
    private static ListView shownPage(final ViewPager pager) {
        final Fragment[] page = new Fragment[1];
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page is looked up again on every poll because the fragment for the current
                // item may only be created after the click; a null page or view counts as not
                // loaded.
                page[0] = Domain.Singleton.getMapOfFragmentsMainEvents().get(pager.getCurrentItem());
                return page[0] != null && page[0].getView() != null
                        && !((SwipeRefreshLayout) page[0].getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing();
            }
        }));
        return (ListView) page[0].getView().findViewById(R.id.listView);
    }

    /** Titles of the event rows (not the day rows) of a list's adapter. */
    private static List<String> titles(Adapter adapter) {
        // A list with header or footer views hands out a HeaderViewListAdapter, so the wrapped
        // adapter is read to get only the list's own items.
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Event e = (Event) adapter.getItem(i);
            // Rows whose id is "-day" are the day separators; every item is cast to Event, so the
            // adapter must hold only Event items.
            if (!e.id.equals("-day"))
                titles.add(e.title);
        }
        return titles;
    }

    @Test
    public void mapAndEventsReopenOnTheWeekTheListShows() {
        ActivityMain main = login("ana", "ana12345");
        assertTrue(tapMenu(main, R.string.menu_events));
        // With the unit left as it is, one click moves the list to another week; once the pages
        // finish loading, the date bar text must be unchanged after going to the map and back to
        // the events.
        main.findViewById(R.id.eventbarRight).performClick();
        assertTrue(waitFor(EventsTest::pagesLoaded));
        String week = dateBar(main);
        assertTrue(tapMenu(main, R.string.menu_map));
        assertEquals(week, dateBar(main));
        assertTrue(tapMenu(main, R.string.menu_events));
        assertEquals(week, dateBar(main));
    }

    @Test
    public void mainListShowsTheEventsOfEachDayAndOpensOne() {
        byDays();
        ActivityMain main = login("ana", "ana12345");
        assertTrue(tapMenu(main, R.string.menu_events));
        ViewPager pager = (ViewPager) main.findViewById(R.id.maineventsPager);

        // With days as the unit, one click shows tomorrow, which lists only "Novedades de la
        // comunidad"; two more clicks reach day 3, which lists only "Carrera por el Genil".
        main.findViewById(R.id.eventbarRight).performClick();
        assertEquals(Arrays.asList("Novedades de la comunidad"), titles(shownPage(pager).getAdapter()));
        main.findViewById(R.id.eventbarRight).performClick();
        main.findViewById(R.id.eventbarRight).performClick();
        ListView list = shownPage(pager);
        assertEquals(Arrays.asList("Carrera por el Genil"), titles(list.getAdapter()));
        assertTrue(Host.visibleTexts(main).contains("Carrera por el Genil"));

        // la fila 0 es la del dia
        list.performItemClick(null, 1, 1);
        // Position and id 1 pick the first event row under the day row; the started intent must
        // target ActivityEventDetail with the EventFull of event 101, which is the Genil race.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEventDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", ((EventFull) detail.getParcelableExtra("event")).id);
    }

    @Test
    public void mapPutsOneMarkerPerEventOfTheChosenDayAndKeepsTheUnit() {
        // Adds event 201 in category 10, three days out, at 37.19, -3.60, so day 3 has two events
        // with a place on the map.
        addEvent("201", "10", "Ruta en bici al atardecer", 3, 37.19, -3.60);
        final ActivityMain main = login("ana", "ana12345");
        assertTrue(tapMenu(main, R.string.menu_map));

        // The type-view button opens a dialog of time units; item 1 is days, as the Preferences
        // check that follows confirms.
        main.findViewById(R.id.eventbarTypeViewFAB).performClick();
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(units).clickOnItem(1);
        assertTrue(waitFor(() -> Preferences.loadUnitTimeEvents(main) == EventsNavigation.By_Days));
        // A load counts as done once no fragment tagged progressDialog is attached; each step
        // waits for this before the next click.
        Callable<Boolean> loaded = () -> main.getSupportFragmentManager().findFragmentByTag("progressDialog") == null;
        assertTrue(waitFor(loaded));

        // Three clicks from today reach day 3.
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.eventbarRight).performClick();
            assertTrue(waitFor(loaded));
        }
        // The map fragment is found in the mainContent fragment's child manager by the id
        // mainmapMapx; getMapAsync hands the map to a callback, so the array carries it out, and
        // the wait below also covers a callback that arrives late.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainContent).getChildFragmentManager().findFragmentById(R.id.mainmapMapx))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // Two markers are expected: the seeded Genil race and the added event 201.
        assertTrue(waitFor(() -> map[0] != null && map[0].getMarkers().size() == 2));
        Marker genil = null;
        List<String> markerTitles = new ArrayList<>();
        for (Marker m : map[0].getMarkers()) {
            markerTitles.add(m.getTitle());
            if (m.getTitle().equals("Carrera por el Genil"))
                genil = m;
        }
        // Marker order is not relied on, so the titles are compared as sets.
        assertEquals(new HashSet<>(Arrays.asList("Carrera por el Genil", "Ruta en bici al atardecer")), new HashSet<>(markerTitles));

        // Clicking the Genil marker fills the info view, and clicking that view must open the
        // detail of event 101.
        map[0].clickMarker(genil);
        main.findViewById(R.id.includeInfoEvent).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEventDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", ((EventFull) detail.getParcelableExtra("event")).id);
    }

    @Test
    public void filteringByMyGroupsChangesTheListAndEmptyDayShowsTheEmptyText() {
        // marta (4) is in the climbing, hiking, food and theatre groups, not in running (cat 7)
        byDays();
        ActivityMain main = login("marta", "marta12345");
        assertTrue(tapMenu(main, R.string.menu_events));
        ViewPager pager = (ViewPager) main.findViewById(R.id.maineventsPager);
        // Three clicks reach day 3, which before filtering still lists the running event of
        // category 7.
        for (int i = 0; i < 3; i++)
            main.findViewById(R.id.eventbarRight).performClick();
        assertEquals(Arrays.asList("Carrera por el Genil"), titles(shownPage(pager).getAdapter()));

        main.findViewById(R.id.eventbarFilterCatFAB).performClick();
        // The filter button starts ActivityFilter for a result; the shadow only records the
        // intent, so the test builds ActivityFilter itself with that intent.
        ShadowActivity.IntentForResult toFilter = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityFilter.class.getName(), toFilter.intent.getComponent().getClassName());
        Activity filter = Robolectric.buildActivity(ActivityFilter.class, toFilter.intent).setup().get();
        final ListView categories = (ListView) filter.findViewById(R.id.listView);
        // Checking "my groups" must deselect category 7 and select 15; the wait rereads the
        // category adapter because the change may arrive after the click.
        filter.findViewById(R.id.filterMyGroupsCheck).performClick();
        assertTrue(waitFor(() -> {
            boolean running = true, hiking = false;
            for (int i = 0; i < categories.getAdapter().getCount(); i++) {
                Category c = (Category) categories.getAdapter().getItem(i);
                if (c.id.equals("7")) running = c.selected;
                if (c.id.equals("15")) hiking = c.selected;
            }
            return !running && hiking;
        }));
        filter.findViewById(R.id.filterAcceptBt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The filter's result intent is handed back to the main activity as if ActivityFilter had
        // returned it.
        shadowOf(main).receiveResult(toFilter.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        final ListView list = shownPage(pager);
        // With category 7 filtered out, day 3 has no events: the list is hidden, its adapter has
        // no event rows, the empty-list title is on screen, and the category manager's selection
        // holds false for "7".
        assertTrue(waitFor(() -> list.getVisibility() == View.GONE));
        assertTrue(titles(list.getAdapter()).isEmpty());
        assertTrue(Host.visibleTexts(main).contains(main.getString(R.string.empty_list_events_title)));
        assertFalse(Domain.Singleton.getManagerCategories(main).getSelection().get("7"));
    }

    @Test
    public void eventsOfACategorySplitUpcomingAndPastAndAllCategoriesListsUpcoming() {
        login("ana", "ana12345");
        // Adds event 202 in category 7, two days in the past; the category screen must show the
        // Genil race on page 0 and only this event on page 1.
        addEvent("202", "7", "Carrera nocturna", -2, null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEventsOfCat.class)
                .putExtra("idcat", "7").putExtra("title", "Running");
        ActivityEventsOfCat ofCat = Robolectric.buildActivity(ActivityEventsOfCat.class, intent).setup().get();
        ViewPager pager = (ViewPager) ofCat.findViewById(R.id.pager);
        assertEquals(Arrays.asList("Carrera por el Genil"), titles(loaded(pager, 0)));
        assertEquals(Arrays.asList("Carrera nocturna"), titles(loaded(pager, 1)));

        // ActivityEvents built without extras must list the four upcoming events in the asserted
        // order; the past event 202 is not among them.
        ActivityEvents all = Robolectric.buildActivity(ActivityEvents.class).setup().get();
        final ListView list = (ListView) all.findViewById(R.id.glistList);
        assertTrue(waitFor(() -> list.getAdapter() != null && !titles(list.getAdapter()).isEmpty()));
        assertEquals(Arrays.asList("Novedades de la comunidad", "Carrera por el Genil", "Ruta en bici a Sierra Nevada",
                "Cine de verano"), titles(list.getAdapter()));
    }

    /** The events list of page pos of the category's pager, once loaded. */
    private static Adapter loaded(ViewPager pager, int pos) {
        // Selects the page first, then gets its fragment from the pager adapter; the wait needs at
        // least one event row, so a page meant to be empty would fail it.
        pager.setCurrentItem(pos);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pos);
        final ListView list = (ListView) page.getView().findViewById(R.id.glistList);
        assertTrue(waitFor(() -> list.getAdapter() != null && !titles(list.getAdapter()).isEmpty()));
        return list.getAdapter();
    }
}
