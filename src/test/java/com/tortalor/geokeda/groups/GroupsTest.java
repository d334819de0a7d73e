/*
 * Tests the groups screens: the tabbed pager reached from the main menu, the group detail opened
 * by id, and joining and leaving a group. Each tab page is a fragment whose list loads on its own.
 * The helpers fetch a page's fragment through the pager adapter and wait until its list has rows
 * before reading it. Membership changes are checked both in the backend store and in the app's
 * Domain singleton.
 */
package com.tortalor.geokeda.groups;

import static com.tortalor.geokeda.groups.GroupsTestSupport.confirmDialog;
import static com.tortalor.geokeda.groups.GroupsTestSupport.loginAs;
import static com.tortalor.geokeda.groups.GroupsTestSupport.store;
import static com.tortalor.geokeda.groups.GroupsTestSupport.waitFor;
import static com.tortalor.geokeda.groups.GroupsTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityGroupDetail;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.adapters.AdapterGroups;
import com.tortalor.geokeda.community.MainMenuTestSupport;
import com.tortalor.geokeda.content.data.Domain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void setUp() {
        Host.start();
        // This runs after Host.start(), so every test begins logged in as user 1 in granada.
        loginAs("1", "ana");
    }

    private static ViewPager openGroupsFromMainScreen() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.mainDrawerList);
        // The drawer click needs only the position and id, so the view is null; the pager
        // appearing afterwards shows that the groups section opened.
        drawer.performItemClick(null, 10, 10);
        assertTrue(waitFor(() -> main.findViewById(R.id.pager) != null));
        return (ViewPager) main.findViewById(R.id.pager);
    }

    /** The list shown on page pos of the groups pager, once loaded. */
    private static ListView groupsList(ViewPager pager, int pos, int listId) {
        pager.setCurrentItem(pos);
        return loadedList(pager, pos, listId);
    }

    /** The list on page pos of the groups pager, once loaded, without moving the pager. */
    private static ListView loadedList(ViewPager pager, int pos, int listId) {
        // The pager already holds the fragment for the current page and its neighbours, so
        // instantiateItem hands that fragment back; its getView is the page's inflated layout that
        // holds the list.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pos);
        ListView list = (ListView) page.getView().findViewById(listId);
        // The wait ends when at least one row is in; an empty list counts as not yet loaded, so a
        // page with no groups would time out here.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return list;
    }

    private static AdapterGroups groups(ListView list) {
        // A list with header or footer views wraps its adapter in a HeaderViewListAdapter, so the
        // AdapterGroups inside is unwrapped before it is used.
        return (AdapterGroups) (list.getAdapter() instanceof AdapterGroups ? list.getAdapter()
                : ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
    }

    @Test
    public void mainScreenGroupsShowsMyGroupsAndCommunityWithGroup42First() {
        ViewPager pager = openGroupsFromMainScreen();
        AdapterGroups mine = groups(groupsList(pager, 0, R.id.glistList));
        // User 1 is expected to have 6 groups, with the one at index 5 being the last in the list.
        assertEquals(6, mine.getCount());
        assertEquals("Senderismo", mine.getGroup(5).title);

        // Page 1 is opened and loaded before page 3; its list is not used further.
        groupsList(pager, 1, R.id.listparallaxListView);
        AdapterGroups community = groups(groupsList(pager, 3, R.id.listparallaxListView));
        assertEquals("42", community.getGroup(0).id);
        assertEquals(2, community.getCount());
    }

    /** The tab pages share one progress dialog: none is left once they load, and Deporte and Grupos again open. */
    @Test
    public void groupsFromTheMenuLeaveNoProgressDialog() throws Exception {
        ActivityMain main = MainMenuTestSupport.login("ana", "ana12345");
        // The loop runs twice, so opening the groups section again, when the pages already exist,
        // must also leave no dialog behind.
        for (int i = 0; i < 2; i++) {
            // The stand-in holds both tabs' answers until the tap is done; both come in before the looper runs again.
            synchronized (store()) {
                assertTrue(MainMenuTestSupport.tapMenu(main, R.string.menu_groups));
            }
            // This is a real one-second pause on the test thread, not a looper wait, so work that
            // finishes off the main thread is in before loadedList drives the looper.
            Thread.sleep(1000);
            ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
            loadedList(pager, 0, R.id.glistList);
            loadedList(pager, 1, R.id.listparallaxListView);
            // "progressDialog" is the tag of the shared dialog fragment, so null means no progress
            // dialog is left.
            assertNull(main.getSupportFragmentManager().findFragmentByTag("progressDialog"));

            // The tab is found by its title text; tapping it brings in pages 2 and 3, which must
            // also leave no dialog behind.
            Host.findByText(main.findViewById(R.id.sliding_tabs), main.getString(R.string.groups_sport)).performClick();
            loadedList(pager, 2, R.id.listparallaxListView);
            loadedList(pager, 3, R.id.listparallaxListView);
            assertNull(main.getSupportFragmentManager().findFragmentByTag("progressDialog"));
        }
    }

    @Test
    public void detailByIdShowsCountDescriptionAndLinks() {
        ActivityGroupDetail detail = Robolectric.buildActivity(ActivityGroupDetail.class,
                new Intent().putExtra("gid", "42")).setup().get();
        TextView count = (TextView) detail.findViewById(R.id.groupdetailNumParticipantsTV);
        // The count is filled in only once the group loads, so the wait is for the text; "4" is
        // the seeded member count of group 42.
        assertTrue(waitFor(() -> "4".equals(count.getText().toString())));
        assertEquals("El punto de encuentro de todos los usuarios.",
                ((TextView) detail.findViewById(R.id.groupdetailDescription)).getText().toString());
        // The button offers to unsubscribe because user 1 is already a member of group 42.
        assertEquals(detail.getString(R.string.detail_group_unsubscribe),
                ((TextView) detail.findViewById(R.id.groupdetailSubscriptTV)).getText().toString());

        detail.findViewById(R.id.groupdetailParticipantsLL).performClick();
        Intent members = shadowOf(detail).getNextStartedActivity();
        assertEquals("42", members.getStringExtra("gid"));
        detail.findViewById(R.id.groupdetailWallLL).performClick();
        Intent wall = shadowOf(detail).getNextStartedActivity();
        // A member's wall is opened with status 1.
        assertEquals(1, wall.getIntExtra("status", 0));
    }

    @Test
    public void joinFromTheListThenLeaveAfterConfirming() {
        ViewPager pager = openGroupsFromMainScreen();
        groupsList(pager, 0, R.id.glistList);
        groupsList(pager, 1, R.id.listparallaxListView);
        ListView sport = groupsList(pager, 2, R.id.listparallaxListView);
        int pos = 0;
        // This walks the sport list until it reaches group "12", so that group has to be on the
        // list or the walk runs off its end.
        while (!"12".equals(groups(sport).getGroup(pos).id))
            pos++;
        sport.performItemClick(null, pos, pos);
        Activity detail = Host.followStartedActivity(5000);
        TextView count = (TextView) detail.findViewById(R.id.groupdetailNumParticipantsTV);
        assertEquals("1", count.getText().toString());

        // The same button toggles membership: joining happens at once, and the member count goes
        // from 1 to 2.
        detail.findViewById(R.id.groupdetailSubscriptLL).performClick();
        assertTrue(waitForToast(R.string.toast_joinedtogroup));
        assertEquals("2", count.getText().toString());
        assertTrue(store().groups.get("12").members.contains("1"));
        // Joining updates both the store's member set and the local list of my groups kept in
        // Domain.
        assertTrue(Domain.Singleton.getMyGroups().contains("12"));

        // Leaving goes through the dialog tagged "unsuscribeDialog" first, and nothing changes
        // until it is confirmed.
        detail.findViewById(R.id.groupdetailSubscriptLL).performClick();
        confirmDialog((ActivityGroupDetail) detail, "unsuscribeDialog");
        assertTrue(waitForToast(R.string.toast_disjoinedtogroup));
        assertEquals("1", count.getText().toString());
        assertFalse(store().groups.get("12").members.contains("1"));
        assertFalse(Domain.Singleton.getMyGroups().contains("12"));
        // After leaving, the detail sets a result for whoever started it: code 101 with status 0,
        // the same status the wall receives for a non-member.
        assertEquals(101, shadowOf(detail).getResultCode());
        assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra("status", -1));
    }
}
