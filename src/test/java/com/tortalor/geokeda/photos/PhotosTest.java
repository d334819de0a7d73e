/*
 * Covers the photo screens: the group gallery preview, album lists and paged album grids, the
 * full-screen gallery actions, reporting, removing, uploading and zoom. Photos are added to the
 * backend store directly as real JPEG bytes. Album and Photo objects are built by hand the way the
 * album list passes them on, so each screen can be started alone with its extras. Robolectric does
 * not pass results between activities, so the tests relay started intents and result intents
 * themselves with receiveResult and check the store afterwards.
 */
package com.tortalor.geokeda.photos;

import static com.tortalor.geokeda.groups.GroupsTestSupport.confirmDialog;
import static com.tortalor.geokeda.groups.GroupsTestSupport.jpeg;
import static com.tortalor.geokeda.groups.GroupsTestSupport.loginAs;
import static com.tortalor.geokeda.groups.GroupsTestSupport.store;
import static com.tortalor.geokeda.groups.GroupsTestSupport.waitFor;
import static com.tortalor.geokeda.groups.GroupsTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityAlbum;
import com.tortalor.geokeda.app.activities.ActivityAlbumGalleryFullScreen;
import com.tortalor.geokeda.app.activities.ActivityAlbumUploadPhoto;
import com.tortalor.geokeda.app.activities.ActivityAlbums;
import com.tortalor.geokeda.app.activities.ActivityGroupDetail;
import com.tortalor.geokeda.app.activities.ActivityMyAlbum;
import com.tortalor.geokeda.app.activities.ActivityMyAlbums;
import com.tortalor.geokeda.app.activities.ActivityProfile;
import com.tortalor.geokeda.app.activities.ActivityReportPhoto;
import com.tortalor.geokeda.app.activities.ActivityZoomImage;
import com.tortalor.geokeda.content.model.Album;
import com.tortalor.geokeda.content.model.Event;
import com.tortalor.geokeda.content.model.Photo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.Store;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @Before
    public void setUp() {
        Host.start();
        loginAs("1", "ana");
    }

    /** A photo kept by the stand-in as if userId had uploaded it. */
    private static Store.Photo photo(String userId, String eventId, String groupId, String catId) throws Exception {
        // Each call writes a fresh JPEG and reads its bytes, so every stored photo has its own
        // real image data.
        byte[] data = java.nio.file.Files.readAllBytes(jpeg().toPath());
        // The tests pass either an event id or a group id, with the other left null, to place the
        // photo in an event album or in the group's general album.
        return store().addPhoto(store().users.get(userId), "granada", data, "image/jpeg", eventId, groupId, catId);
    }

    /**
     * This builds the app-side Photo the screens expect from a stored photo, with the thumbnail
     * URL the same as the full image URL and the author's name taken from the store.
     */
    private static Photo appPhoto(Store.Photo p) {
        Photo ph = new Photo();
        ph.id = p.id;
        ph.url_photo = store().url(p.file);
        ph.url_photo_thumbnail = ph.url_photo;
        ph.user_id = p.userId;
        ph.username = store().nameOf(p.userId);
        return ph;
    }

    /** Group 1's album as the album list hands it over, with these photos. */
    private static Album groupAlbum(Store.Photo... photos) {
        // Group id "1" ties the album to group 1, and numPhotos is set to the number of photos
        // given, so an empty call gives an empty album of that group.
        Album a = new Album();
        a.setGroupID("1");
        a.photos = new ArrayList<>();
        for (Store.Photo p : photos)
            a.photos.add(appPhoto(p));
        a.numPhotos = photos.length;
        return a;
    }

    /**
     * The target type at the call site picks T, so an item of another type fails with a
     * ClassCastException where it is assigned.
     */
    private static <T> T adapterItem(AdapterView<?> list, int pos) {
        @SuppressWarnings("unchecked")
        T t = (T) list.getAdapter().getItem(pos);
        return t;
    }

    @Test
    public void groupDetailGalleryAlbumsAndPagedAlbumPhotos() throws Exception {
        // Two group-1 photos by user 2, then 31 photos of event 101 by user 3, which gives the
        // albums screen a general album and an event album.
        photo("2", null, "1", "7");
        photo("2", null, "1", "7");
        for (int i = 0; i < 31; i++)
            photo("3", "101", null, "7");
        ActivityGroupDetail detail = Robolectric.buildActivity(ActivityGroupDetail.class, new Intent().putExtra("gid", "1")).setup().get();
        LinearLayout preview = (LinearLayout) detail.findViewById(R.id.groupdetailGalleryContainer);
        assertTrue(waitFor(() -> preview.getChildCount() == 5));

        detail.findViewById(R.id.groupdetailGallery).performClick();
        Activity albums = Host.followStartedActivity(5000);
        assertTrue(albums instanceof ActivityAlbums);
        ListView list = (ListView) albums.findViewById(R.id.glistList);
        // The list is expected to hold the general group album with its 2 photos, followed by the
        // album of event 101.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        Album general = adapterItem(list, 0), event = adapterItem(list, 1);
        assertEquals(albums.getString(R.string.photo_general_group_album), general.name);
        assertEquals(2, general.numPhotos);
        assertEquals("Carrera por el Genil", event.name);

        list.performItemClick(null, 1, 1);
        Activity album = Host.followStartedActivity(5000);
        assertTrue(album instanceof ActivityAlbum);
        AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.ggridGrid);
        // The first page holds 30 of the event's 31 photos; selecting index 29, the last loaded,
        // pulls in the remaining 1.
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 30));
        grid.setSelection(29);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 31));
    }

    @Test
    public void fullScreenGallerySwipesOpensAuthorDownloadsAndReports() throws Exception {
        Store.Photo first = photo("2", null, "1", "7"), second = photo("3", null, "1", "7");
        ActivityAlbumGalleryFullScreen gallery = Robolectric.buildActivity(ActivityAlbumGalleryFullScreen.class, new Intent()
                .putExtra("album", groupAlbum(first, second)).putExtra("position", 0).putExtra("title", "Running")).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // The looper runs for 200 so page 1 is created; each page is tagged with its photo id plus
        // "_view", which is how the page for the second photo is found.
        Host.idleUntil(() -> false, 200);
        View page = pager.findViewWithTag(second.id + "_view");
        page.findViewById(R.id.textViewAuthor).performClick();
        Intent profile = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ActivityProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("3", profile.getStringExtra("uid"));

        // someone else's photo: download and report, no remove
        shadowOf(gallery).clickMenuItem(R.id.moreOptions);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, options.getListView().getAdapter().getCount());
        shadowOf(options).clickOnItem(0);
        DownloadManager dm = (DownloadManager) gallery.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow DownloadManager keeps the requests it was given, so request 0 must point at
        // the store URL of the second photo's full image.
        assertEquals(Uri.parse(store().url(second.file)), shadowOf(shadowOf(dm).getRequest(0)).getUri());

        shadowOf(gallery).clickMenuItem(R.id.moreOptions);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent report = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ActivityReportPhoto.class.getName(), report.getComponent().getClassName());
        assertEquals(second.id, ((Photo) report.getParcelableExtra("photo")).id);
    }

    /**
     * This builds the report screen for the photo, picks the inappropriate cause only when
     * withCause is set, always fills in the explanation, and taps report; the activity is returned
     * so its finishing state can be checked.
     */
    private static ActivityReportPhoto report(Photo photo, boolean withCause) {
        ActivityReportPhoto a = Robolectric.buildActivity(ActivityReportPhoto.class, new Intent().putExtra("photo", photo)).setup().get();
        if (withCause)
            ((RadioGroup) a.findViewById(R.id.reportphotoCauseRG)).check(R.id.reportphotoInappropriateRB);
        ((EditText) a.findViewById(R.id.reportphotoExplainEt)).setText("No tiene nada que ver con el grupo");
        a.findViewById(R.id.reportphotoReportBt).performClick();
        return a;
    }

    @Test
    public void reportNeedsCauseAndTextAndOnlyOnce() throws Exception {
        Photo p = appPhoto(photo("2", null, "1", "7"));
        report(p, false);
        // Without a cause the screen only asks for the fields to be filled, and the store receives
        // no report.
        assertEquals(ShadowToast.getTextOfLatestToast(), org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.fill_fields));
        assertTrue(store().reports.isEmpty());

        ActivityReportPhoto done = report(p, true);
        assertTrue(waitForToast(R.string.photo_report_done));
        assertTrue(done.isFinishing());
        // The radio button chosen maps to the stored cause value "inappropiate".
        assertEquals("inappropiate", store().reports.get(0).cause);

        // A second report of the same photo by the same user shows the already-reported toast and
        // still closes the screen, and the store keeps just the one report.
        ActivityReportPhoto again = report(p, true);
        assertTrue(waitForToast(R.string.photo_report_already));
        assertTrue(again.isFinishing());
        assertEquals(1, store().reports.size());
    }

    @Test
    public void ownPhotoCanBeRemovedFromTheGallery() throws Exception {
        Store.Photo mine = photo("1", null, "1", "7");
        ActivityAlbumGalleryFullScreen gallery = Robolectric.buildActivity(ActivityAlbumGalleryFullScreen.class, new Intent()
                .putExtra("album", groupAlbum(mine)).putExtra("position", 0)).setup().get();
        shadowOf(gallery).clickMenuItem(R.id.moreOptions);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, options.getListView().getAdapter().getCount());
        shadowOf(options).clickOnItem(2);
        // Remove asks for confirmation in a dialog fragment tagged "dialog"; the photo leaves the
        // store only after it is confirmed.
        confirmDialog(gallery, "dialog");
        assertTrue(waitForToast(R.string.photo_remove_done));
        // The gallery returns RESULT_OK with the removed photo, so the screen that opened it can
        // tell which photo to drop.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(mine.id, ((Photo) shadowOf(gallery).getResultIntent().getParcelableExtra("photo")).id);
        assertFalse(store().photos.containsKey(mine.id));
    }

    @Test
    public void uploadedPhotoAppearsInTheAlbum() throws Exception {
        // The album starts empty, so after the upload the grid's only item must be the new photo.
        Album a = groupAlbum();
        ActivityAlbum album = Robolectric.buildActivity(ActivityAlbum.class, new Intent().putExtra("album", a).putExtra("title", "Running")).setup().get();
        AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.ggridGrid);
        Host.idleUntil(() -> false, 300);
        shadowOf(album).clickMenuItem(R.id.menuAddPhoto);
        Intent toUpload = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(ActivityAlbumUploadPhoto.class.getName(), toUpload.getComponent().getClassName());
        // The upload screen is built from the captured intent, so it gets exactly the extras the
        // album sent.
        Activity upload = Robolectric.buildActivity(ActivityAlbumUploadPhoto.class, toUpload).setup().get();

        // the photo chooser opens at once: gallery
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The gallery pick is started only after the looper runs, so the test waits for it to
        // appear before taking it.
        assertTrue(waitFor(() -> shadowOf(upload).peekNextStartedActivityForResult() != null));
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
        shadowOf(upload).clickMenuItem(R.id.menuUpload);
        assertTrue(waitForToast(R.string.photo_upload_done));
        assertTrue(upload.isFinishing());
        Photo sent = shadowOf(upload).getResultIntent().getParcelableExtra("photo");
        assertEquals("1", store().photos.get(sent.id).groupId);

        // Handing the upload's result to the album adds the new photo to its grid directly, and
        // the count is checked at once with no wait.
        shadowOf(album).receiveResult(toUpload, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(sent.id, ((Photo) grid.getAdapter().getItem(0)).id);
    }

    @Test
    public void uploadFromTheGroupAlbumsBoundToOneOfMyEvents() throws Exception {
        // With chooseAlbum set and group id "1", the upload screen lets the user tie the photo to
        // one of their events.
        ActivityAlbumUploadPhoto upload = Robolectric.buildActivity(ActivityAlbumUploadPhoto.class, new Intent()
                .putExtra("chooseAlbum", true).putExtra("gid", "1")).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shadowOf(upload).peekNextStartedActivityForResult() != null));
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));

        upload.findViewById(R.id.chooseEvent).performClick();
        // The event chooser is asked to return the tapped event rather than open it, and to list
        // user "1"'s events.
        Intent choose = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertTrue(choose.getBooleanExtra("onPressEventReturn", false));
        assertEquals("1", choose.getStringExtra("uid"));
        // This Event stands for what the chooser would return; id "101" matches the event the
        // store already knows.
        Event mine = new Event();
        mine.id = "101";
        mine.category = "7";
        mine.title = "Carrera por el Genil";
        shadowOf(upload).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("event", mine));
        assertEquals(View.VISIBLE, upload.findViewById(R.id.choosedEvent).getVisibility());

        shadowOf(upload).clickMenuItem(R.id.menuUpload);
        assertTrue(waitForToast(R.string.photo_upload_done));
        Photo sent = shadowOf(upload).getResultIntent().getParcelableExtra("photo");
        assertEquals("101", store().photos.get(sent.id).eventId);
        // The result also carries the album, with event_id "101", so the caller knows which album
        // the photo joined.
        assertEquals("101", ((Album) shadowOf(upload).getResultIntent().getParcelableExtra("album")).event_id);
    }

    @Test
    public void myAlbumsListsMyAlbumsAndTheirPhotos() throws Exception {
        // User 1 has two photos in event 101 and one in group 1; user 2's photo in event 101 is
        // not user 1's, so user 1's event album is expected to show 2 photos, not 3.
        photo("1", "101", null, "7");
        photo("1", "101", null, "7");
        photo("1", null, "1", "7");
        photo("2", "101", null, "7");
        ActivityMyAlbums myAlbums = Robolectric.buildActivity(ActivityMyAlbums.class).setup().get();
        ListView list = (ListView) myAlbums.findViewById(R.id.glistList);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
        int pos = 0;
        // This walks the albums until it reaches the one for event "101", so that album has to be
        // listed.
        while (!"101".equals(((Album) adapterItem(list, pos)).event_id))
            pos++;
        list.performItemClick(null, pos, pos);
        Activity album = Host.followStartedActivity(5000);
        assertTrue(album instanceof ActivityMyAlbum);
        AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.ggridGrid);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2));
    }

    @Test
    public void zoomShowsTheImageTheStandInServes() throws Exception {
        Photo p = appPhoto(photo("2", null, "1", "7"));
        ActivityZoomImage zoom = Robolectric.buildActivity(ActivityZoomImage.class, new Intent().putExtra("photo", p)).setup().get();
        ImageView image = (ImageView) zoom.findViewById(R.id.imageViewZoom);
        // The width of 40 is the width jpeg() draws, so a match shows the bitmap was decoded from
        // the JPEG the store serves.
        assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40));
    }
}
