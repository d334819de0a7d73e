/*
 * Exercises event ratings reached from the detail screen. Tapping the rating block of a finished
 * event lists its ratings. The rate icon of an attended event opens ActivityRate, whose send
 * stores the rating under the user's id and finishes with RESULT_OK. The rate screen's checks
 * reject bad input without writing anything. Each test resets Host, logs in and opens an event
 * with open, which waits for the detail to arrive.
 */
package com.tortalor.geokeda.eventdetail;

import static com.tortalor.geokeda.eventdetail.EventDetailSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityRate;
import com.tortalor.geokeda.app.activities.ActivityRatings;
import com.tortalor.geokeda.content.model.UserRatings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import host.Host;

/** Ratings of a finished event, and rating one you attended, with the app's checks. */
@RunWith(RobolectricTestRunner.class)
public class RatingsTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /** The event screen once its detail has arrived, with the list scrolled to the rating block. */
    private static Activity open(String id) {
        // Waits the same way detailLoaded does in the detail tests: a missing progress view counts
        // as not loaded, and only GONE counts as loaded.
        final Activity a = openEvent(id, 0);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.progressBarContentLoading) != null
                        && a.findViewById(R.id.progressBarContentLoading).getVisibility() == View.GONE;
            }
        }));
        return a;
    }

    @Test
    public void readsRatingsOfAFinishedEvent() {
        login("granada", "luis@example.org", "luis12345");
        // Event 104 has ended, so its rating block opens the ratings list rather than the too-soon
        // toast that event 101 gives.
        open("104").findViewById(R.id.eventdetailRatingLL).performClick();
        final Activity ratings = Host.followStartedActivity(5000);
        assertTrue(ratings instanceof ActivityRatings);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.visibleTexts(ratings).contains("Muy bien organizada.");
            }
        }));
        // The first list item must be the 4-star rating by luis; the delta of 0 makes the double
        // comparison exact.
        UserRatings first = (UserRatings) ((ListView) ratings.findViewById(R.id.glistList)).getItemAtPosition(0);
        assertEquals(4.0, first.rating, 0);
        assertEquals("luis", first.username);
        // Counting occurrences catches the comment being rendered twice, which contains() alone
        // would not.
        assertEquals(1, Collections.frequency(Host.visibleTexts(ratings), "Muy bien organizada."));
    }

    @Test
    public void ratesAnAttendedEvent() {
        login("granada", "moderador@example.org", "mod12345");
        Activity detail = open("104");
        // The rate icon must be visible for the moderator on event 104 before it is clicked.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.eventdetailRateIV).getVisibility());
        detail.findViewById(R.id.eventdetailRateIV).performClick();
        final Activity rate = Host.followStartedActivity(5000);
        assertTrue(rate instanceof ActivityRate);

        ((RatingBar) rate.findViewById(R.id.rateRateRB)).setRating(5);
        ((EditText) rate.findViewById(R.id.rateCommentET)).setText("Preciosa ruta, volveré");
        rate.findViewById(R.id.rateSendRateBT).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The send is treated as done once the rate screen finishes itself.
                return rate.isFinishing();
            }
        }));
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
        // "2" is the moderator's user id in the store; the stored rating of 5.0 and the comment
        // must match what was entered.
        assertEquals(5.0, store().events.get("104").ratings.get("2").rating, 0);
        assertEquals("Preciosa ruta, volveré", store().events.get("104").ratings.get("2").comment);
        assertEquals(str(R.string.rating_rate_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateChecks() {
        login("granada", "moderador@example.org", "mod12345");
        // evento sin terminar: aun no se puede valorar
        open("101").findViewById(R.id.eventdetailRatingLL).performClick();
        // The too-soon message is formatted with an empty argument and trimmed, so its fixed text
        // can be compared with the start of the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(str(R.string.rating_too_soon, "").trim()));

        // ActivityRate is started directly with eid 104, so the checks run on an event that can be
        // rated.
        Activity rate = start(ActivityRate.class, intent(ActivityRate.class).putExtra("eid", "104"));
        RatingBar stars = (RatingBar) rate.findViewById(R.id.rateRateRB);
        EditText comment = (EditText) rate.findViewById(R.id.rateCommentET);
        View send = rate.findViewById(R.id.rateSendRateBT);

        // The first send has a comment but no stars, and the second has stars but an empty
        // comment; both must give the fill-fields toast.
        comment.setText("Bien");
        send.performClick();
        assertEquals(str(R.string.fill_fields), ShadowToast.getTextOfLatestToast());
        stars.setRating(3);
        comment.setText("");
        send.performClick();
        assertEquals(str(R.string.fill_fields), ShadowToast.getTextOfLatestToast());
        // The char array starts as 121 '\0' characters, which replace turns into 121 letters: one
        // more than the limit of 120 given to the max-chars message.
        comment.setText(new String(new char[121]).replace('\0', 'a'));
        send.performClick();
        assertEquals(str(R.string.ratings_max_chars, 120L), ShadowToast.getTextOfLatestToast());
        // After all three rejected sends the screen stays open, and the store holds no rating from
        // user "2" for event 104.
        assertFalse(rate.isFinishing());
        assertFalse(store().events.get("104").ratings.containsKey("2"));
    }
}
