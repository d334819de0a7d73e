/*
 * Robolectric tests of ad behaviour driven by the backend. The ads flag in the Store is read at
 * startup, saved in the app preferences under ads_enable, and decides whether the banner view
 * exists on the regions screen. Each comment posted on an event detail screen raises the
 * ads_Interstitial_timer preference by one.
 */
package com.tortalor.geokeda.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityRegions;
import com.tortalor.geokeda.app.activities.ActivitySplash;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.UserPersistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.Store;
import host.Host;

/** The banner follows the ads flag the start downloads; the interstitial counter of comments. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Application app;
    /**
     * The app's own preferences file, read directly to check what the app wrote into it.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("App_Preferences", 0);
    }

    private Activity startAppWithAds(long enabled) {
        Store st = Host.backend().store();
        // The flag is changed under the Store's lock before the splash is built, so the startup
        // request already sees the new value.
        synchronized (st) {
            st.adsEnabled = enabled;
        }
        Robolectric.buildActivity(ActivitySplash.class).setup();
        return Host.followStartedActivity(20000);
    }

    @Test
    public void bannerShownOrRemovedByTheStartsAdsFlag() {
        Activity regions = startAppWithAds(0);
        assertTrue(regions instanceof ActivityRegions);
        // The default of 1 given to getLong would make this check fail if the app had never
        // written the key, so reading 0 proves it was written; the second run uses a default of 0
        // for the same reason.
        assertEquals(0L, prefs.getLong("ads_enable", 1));
        // With ads off, the banner view is missing from the layout altogether rather than just
        // hidden.
        assertNull(regions.findViewById(R.id.adview));

        // Starting a second time with the flag on shows that the value is read again on every
        // start, not kept from the first run.
        regions = startAppWithAds(1);
        assertEquals(1L, prefs.getLong("ads_enable", 0));
        assertTrue(regions.findViewById(R.id.adview) instanceof AdView);
    }

    @Test
    public void everyCommentCountsTowardsTheInterstitial() {
        // Province and user id 1 are stored directly, skipping the login screen, so the detail
        // screen can post comments as that user.
        Domain.Singleton.setProvince(app, "granada");
        Domain.Singleton.setUser(app, new UserPersistence("1", "ana", "tok-ana", ""));
        EventFull ev = new EventFull();
        ev.id = "101";
        final Activity detail = Robolectric.buildActivity(ActivityEventDetail.class,
                new Intent(app, ActivityEventDetail.class).putExtra("event", ev).putExtra("index", 1)).setup().get();
        for (int n = 1; n <= 3; n++) {
            assertTrue(Host.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The send button is missing or disabled until the screen is ready, so each
                    // round waits for it before typing.
                    return detail.findViewById(R.id.wwriteSend) != null && detail.findViewById(R.id.wwriteSend).isEnabled();
                }
            }, 15000));
            ((EditText) detail.findViewById(R.id.wwriteEt)).setText("Comentario " + n);
            detail.findViewById(R.id.wwriteSend).performClick();
            // The round number is copied into a final local so the anonymous Callable can capture
            // it.
            final int count = n;
            assertTrue(Host.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // After round n the counter must equal n exactly, giving 1, 2 and then 3.
                    return prefs.getInt("ads_Interstitial_timer", 0) == count;
                }
            }, 15000));
        }
        // the ad service stand-in never has an ad loaded, so the counter is not reset at 3
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.wwriteSend).isEnabled();
            }
        }, 15000);
        // The wait above is not asserted; it only lets the third post finish, so any late reset of
        // the counter would show up in this check.
        assertEquals(3, prefs.getInt("ads_Interstitial_timer", 0));
    }
}
