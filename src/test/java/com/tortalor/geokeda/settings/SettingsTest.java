/*
 * Exercises the settings screen, reached from the main menu after logging in as ana, against the
 * backend store. setUp logs in, taps the settings entry and keeps the started ActivitySettings in
 * the settings field that every test uses. anaConf reads user "1"'s granada settings from the
 * store, and waitForConf waits for a condition before reading them again. chooseFirstRowIn drives
 * an ActivityFilter by hand: it builds the filter from the intent settings started, ticks row 0,
 * accepts and hands the result back. Other tests cover select-all followed by an untick, the help
 * and terms tabs, and rebuilding the screen.
 */
package com.tortalor.geokeda.settings;

import static com.tortalor.geokeda.community.MainMenuTestSupport.login;
import static com.tortalor.geokeda.community.MainMenuTestSupport.tapMenu;
import static com.tortalor.geokeda.community.MainMenuTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityFilter;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.activities.ActivitySettings;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Category;
import com.tortalor.geokeda.content.model.Group;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Store;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Activity settings;

    @Before
    public void setUp() {
        Host.start();
        ActivityMain main = login("ana", "ana12345");
        assertTrue(tapMenu(main, R.string.menu_settings));
        // Follows the activity started from the menu for up to 5 seconds and requires it to be
        // ActivitySettings.
        settings = Host.followStartedActivity(5000);
        assertTrue(settings instanceof ActivitySettings);
    }

    /** The notification settings the backend keeps for ana in granada. */
    private static Store.Conf anaConf() {
        // Reads fresh from the store on each call, so polling conditions see the latest values.
        Store st = Host.backend().store();
        return st.conf(st.user("1"), "granada");
    }

    /**
     * Waits until the condition holds, then returns the settings as stored at that moment.
     */
    private Store.Conf waitForConf(final Callable<Boolean> condition) {
        assertTrue(waitFor(condition));
        return anaConf();
    }

    /** Opens the filter screen the settings asked for, ticks its first row and brings its answer back. */
    private void chooseFirstRowIn(int openerId, int filter) {
        // The opener must request ActivityFilter with the expected "filter" extra. The filter
        // screen is then built by hand from that intent.
        settings.findViewById(openerId).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(filter, asked.intent.getIntExtra("filter", -1));
        final Activity chooser = Robolectric.buildActivity(ActivityFilter.class, asked.intent).setup().get();
        final ListView list = (ListView) chooser.findViewById(R.id.listView);
        // Rows load after setup, so the test waits for at least one child before ticking.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        }));
        list.getChildAt(0).findViewById(R.id.rowdialogcategoriesCheckBox).performClick();
        // Unlike step 1's category chooser, this filter needs the accept button before it
        // finishes.
        chooser.findViewById(R.id.filterAcceptBt).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(settings).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void switchesCategoriesAndGroupsReachTheBackend() {
        // ana: ajustes 110000, grupos 1,5,42, categorias 7,15,44
        CheckBox privados = (CheckBox) settings.findViewById(R.id.checkBoxmensajes_privados);
        // Ticking private messages turns "110000" into "111000", so this box drives the third
        // character of ajustes.
        assertFalse(privados.isChecked());
        privados.performClick();
        assertEquals("111000", waitForConf(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !anaConf().ajustes.equals("110000");
            }
        }).ajustes);

        chooseFirstRowIn(R.id.action_create_events, ActivityFilter.FILTER_CAT_NOTIF);
        // The locally cached categorias must have changed from the seed. The store is then awaited
        // until it leaves "7,15,44" and must equal that local value.
        final String categorias = Domain.Singleton.getManagerConfigurations(settings).getConfiguration(settings, "granada").categorias;
        assertFalse("7,15,44".equals(categorias));
        assertEquals(categorias, waitForConf(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !anaConf().categorias.equals("7,15,44");
            }
        }).categorias);

        chooseFirstRowIn(R.id.action_mensajes_muro, ActivityFilter.FILTER_GROUPS_NOTIF);
        // Same check for groups: the local grupos must differ from "1,5,42", and the store must
        // end up equal to it.
        final String grupos = Domain.Singleton.getManagerConfigurations(settings).getConfiguration(settings, "granada").grupos;
        assertFalse("1,5,42".equals(grupos));
        assertEquals(grupos, waitForConf(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !anaConf().grupos.equals("1,5,42");
            }
        }).grupos);
    }

    /** After "select all", unticking one row leaves every other row selected, in both filters. */
    @Test
    public void untickingOneRowAfterSelectAllKeepsTheOthersSelected() throws Exception {
        // Runs the groups filter first and then the categories filter.
        for (int opener : new int[]{R.id.action_mensajes_muro, R.id.action_create_events}) {
            settings.findViewById(opener).performClick();
            Activity chooser = Robolectric.buildActivity(ActivityFilter.class,
                    shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
            final ListView list = (ListView) chooser.findViewById(R.id.listView);
            // Needs more than one row, so at least one row stays selected after the untick.
            assertTrue(waitFor(() -> list.getChildCount() > 1));
            chooser.findViewById(R.id.filterSelectAllCheck).performClick();
            final CheckBox first = (CheckBox) list.getChildAt(0).findViewById(R.id.rowdialogcategoriesCheckBox);
            // Select-all applies asynchronously, so the test waits until the first box shows
            // checked before unticking it.
            assertTrue(waitFor(first::isChecked));
            first.performClick();
            // a selection task started by the tap runs before this one
            CountDownLatch before = new CountDownLatch(1);
            // SERIAL_EXECUTOR runs tasks one at a time in order. Once this countDown runs, any
            // task queued earlier by the tap has finished, so the result reflects the untick.
            AsyncTask.SERIAL_EXECUTOR.execute(before::countDown);
            assertTrue(before.await(5, TimeUnit.SECONDS));
            chooser.findViewById(R.id.filterAcceptBt).performClick();
            // Groups come back under "groups" and categories under "categories", each as rows
            // carrying a selected flag.
            ArrayList<Parcelable> rows = shadowOf(chooser).getResultIntent()
                    .getParcelableArrayListExtra(opener == R.id.action_mensajes_muro ? "groups" : "categories");
            int selected = 0;
            for (Parcelable row : rows)
                if (row instanceof Group ? ((Group) row).selected : ((Category) row).selected)
                    selected++;
            // Exactly one row is unselected. With 5 rows, 4 must be selected.
            assertEquals(rows.size() - 1, selected);
        }
    }

    /** The text of a settings tab, once it is not empty. */
    private String tabText(int pos) {
        ViewPager pager = (ViewPager) settings.findViewById(R.id.pager);
        pager.setCurrentItem(pos);
        // instantiateItem returns the pager's fragment for that position, whose view holds the
        // tab's text.
        final Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pos);
        if (pos == 2) {
            // sin red la web de ayuda falla y se pide el texto al servidor
            WebView web = (WebView) page.getView().findViewById(R.id.helpWebView);
            // The error is raised through the WebView's own client, so the tab takes its failure
            // path.
            shadowOf(web).getWebViewClient().onReceivedError(web, -2, "sin red", "http://portal.example/");
        }
        // Waits until the text arrives, then returns it.
        final TextView text = (TextView) page.getView().findViewById(R.id.helptousText);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.getText().length() > 0;
            }
        }));
        return text.getText().toString();
    }

    @Test
    public void helpAndTermsOfUseComeFromTheBackend() {
        // Tab 2 is help and tab 3 is terms of use. Each must contain a known phrase from the
        // backend texts.
        assertTrue(tabText(2).contains("Elige tu provincia, busca eventos por categoría"));
        assertTrue(tabText(3).contains("Al usar el servicio aceptas tratar con respeto"));
    }

    /** Turning the device rebuilds the settings screen with its pages and their tabs. */
    @Test
    public void pagesAndTabsComeBackWhenTheScreenTurns() {
        // A second settings activity is built from the same intent and recreated. The main looper
        // is then drained so the rebuilt pager and tabs exist before the assertions run.
        ActivityController<ActivitySettings> turned = Robolectric.buildActivity(ActivitySettings.class, settings.getIntent()).setup();
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ViewPager) turned.get().findViewById(R.id.pager)).getAdapter());
        // The terms tab title must still be visible after the rebuild.
        assertTrue(Host.visibleTexts(turned.get()).contains(settings.getString(R.string.settings_tous)));
    }
}
