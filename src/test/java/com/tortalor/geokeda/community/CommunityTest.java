/*
 * Robolectric tests of the community screens against the running backend. The activity feed loads
 * more rows on scrolling, shows a newly added entry after a refresh, and opens group or event
 * detail from a row. Notifications list only other users' entries on the logged-in user's own
 * events and groups, or else the empty text. Top members are ordered by points and open a profile.
 * The share screen sends a Facebook invite and opens Twitter through a view Intent. Most tests log
 * in and reach each screen through MainMenuTestSupport.
 */
package com.tortalor.geokeda.community;

import static com.tortalor.geokeda.community.MainMenuTestSupport.login;
import static com.tortalor.geokeda.community.MainMenuTestSupport.tapMenu;
import static com.tortalor.geokeda.community.MainMenuTestSupport.waitFor;
import static com.tortalor.geokeda.community.MainMenuTestSupport.waitForText;
import static com.tortalor.geokeda.community.MainMenuTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.facebook.FacebookStandIn;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityGeoActivity;
import com.tortalor.geokeda.app.activities.ActivityGroupDetail;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.activities.ActivityProfile;
import com.tortalor.geokeda.app.activities.ActivityTopMembers;
import com.tortalor.geokeda.content.model.EventFull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import es.tortalor.lib.pulltorefresh.PullToRefreshListView;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /** Rows of a list without its header and footer rows. */
    private static int rows(ListView list) {
        // getCount includes header and footer views, so they are subtracted. For example, 11 items
        // with one header and no footer give 10 rows.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void activityFeedPagesRefreshesAndOpensItsEventOrGroup() {
        assertTrue(tapMenu(login("ana", "ana12345"), R.string.menu_activity));
        // The activity menu entry starts a separate activity, which is followed here for up to 5
        // seconds.
        Activity main = Host.followStartedActivity(5000);
        assertTrue(main instanceof ActivityGeoActivity);
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.glistptrList);
        final ListView list = ptr.getRefreshableView();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first page must hold exactly ten entries before the scroll is attempted.
                return rows(list) == 10;
            }
        }));
        // al llegar al final se pide la pagina siguiente
        for (int i = 0; i < list.getCount() && list.getLastVisiblePosition() < list.getCount() - 1; i++)
            list.scrollListBy(list.getHeight());
        // More than ten rows can only appear after the scroll to the bottom made the list ask for
        // the next page.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) > 10;
            }
        }));

        // otro usuario escribe en el muro de un grupo; al refrescar sale arriba
        Host.backend().store().activity("granada", "Grupo", "comentado", "3", "42", "Senderismo", "¿Quién viene el domingo?");
        // Starting the refresh from code triggers the reload, and the new wall entry must then
        // appear on screen.
        ptr.setRefreshing(true);
        assertTrue(waitForText(main, "¿Quién viene el domingo?"));

        // la fila 0 es la cabecera del refresco
        list.performItemClick(null, 1, 1);
        // Position 1 is the newest entry, the group comment just added, so the click starts group
        // detail with gid 42.
        Intent group = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityGroupDetail.class.getName(), group.getComponent().getClassName());
        assertEquals("42", group.getStringExtra("gid"));

        // Position 2 is the next feed entry, which is about one of the seeded events.
        list.performItemClick(null, 2, 2);
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEventDetail.class.getName(), event.getComponent().getClassName());
        // The regex accepts any of the ids 101 to 105, so the test does not depend on which event
        // entry comes second.
        assertTrue(((EventFull) event.getParcelableExtra("event")).id.matches("10[1-5]"));
    }

    @Test
    public void notificationsListOthersEntriesOnTheUsersEventsAndGroupsAndOpenThem() {
        // luis escribe en el muro de Senderismo, grupo de ana; y en uno de marta que ana no sigue
        Host.backend().store().activity("granada", "Grupo", "comentado", "3", "5", "Senderismo", "¿Quién viene el domingo?");
        Host.backend().store().activity("granada", "Grupo", "comentado", "3", "9", "Escalada", "Vía nueva en Monachil");
        ActivityMain main = login("ana", "ana12345");
        assertTrue(tapMenu(main, R.string.menu_notifications));
        assertTrue(waitForText(main, "¿Quién viene el domingo?"));
        // The progress view is gone once loading has finished, so the texts read next come from a
        // complete list.
        assertEquals(View.GONE, main.findViewById(R.id.glistProgress).getVisibility());
        List<String> texts = Host.visibleTexts(main);
        // el comentario de luis en la carrera a la que va ana, no el suyo propio ni el de otro grupo
        assertTrue(texts.contains("¿Se puede ir con perro?"));
        assertFalse(texts.contains("Claro que sí, con correa."));
        assertFalse(texts.contains("Vía nueva en Monachil"));
        // Cine de verano es de luis y ana no va
        assertFalse(texts.contains("Cine de verano"));

        ListView list = (ListView) main.findViewById(R.id.glistList);
        // This list has no refresh header, so row 0 is the newest notification, the group comment,
        // and it starts group detail with gid 5.
        list.performItemClick(null, 0, 0);
        Intent group = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityGroupDetail.class.getName(), group.getComponent().getClassName());
        assertEquals("5", group.getStringExtra("gid"));
        // Row 1 is an event notification; any of the ids 101, 102 or 104 is accepted.
        list.performItemClick(null, 1, 1);
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEventDetail.class.getName(), event.getComponent().getClassName());
        assertTrue(((EventFull) event.getParcelableExtra("event")).id.matches("10[124]"));
    }

    @Test
    public void notificationsOfAUserWithNoneShowTheEmptyText() {
        // This seed user has no qualifying entries, so the list must show its empty text.
        ActivityMain main = login("marta", "marta12345");
        assertTrue(tapMenu(main, R.string.menu_notifications));
        assertTrue(waitForText(main, main.getString(R.string.Notifications_empty)));
    }

    @Test
    public void topMembersAreRankedAndOpenTheProfile() {
        ActivityMain main = login("ana", "ana12345");
        assertTrue(tapMenu(main, R.string.menu_top_members));
        Activity top = Host.followStartedActivity(5000);
        assertTrue(top instanceof ActivityTopMembers);
        // Waiting for the top member's name ensures the ranked list has loaded before the
        // positions of the names are compared.
        assertTrue(waitForText(top, "moderador"));
        List<String> texts = Host.visibleTexts(top);
        // mas puntos primero: moderador (300) antes que ana (120) y luis
        assertTrue(texts.indexOf("moderador") < texts.indexOf("ana"));
        assertTrue(texts.indexOf("ana") < texts.indexOf("luis"));

        ListView list = (ListView) top.findViewById(R.id.listView);
        // Row 0 is the top-ranked member, and the profile screen receives that member's id, 2, as
        // uid.
        list.performItemClick(null, 0, 0);
        Intent profile = shadowOf(top).getNextStartedActivity();
        assertEquals(ActivityProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("2", profile.getStringExtra("uid"));
    }

    @Test
    public void shareInvitesFacebookFriendsAndOpensTwitter() {
        ActivityMain main = login("ana", "ana12345");
        assertTrue(tapMenu(main, R.string.menu_share));
        // The identity and dialog result are set after the share screen opens but before the
        // invite button is clicked, so the invite flow reads them.
        FacebookStandIn.setIdentity("fb-ana", "fb-token", "ana@example.org", "Ana", "García", "female");
        Bundle sent = new Bundle();
        sent.putString("request", "req-1");
        // A dialog result carrying a request id leads to the request-sent toast.
        FacebookStandIn.setDialogResult(sent);
        main.findViewById(R.id.socialnetworksFacebookInvite).performClick();
        assertTrue(waitForToast(R.string.dialog_request_sent));
        // Clearing the identity and result keeps them from leaking into later tests.
        FacebookStandIn.clear();

        main.findViewById(R.id.message_social_post_tweet).performClick();
        // Robolectric records the started Intent instead of opening another app, so only its
        // action and data are checked.
        Intent twitter = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertTrue(twitter.getDataString().startsWith("twitter://user"));
    }
}
