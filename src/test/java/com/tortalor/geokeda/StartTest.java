/*
 * Robolectric tests of app startup against the backend that Host starts. The splash screen
 * downloads the provinces and moves on to choosing a region. Choosing a region and then a province
 * stores that province and opens the login screen. With the backend stopped, the splash shows the
 * no-response toast and starts nothing. Each step follows the next started activity through
 * Host.followStartedActivity, with a timeout.
 */
package com.tortalor.geokeda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.tortalor.geokeda.app.activities.ActivityLogin;
import com.tortalor.geokeda.app.activities.ActivityProvinces;
import com.tortalor.geokeda.app.activities.ActivityRegions;
import com.tortalor.geokeda.app.activities.ActivitySplash;
import com.tortalor.geokeda.common.Constants;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Province;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Builds the splash screen and waits up to 20 seconds for the activity it starts next, which
     * is what every test here begins from.
     */
    private Activity startApp() {
        Robolectric.buildActivity(ActivitySplash.class).setup();
        return Host.followStartedActivity(20000);
    }

    @Test
    public void startDownloadsProvincesAndSendsNewUserToRegions() {
        Activity next = startApp();
        assertTrue(next instanceof ActivityRegions);
        // A non-empty region list shows that the download finished before the screen's texts are
        // compared with the first region's name.
        assertFalse(Province.getRegions(next).isEmpty());
        assertTrue(Host.visibleTexts(next).contains(Province.getRegions(next).get(0).name));
    }

    @Test
    public void choosingRegionThenProvinceStoresIt() {
        Activity regions = startApp();
        ListView list = (ListView) regions.findViewById(R.id.listparallaxListView);
        // la fila 0 es la cabecera
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The region click opens the provinces screen, which is followed here for up to 5 seconds.
        Activity provinces = Host.followStartedActivity(5000);
        assertTrue(provinces instanceof ActivityProvinces);

        ListView cities = (ListView) provinces.findViewById(R.id.listparallaxListView);
        // The item at position 1 is read from the adapter before the click, so its id can be
        // compared with the province Domain keeps afterwards.
        Province chosen = (Province) cities.getAdapter().getItem(1);
        cities.performItemClick(cities.getChildAt(1), 1, 1);
        assertEquals(chosen.id, Domain.Singleton.getProvince(provinces).id);
        assertTrue(Host.followStartedActivity(5000) instanceof ActivityLogin);
    }

    @Test
    public void unreachableBackendShowsErrorAndStays() {
        // Stopping the backend before the splash is built makes its startup request fail, which is
        // the case the error toast covers.
        Host.backend().stop();
        Robolectric.buildActivity(ActivitySplash.class).setup();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        }, 20000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errornoresponse), ShadowToast.getTextOfLatestToast());
        // A null result from the one-second wait means the splash started no other activity.
        assertNull(Host.followStartedActivity(1000));
    }
}
