/*
 * Checks that a web link to an event on another province's subdomain goes through the event detail
 * screen. The manifest must route the VIEW intent there. The screen then starts
 * ActivityChangeNotCity with the event id and province taken from the link. Accepting it leads to
 * a new event detail in that province that shows the linked event. setUp logs in to granada, so
 * the link's madrid province always differs from the current one.
 */
package com.tortalor.geokeda.eventdetail;

import static com.tortalor.geokeda.eventdetail.EventDetailSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityChangeNotCity;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.content.data.Domain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

/** A link to an event of another province switches province and opens the event. */
@RunWith(RobolectricTestRunner.class)
public class EventLinkTest {

    @Before
    public void setUp() {
        Host.start();
        login("granada", "ana@example.org", "ana12345");
    }

    @Test
    public void linkToAnotherProvinceSwitchesAndOpensTheEvent() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://madrid.geokeda.es/index.php?option=com_zcalendar&task=view&vmode=e&eid=107&Itemid=388"));
        // el manifiesto acepta el enlace en la pantalla del evento
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        // Exactly one activity must resolve the link, and it must be ActivityEventDetail; a second
        // activity whose filter matched the same URL would fail this.
        assertEquals(1, found.size());
        assertEquals(ActivityEventDetail.class.getName(), found.get(0).activityInfo.name);

        // The resolved class name is set on the link, so the started activity gets the same action
        // and data that the resolved VIEW intent carries.
        start(ActivityEventDetail.class, link.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name));
        Activity change = Host.followStartedActivity(5000);
        assertTrue(change instanceof ActivityChangeNotCity);
        // The eid query value 107 and the madrid subdomain are what the change screen receives as
        // id and prov.
        assertEquals("107", change.getIntent().getStringExtra("id"));
        assertEquals("madrid", change.getIntent().getStringExtra("prov"));
        View accept = change.findViewById(R.id.viewAccept);
        // Accept is clicked only when it is shown.
        if (accept.getVisibility() == View.VISIBLE)
            accept.performClick();

        final Activity[] event = new Activity[1];
        // followStartedActivity is retried inside waitFor until it returns an activity, which is
        // kept in the array so the anonymous class can hand it out.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                event[0] = Host.followStartedActivity(100);
                return event[0] != null;
            }
        }));
        assertTrue(event[0] instanceof ActivityEventDetail);
        // After the switch the domain's province must be madrid, and the title of event 107 must
        // appear on the new detail screen.
        assertEquals("madrid", Domain.Singleton.getProvince(event[0]).id);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.visibleTexts(event[0]).contains("Ruta de tapas por La Latina");
            }
        }));
    }

    @Test
    public void secureLinkNamesTheSameProvince() {
        // The https form of the same link must reach the same province switch; only the scheme
        // differs from the first test.
        start(ActivityEventDetail.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://madrid.geokeda.es/index.php?option=com_zcalendar&task=view&vmode=e&eid=107&Itemid=388"))
                .setClass(RuntimeEnvironment.getApplication(), ActivityEventDetail.class));
        Activity change = Host.followStartedActivity(5000);
        assertTrue(change instanceof ActivityChangeNotCity);
        assertEquals("madrid", change.getIntent().getStringExtra("prov"));
    }
}
