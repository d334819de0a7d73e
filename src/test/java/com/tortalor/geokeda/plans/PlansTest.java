/*
 * Drives the plans (agenda) screens under Robolectric against the Host backend, from the main menu
 * through to detail, route, map and share intents, plus the category filter. The first test logs
 * in and taps the plans entry. It dismisses the first-run notice and pages the list from 10 to 12
 * rows. It then opens the first plan and checks the intents its detail screen starts, and finally
 * confirms that a new plans screen shows no notice. The helpers waitForList, scrollToEnd and
 * findList let the tests wait for list counts, trigger paging and reach a list inside a dialog.
 */
package com.tortalor.geokeda.plans;

import static com.tortalor.geokeda.community.MainMenuTestSupport.login;
import static com.tortalor.geokeda.community.MainMenuTestSupport.tapMenu;
import static com.tortalor.geokeda.community.MainMenuTestSupport.waitFor;
import static com.tortalor.geokeda.community.MainMenuTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityFilter;
import com.tortalor.geokeda.app.activities.ActivityMapsForPoints;
import com.tortalor.geokeda.app.activities.ActivityPlanDetail;
import com.tortalor.geokeda.app.activities.ActivityPlans;
import com.tortalor.geokeda.app.adapters.AdapterFilterCategoriesForPlans;
import com.tortalor.geokeda.content.model.MapPoint;
import com.tortalor.geokeda.content.model.Plan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test then logs in and builds its own activities against
        // the Host it starts.
        Host.start();
    }

    /**
     * Looks up the shared list view R.id.glistList and blocks through waitFor until the row count,
     * minus any footer rows, equals count; with 10 plans and one footer, getCount is 11 and the
     * check sees 10.
     */
    private static ListView waitForList(final Activity a, final int count) {
        final ListView list = (ListView) a.findViewById(R.id.glistList);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter check stops a list that has no adapter yet from matching a count of
                // 0.
                return list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() == count;
            }
        }));
        return list;
    }

    /**
     * The unchecked warning comes from casting the mapPoints extra to ArrayList<MapPoint>.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void agendaShowsWhatsNewPagesOpensDetailAndShares() {
        // The test fails here if tapMenu returns false for the plans entry.
        assertTrue(tapMenu(login("ana", "ana12345"), R.string.menu_plans));
        Activity main = Host.followStartedActivity(5000);
        assertTrue(main instanceof ActivityPlans);
        // primera vez: el aviso de novedades de la agenda
        assertEquals(main.getString(R.string.popup_info_plans_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Pressing the positive button dismisses the notice; the end of the test relies on it not
        // appearing a second time.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // 12 planes en granada en las 4 semanas: una pagina de 10 y al final de la lista la siguiente
        ListView list = waitForList(main, 10);
        // A known plan title must be rendered before scrolling, so the first page is really on
        // screen.
        assertTrue(waitForText(main, "Exposición de fotografía"));
        // Reaching the last row is what brings in the next page, after which all 12 rows are
        // expected.
        scrollToEnd(list);
        list = waitForList(main, 12);

        // The first plan is kept to compare against the detail screen, the route intent, the map
        // extra and the share subject.
        Plan first = (Plan) list.getItemAtPosition(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = Host.followStartedActivity(5000);
        assertTrue(detail instanceof ActivityPlanDetail);
        // The text is waited for because the detail screen may fill in after it starts.
        assertTrue(waitForText(detail, first.address));
        assertTrue(Host.visibleTexts(detail).contains(first.titulo));

        // como llegar, y el mapa pequeno abre el mapa con el punto del plan
        detail.findViewById(R.id.planAddressTV).performClick();
        Intent route = shadowOf(detail).getNextStartedActivity();
        // The route URI must carry the plan's coordinates, e.g. a plan at 37.17, -3.59 gives
        // daddr=37.17,-3.59.
        assertTrue(route.getDataString().contains("daddr=" + first.lat + "," + first.lng));
        View map = detail.findViewById(R.id.planMap);
        // The small map must be visible; its first child takes the click because the map view is a
        // container.
        assertEquals(View.VISIBLE, map.getVisibility());
        ((ViewGroup) map).getChildAt(0).performClick();
        // getNextStartedActivity pops intents in order, so the route intent has already been
        // consumed and this one is the map screen.
        Intent points = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityMapsForPoints.class.getName(), points.getComponent().getClassName());
        assertEquals(first.titulo, ((ArrayList<MapPoint>) points.getSerializableExtra("mapPoints")).get(0).titulo);

        // compartir por correo: asunto con el titulo y el enlace en el texto
        shadowOf(detail).clickMenuItem(R.id.menueventShare);
        Dialog share = ShadowDialog.getLatestDialog();
        // The share menu shows a dialog whose options list sits somewhere in its decor view, so
        // findList searches it.
        ListView options = findList((ViewGroup) share.getWindow().getDecorView());
        // Clicks the fourth option with no row view; the asserts below on subject and text are
        // what tie this option to mail.
        options.performItemClick(null, 3, 3);
        // The started intent wraps the real mail intent in EXTRA_INTENT, as a chooser does, so the
        // inner intent is the one checked.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(first.titulo));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("www.geokeda.es"));

        // la segunda vez ya no sale el aviso
        ShadowAlertDialog.reset();
        // The reset clears the last dialog, so a null afterwards proves the fresh plans screen
        // raised no notice.
        Activity again = Robolectric.buildActivity(ActivityPlans.class).setup().get();
        waitForList(again, 10);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void filterByCategoryShowsOnlyItsPlans() {
        login("ana", "ana12345");
        // The filter screen is built directly with the FOR_CHOOSE_CAT_PLANS mode instead of being
        // reached through a menu.
        Activity filter = Robolectric.buildActivity(ActivityFilter.class,
                new Intent().putExtra("filter", ActivityFilter.FOR_CHOOSE_CAT_PLANS)).setup().get();
        ListView cats = (ListView) filter.findViewById(R.id.listView);
        assertTrue(waitForText(filter, "Conciertos"));
        int pos = 0;
        // Scans adapter rows by name until Conciertos, and uses the index as both position and id
        // for the click.
        while (!"Conciertos".equals(((AdapterFilterCategoriesForPlans) cats.getAdapter()).getData(pos).name))
            pos++;
        cats.performItemClick(null, pos, pos);
        // Choosing a category finishes the filter screen and starts the plans screen.
        assertTrue(filter.isFinishing());

        Activity plans = Host.followStartedActivity(5000);
        assertTrue(plans instanceof ActivityPlans);
        ListView list = waitForList(plans, 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Plan p = (Plan) list.getItemAtPosition(i);
            // Every row must carry cat_id "1", the id this test expects for Conciertos.
            assertEquals("1", p.cat_id);
            titles.add(p.titulo);
        }
        assertTrue(titles.contains("Jazz en el Carmen"));
    }

    /** Scrolls the list to its last row and lays it out, as a fling to the end does. */
    static void scrollToEnd(ListView list) {
        // The count bound caps the loop, so a list that stops scrolling cannot spin forever; each
        // pass scrolls one list height, e.g. 12 rows with 5 visible stop once position 11 is the
        // last visible row.
        for (int i = 0; i < list.getCount() && list.getLastVisiblePosition() < list.getCount() - 1; i++)
            list.scrollListBy(list.getHeight());
    }

    /**
     * Depth-first search that returns the first ListView found, or null. The ListView test comes
     * first because a ListView is itself a ViewGroup.
     */
    static ListView findList(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof ListView)
                return (ListView) g.getChildAt(i);
            if (g.getChildAt(i) instanceof ViewGroup) {
                ListView l = findList((ViewGroup) g.getChildAt(i));
                if (l != null)
                    return l;
            }
        }
        return null;
    }
}
