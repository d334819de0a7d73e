/*
 * Exercises a group's wall and its participant list against the backend store. Posts are written
 * straight into the store, then the wall activity is built with the extras the group detail would
 * pass. Every check waits on the main looper through Host until the adapter or the latest toast
 * shows the expected state. The store serves as both setup input and the final proof that an
 * action reached the backend. Results between activities are either read from the finishing
 * activity or handed back by hand with receiveResult.
 */
package com.tortalor.geokeda.groups;

import static com.tortalor.geokeda.groups.GroupsTestSupport.confirmDialog;
import static com.tortalor.geokeda.groups.GroupsTestSupport.jpeg;
import static com.tortalor.geokeda.groups.GroupsTestSupport.loginAs;
import static com.tortalor.geokeda.groups.GroupsTestSupport.store;
import static com.tortalor.geokeda.groups.GroupsTestSupport.tapPopupItem;
import static com.tortalor.geokeda.groups.GroupsTestSupport.waitFor;
import static com.tortalor.geokeda.groups.GroupsTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityGroupParticipants;
import com.tortalor.geokeda.app.activities.ActivityGroupWall;
import com.tortalor.geokeda.app.activities.ActivityWriteWithPhoto;
import com.tortalor.geokeda.app.adapters.AdapterGeneralUserList;
import com.tortalor.geokeda.app.adapters.AdapterGroupWall;
import com.tortalor.geokeda.content.model.Post;
import com.tortalor.geokeda.content.model.UserGeneralList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.Store;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class GroupWallTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Puts the post into the store map under its id, so a repeated id replaces the earlier post;
     * the tests expect the post with the largest fecha at the top of the wall.
     */
    private static Store.Post post(String id, String group, String user, String text, long fecha) {
        Store.Post p = new Store.Post();
        p.id = id;
        p.groupId = group;
        p.userId = user;
        p.text = text;
        p.fecha = fecha;
        store().posts.put(id, p);
        return p;
    }

    /** Group 42's wall as its detail opens it, with 12 posts (the newest by ana). */
    private static ActivityGroupWall openWall(int status) {
        // Ids run "901" to "9012" (the string "90" plus i, so i=10 gives "9010"); only i=12 is by
        // user "1", and its fecha of 1012 is the largest, so post "9012" is expected at position
        // 0, while the others are by user "2".
        for (int i = 1; i <= 12; i++)
            post("90" + i, "42", i == 12 ? "1" : "2", "mensaje " + i, 1000 + i);
        // The status extra is 1 when the viewer is a member and 0 when not, matching what the
        // group detail passes in the other tests.
        ActivityGroupWall wall = Robolectric.buildActivity(ActivityGroupWall.class, new Intent()
                .putExtra("gid", "42").putExtra("nameGroup", "Comunidad").putExtra("status", status)).setup().get();
        // At least 10 rather than 12 because the first page holds 10 posts; the other two load
        // only when the pagination row is reached.
        assertTrue(waitFor(() -> wallAdapter(wall) != null && wallAdapter(wall).getNumData() >= 10));
        return wall;
    }

    private static AdapterGroupWall wallAdapter(Activity wall) {
        ListView list = (ListView) wall.findViewById(R.id.glistList);
        // This returns null until the layout holding the list exists, which the waitFor conditions
        // allow for.
        return list == null ? null : (AdapterGroupWall) list.getAdapter();
    }

    private static Post shown(Activity wall, int pos) {
        // Positions are adapter positions, with 0 being the newest post.
        return (Post) wallAdapter(wall).getItem(pos);
    }

    /** The row of the list showing the post at pos (the list is scrolled to it). */
    private static View row(Activity wall, int pos) {
        ListView list = (ListView) wall.findViewById(R.id.glistList);
        // The ListView keeps children only for visible rows, so it is first scrolled to pos; the
        // idle with a condition that is never true runs the looper for the full 100 so layout
        // happens; then the child index is the offset from the first visible row (pos 10 with
        // first visible 8 gives child 2).
        list.setSelection(pos);
        Host.idleUntil(() -> false, 100);
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    @Test
    public void wallPagesRefreshesAndPosts() throws Exception {
        loginAs("1", "ana");
        ActivityGroupWall wall = openWall(1);
        assertEquals("mensaje 12", shown(wall, 0).message);
        // the pagination row at the end loads the rest
        ListView list = (ListView) wall.findViewById(R.id.glistList);
        // Only the scroll matters here: position 10 lies past the 10 loaded posts, which brings
        // the pagination row into view and starts the next page.
        row(wall, 10);
        assertTrue(waitFor(() -> wallAdapter(wall).getNumData() == 12));

        // pull to refresh brings what others wrote meanwhile
        post("999", "42", "3", "nuevo de luis", 5000);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) wall.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout has no public call that fires its listener, and setRefreshing(true)
        // does not notify it, so the private mListener field is read by reflection and called as a
        // real pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(waitFor(() -> "nuevo de luis".equals(shown(wall, 0).message)));

        // an empty text sends nothing; a text is posted and shown first
        int before = store().posts.size();
        wall.findViewById(R.id.wwriteSend).performClick();
        // The condition is never true, so the looper runs for the full 300 and any request the
        // empty send might start gets time to land.
        Host.idleUntil(() -> false, 300);
        assertEquals(before, store().posts.size());
        ((EditText) wall.findViewById(R.id.wwriteEt)).setText("hola grupo");
        wall.findViewById(R.id.wwriteSend).performClick();
        // The toast marks the end of the send; the adapter and store checks after it run without
        // further waiting.
        assertTrue(waitForToast(R.string.post_sent));
        assertEquals("hola grupo", shown(wall, 0).message);
        assertEquals(before + 1, store().posts.size());
    }

    @Test
    public void replyOpensThePostAndSendsTheReply() {
        loginAs("1", "ana");
        ActivityGroupWall wall = openWall(1);
        // Position 1 is post "9011" by user "2", the newest post that is not the viewer's own.
        Post parent = shown(wall, 1);
        row(wall, 1).findViewById(R.id.rowgrouppostReply).performClick();
        Activity thread = Host.followStartedActivity(5000);
        // The reply screen reuses the wall's list id and adapter class, showing only the parent
        // post.
        assertEquals(1, wallAdapter(thread).getNumData());
        ((EditText) thread.findViewById(R.id.wwriteEt)).setText("respuesta");
        thread.findViewById(R.id.wwriteSend).performClick();
        // The reply screen finishes itself after sending; the new post comes back in the result
        // under "newPost", with replyID set to the parent, and the stored copy has the parent id
        // in reply.
        assertTrue(waitFor(thread::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(thread).getResultCode());
        Post reply = shadowOf(thread).getResultIntent().getParcelableExtra("newPost");
        assertEquals(parent.id, reply.replyID);
        assertEquals(parent.id, store().posts.get(reply.id).reply);
    }

    @Test
    public void postWithAPhotoFromTheGallery() throws Exception {
        loginAs("1", "ana");
        ActivityGroupWall wall = openWall(1);
        ((EditText) wall.findViewById(R.id.wwriteEt)).setText("con foto");
        wall.findViewById(R.id.wwriteAddPhoto).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button of the chooser picks the gallery; it starts a separate write screen
        // that takes over the typed text.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity write = Host.followStartedActivity(5000);
        assertTrue(write instanceof ActivityWriteWithPhoto);
        Intent gallery = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Robolectric does not run a real picker, so the file Uri of a freshly written JPEG is
        // handed back as the gallery result, giving the app real bytes to decode and upload.
        shadowOf(write).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
        assertEquals("con foto", ((EditText) write.findViewById(R.id.wwriteEt)).getText().toString());
        write.findViewById(R.id.wwriteSend).performClick();
        assertTrue(waitFor(write::isFinishing));
        Post sent = shadowOf(write).getResultIntent().getParcelableExtra("newPost");
        // A photo URL in the returned post and a photoId on the stored post show that the image
        // went through the upload and not just the text.
        assertNotNull(sent.photo.url_photo);
        assertNotNull(store().posts.get(sent.id).photoId);
    }

    @Test
    public void ownPostCanBeDeletedOthersHaveNoOptions() throws Exception {
        loginAs("1", "ana");
        ActivityGroupWall wall = openWall(1);
        // Row 1 is a post by user "2", so its options button is hidden for user 1; row 0 is the
        // viewer's own post "9012".
        assertEquals(View.GONE, row(wall, 1).findViewById(R.id.rowgrouppostOptions).getVisibility());
        View own = row(wall, 0).findViewById(R.id.rowgrouppostOptions);
        assertEquals(View.VISIBLE, own.getVisibility());
        own.performClick();
        tapPopupItem(wall.getString(R.string.Delete));
        // Delete from the popup only asks for confirmation; the post leaves the store after the
        // dialog tagged "removePostDialog" is confirmed.
        confirmDialog(wall, "removePostDialog");
        assertTrue(waitForToast(R.string.comment_removed));
        assertFalse(store().posts.containsKey("9012"));
    }

    @Test
    public void ownPostIsEdited() throws Exception {
        loginAs("1", "ana");
        ActivityGroupWall wall = openWall(1);
        row(wall, 0).findViewById(R.id.rowgrouppostOptions).performClick();
        tapPopupItem(wall.getString(R.string.Edit));
        // peek leaves the intent queued so followStartedActivity can still start the edit screen;
        // the intent is kept to route the result back later, and the edit is requested with the
        // mode extra 2.
        Intent toEdit = shadowOf(wall).peekNextStartedActivityForResult().intent;
        assertEquals(2, toEdit.getIntExtra("mode", 0));
        Activity edit = Host.followStartedActivity(5000);
        ((EditText) edit.findViewById(R.id.writeEdit)).setText("mensaje corregido");
        shadowOf(edit).clickMenuItem(R.id.menuEdit);
        assertTrue(waitFor(edit::isFinishing));
        assertEquals("mensaje corregido", store().posts.get("9012").text);
        // Robolectric does not deliver results between activities, so the edit screen's result
        // intent is passed to the wall by hand; only then does row 0 show the new text.
        shadowOf(wall).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("mensaje corregido", shown(wall, 0).message);
    }

    @Test
    public void nonMemberSeesTheMessageAndNoWriteBar() {
        loginAs("3", "luis");
        // User 3 is removed from group 42 before the wall opens, so together with status 0 the
        // wall is viewed as a non-member's.
        store().groups.get("42").members.remove("3");
        ActivityGroupWall wall = openWall(0);
        // The toast appears while the wall starts, so by the time openWall returns it is already
        // the latest toast.
        assertEquals(wall.getString(R.string.nosubscribed_message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wall.findViewById(R.id.includeWrite).getVisibility());
        assertEquals(View.GONE, row(wall, 0).findViewById(R.id.rowgrouppostReply).getVisibility());
    }

    @Test
    public void membersArePaged() {
        loginAs("1", "ana");
        // This adds ids "50" to "57"; with the 4 members group 42 starts with, that gives 12, so
        // the first page shows 10 and scrolling to position 10 loads the last 2.
        for (int i = 0; i < 8; i++)
            store().groups.get("42").members.add("5" + i);
        ActivityGroupParticipants members = Robolectric.buildActivity(ActivityGroupParticipants.class, new Intent()
                .putExtra("gid", "42").putExtra("name_group", "Comunidad")).setup().get();
        ListView list = (ListView) members.findViewById(R.id.glistList);
        assertTrue(waitFor(() -> list.getAdapter() != null && ((AdapterGeneralUserList) list.getAdapter()).getNumData() == 10));
        // The first member listed is expected to be user 1.
        assertEquals("ana", ((UserGeneralList) list.getAdapter().getItem(0)).username);
        list.setSelection(10);
        assertTrue(waitFor(() -> ((AdapterGeneralUserList) list.getAdapter()).getNumData() == 12));
    }
}
