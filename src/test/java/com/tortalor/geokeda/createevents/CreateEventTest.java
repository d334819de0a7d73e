/*
 * Drives the event-creation screens under Robolectric against the backend reached through Host,
 * checking what each screen shows and what ends up in the backend store. Before each test, setUp
 * starts the host and seeds the shared Domain singleton with province "granada" and user "1". The
 * private helpers act as a user would: they type, tap menu items, confirm the date and time
 * pickers, build the activity that was started, and hand results back. The main test chains them
 * from the events list through steps 1 to 4, then checks the toast, the stored event, the photo
 * upload service and the return to the main screen. Other tests cover editing, the create
 * permission, which categories are offered and each step's validation alert.
 */
package com.tortalor.geokeda.createevents;

import static com.tortalor.geokeda.community.MainMenuTestSupport.login;
import static com.tortalor.geokeda.community.MainMenuTestSupport.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityCreateEventStep1;
import com.tortalor.geokeda.app.activities.ActivityCreateEventStep2;
import com.tortalor.geokeda.app.activities.ActivityCreateEventStep3;
import com.tortalor.geokeda.app.activities.ActivityCreateEventStep4;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityFilter;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.activities.ActivityTerms;
import com.tortalor.geokeda.app.adapters.AdapterSpinnerCategories;
import com.tortalor.geokeda.app.managers.ServiceUploadPhotos;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Configuration;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.UserPersistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;
import host.Host;

/** Create an event in four steps with its photo upload, edit it, the step checks, the permission. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceGeocoder.class)
public class CreateEventTest {

    /**
     * The Robolectric application, used for strings, the cache directory, the notification
     * service, and the activities and services the code under test starts.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before each test, ahead of the Domain seeding and of every Host call that the
        // helpers and tests make.
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // Province and user are set on the shared Domain singleton, so screens built directly with
        // buildActivity, as in the edit and step-check tests, see user "1" without a login. That
        // id is the authorId the tests later expect on stored events.
        Domain.Singleton.setProvince(app, "granada");
        Domain.Singleton.setUser(app, new UserPersistence("1", "ana", "tok-ana", ""));
    }

    // ---- what a user does on the screens ----

    private static boolean waitFor(Callable<Boolean> condition) {
        // Uses Host.idleUntil with a 15-second limit. Callers wrap the result in assertTrue, so a
        // condition that never becomes true fails the test.
        return Host.idleUntil(condition, 15000);
    }

    private static void idle() {
        // The condition never holds, so this only lets the host idle for about 50 ms. That gives
        // posted work, such as a dialog closing or a result being delivered, a chance to run.
        Host.idleUntil(() -> false, 50);
    }

    private static void menu(Activity a, int id) {
        // Robolectric dispatches the menu item as if it were selected. The short idle that follows
        // lets any dialog or activity start settle before the caller inspects it.
        shadowOf(a).clickMenuItem(id);
        Host.idleUntil(() -> false, 50);
    }

    /**
     * Sets the text directly on the EditText without key events, so only listeners that react to
     * text changes see it.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String alertMessage() {
        // Reads the message view of the most recent dialog. This only works when that dialog is an
        // alert with an android.R.id.message view, which is what the step checks show.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Step 1 filled as a user does it: title, category through the chooser, date and time pickers. */
    private void fillStep1(Activity step1, String title, int days) {
        // Fills the title first, because step 1's checks complain about the title before the
        // category, date or time.
        type(step1, R.id.createEventTitle, title);

        // Tapping the category button starts ActivityFilter for a result, and the test requires
        // its "filter" extra to be 3.
        step1.findViewById(R.id.ButtonSelectCategory).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(step1).getNextStartedActivityForResult();
        assertEquals(3, chooser.intent.getIntExtra("filter", -1));
        // Robolectric does not launch started activities, so the chooser is built by hand from the
        // intent step 1 sent.
        Activity filter = Robolectric.buildActivity(ActivityFilter.class, chooser.intent).setup().get();
        ListView cats = (ListView) filter.findViewById(R.id.chooseCategoryList);
        // Clicking the first row is enough: the filter finishes itself on a single tap, as the
        // next assertion checks.
        cats.performItemClick(cats.getChildAt(0), 0, 0);
        assertTrue(filter.isFinishing());
        // Delivers the chooser's result code and intent back to step 1, as onActivityResult would.
        shadowOf(step1).receiveResult(chooser.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        // The event date is today plus days. With days = 1 it falls tomorrow.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        step1.findViewById(R.id.ButtonCreateEventDate).performClick();
        // Lets the date dialog show before it is fetched as the latest dialog.
        Host.idleUntil(() -> false, 50);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is what DatePickerDialog.updateDate expects, so the
        // value passes through unchanged.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        step1.findViewById(R.id.ButtonCreateEventHour).performClick();
        Host.idleUntil(() -> false, 50);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Fixes the time at 18:30 whatever day was chosen.
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A photo in the gallery of the device, as a file Uri. */
    private Uri galleryPhoto() throws Exception {
        // A 64 by 48 bitmap filled red and written as JPEG at quality 90 into the cache directory.
        // Its file Uri is the data of the simulated gallery result.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = new File(app.getCacheDir(), "gallery_pic.jpg");
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return Uri.fromFile(f);
    }

    private Activity next(Class<?> expected) {
        // Follows the next started activity for up to 10 seconds. It fails unless one appears and
        // it is exactly the expected class.
        Activity a = Host.followStartedActivity(10000);
        assertNotNull(a);
        assertEquals(expected, a.getClass());
        return a;
    }

    /** The events section of the main screen of that seed user, with its create button shown. */
    private Activity eventsList(String username, String password) {
        // Logs in, opens the events section from the menu and waits up to 15 s until the create
        // button (listFAB) is shown.
        ActivityMain a = login(username, password);
        assertTrue(tapMenu(a, R.string.menu_events));
        assertTrue(waitFor(() -> a.findViewById(R.id.listFAB) != null && a.findViewById(R.id.listFAB).isShown()));
        return a;
    }

    private Store.Event storedEvent(String title) {
        // Linear scan of the backend's stored events. Returns the first one whose title equals the
        // argument, or null.
        for (Store.Event e : Host.backend().store().events.values())
            if (title.equals(e.title))
                return e;
        return null;
    }

    // ---- jobs ----

    @Test
    public void createEventInFourStepsUploadsPhotoAndListsIt() throws Exception {
        // Seed user ana, whose id "1" is checked later as the event's author.
        Activity list = eventsList("ana", "ana12345");
        list.findViewById(R.id.listFAB).performClick();
        Activity step1 = next(ActivityCreateEventStep1.class);

        fillStep1(step1, "Paseo por el Albaicín", 1);
        menu(step1, R.id.menuNext);
        Activity step2 = next(ActivityCreateEventStep2.class);

        type(step2, R.id.createEventDescription, "Subimos al mirador de San Nicolás al atardecer.");
        step2.findViewById(R.id.createeventImage1).performClick();
        // Tapping the first image slot shows an alert. Its positive button leads to a gallery
        // request, which the test then checks is ACTION_GET_CONTENT.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult gallery = shadowOf(step2).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Answers the gallery request with RESULT_OK and the cached photo's Uri, as a gallery app
        // would.
        shadowOf(step2).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(galleryPhoto()));
        // After the pick, the slot's remove button is shown and exactly one file is queued on the
        // Domain singleton.
        assertTrue(step2.findViewById(R.id.createeventImage1Quit).isShown());
        assertEquals(1, Domain.Singleton.getListOfFilesToUpload().size());
        menu(step2, R.id.menuNext);
        Activity step3 = next(ActivityCreateEventStep3.class);

        // The address search runs through the DeviceGeocoder registered as a shadow in @Config.
        // The help text must then name the searched place.
        type(step3, R.id.editTextSearch, "Plaza Nueva");
        step3.findViewById(R.id.buttonSearch).performClick();
        assertTrue(waitFor(() -> ((TextView) step3.findViewById(R.id.textViewHelp)).getText().toString().contains("Plaza Nueva")));
        menu(step3, R.id.menuNext);
        Activity step4 = next(ActivityCreateEventStep4.class);

        type(step4, R.id.createEventMeetingPoint, "Fuente de la plaza");
        ((CheckBox) step4.findViewById(R.id.createeventCheckCB)).setChecked(true);
        // Ticking the conditions box alone starts ActivityTerms, with no extra tap.
        Activity terms = next(ActivityTerms.class);
        String termsText = Host.backend().store().texts.get("condiciones_eventos");
        assertTrue(waitFor(() -> ((TextView) terms.findViewById(R.id.helptousText)).getText().length() > 0));
        // Checks that the first 10 characters of the shown terms, trimmed, appear in the store's
        // "condiciones_eventos" text.
        assertTrue(termsText.contains(((TextView) terms.findViewById(R.id.helptousText)).getText().toString().trim().substring(0, 10)));

        menu(step4, R.id.menuCreate);
        // Creation is awaited through its toast, since the request goes to the backend.
        assertTrue(waitFor(() -> app.getString(R.string.event_created).equals(ShadowToast.getTextOfLatestToast())));
        Store.Event created = storedEvent("Paseo por el Albaicín");
        assertNotNull(created);
        assertEquals("1", created.authorId);
        assertEquals("Fuente de la plaza", created.punto);
        // Latitude must be within 1e-4 of 37.17663, the same coordinate the edit test seeds for
        // Plaza Nueva.
        assertEquals(37.17663, created.lat, 1e-4);

        // the chosen photo goes to the upload service, which sends it for the new event
        Intent upload = shadowOf(app).getNextStartedService();
        // Other started services are skipped until the one for ServiceUploadPhotos is found.
        while (upload != null && !ServiceUploadPhotos.class.getName().equals(upload.getComponent().getClassName()))
            upload = shadowOf(app).getNextStartedService();
        assertNotNull(upload);
        // buildIntentService followed by handleIntent runs the service's intent handling
        // synchronously, so the uploaded photo is in the store when the next lines count it.
        ServiceUploadPhotos service = Robolectric.buildIntentService(ServiceUploadPhotos.class, upload).create().handleIntent().get();
        // an upload queued behind this one still runs
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Counts the stored photos whose eventId is the new event's id. Exactly one is expected,
        // for the one picked photo.
        int photos = 0;
        for (Store.Photo p : Host.backend().store().photos.values())
            if (created.id.equals(p.eventId)) photos++;
        assertEquals(1, photos);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The upload notification is looked up by the id R.string.app_name, and its title must be
        // the photo_upload_done text.
        assertEquals(app.getString(R.string.photo_upload_done),
                shadowOf(nm).getNotification(R.string.app_name).extras.getString("android.title"));

        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), toMain.getComponent().getClassName());
        // The main screen is asked to open fragment 2, and the shared eventAux draft must be
        // cleared to null after creation.
        assertEquals(2, toMain.getIntExtra("initFragment", -1));
        assertEquals(null, Domain.Singleton.eventAux);
        // Builds the main screen from that intent and waits until the new title is among its
        // visible texts.
        Activity again = Robolectric.buildActivity(ActivityMain.class, toMain).setup().get();
        assertTrue(waitFor(() -> Host.visibleTexts(again).contains("Paseo por el Albaicín")));
    }

    @Test
    public void authorEditsEventThroughSameSteps() {
        // Seeds an event straight into the store, authored by user "1", so the edit goes through
        // without creating it first.
        Store.Event e = new Store.Event();
        e.id = "9001";
        e.prov = "granada";
        e.authorId = "1";
        e.catId = "7";
        e.title = "Carrera nocturna";
        e.content = "Cinco kilómetros por el centro.";
        e.location = "Plaza Nueva, Granada";
        e.lat = 37.17663;
        e.lng = -3.59639;
        e.punto = "Fuente";
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 3);
        at.set(Calendar.HOUR_OF_DAY, 20);
        at.set(Calendar.MINUTE, 15);
        at.set(Calendar.SECOND, 0);
        // Stored start is in seconds: three days ahead at 20:15:00, with milliseconds dropped by
        // the division.
        e.start = at.getTimeInMillis() / 1000;
        e.created = Store.now();
        Host.backend().store().events.put(e.id, e);

        // EventFull mirrors the stored event for the edit intent. Its date is in milliseconds,
        // hence start * 1000.
        EventFull ev = new EventFull();
        ev.id = e.id;
        ev.idAuthor = "1";
        ev.title = e.title;
        ev.category = e.catId;
        ev.description = e.content;
        ev.place = e.location;
        ev.latitude = e.lat;
        ev.longitude = e.lng;
        ev.moreinfo_meeting_point = e.punto;
        ev.date = e.start * 1000;
        // With editingEvent true and the event extra, step 1 opens prefilled, as the title
        // assertion checks.
        Intent edit = new Intent(app, ActivityCreateEventStep1.class).putExtra("editingEvent", true).putExtra("event", ev);
        Activity step1 = Robolectric.buildActivity(ActivityCreateEventStep1.class, edit).setup().get();
        assertEquals("Carrera nocturna", ((EditText) step1.findViewById(R.id.createEventTitle)).getText().toString());

        type(step1, R.id.createEventTitle, "Carrera nocturna del Genil");
        // Moves the target two more days, to five days ahead at 20:15. Only the date is picked, so
        // the expected start stays at's time in seconds.
        at.add(Calendar.DAY_OF_MONTH, 2);
        step1.findViewById(R.id.ButtonCreateEventDate).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        menu(step1, R.id.menuNext);
        Activity step2 = next(ActivityCreateEventStep2.class);
        // Later steps show the seeded description and meeting point, so passing through them
        // unchanged keeps those values.
        assertEquals(e.content, ((EditText) step2.findViewById(R.id.createEventDescription)).getText().toString());
        menu(step2, R.id.menuNext);
        Activity step3 = next(ActivityCreateEventStep3.class);
        menu(step3, R.id.menuNext);
        Activity step4 = next(ActivityCreateEventStep4.class);
        assertEquals("Fuente", ((EditText) step4.findViewById(R.id.createEventMeetingPoint)).getText().toString());
        // Step 4 in edit mode offers menuEdit in place of menuCreate.
        menu(step4, R.id.menuEdit);

        assertTrue(waitFor(() -> app.getString(R.string.event_edited).equals(ShadowToast.getTextOfLatestToast())));
        // Asserts on the very object put into the store, so the test requires the backend to
        // update that entry in place.
        assertEquals("Carrera nocturna del Genil", e.title);
        assertEquals(at.getTimeInMillis() / 1000, e.start);
        // After an edit, the app opens the event detail screen.
        assertEquals(ActivityEventDetail.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutCreatePermissionTheButtonRefuses() {
        Activity list = eventsList("ana", "ana12345");
        Configuration conf = new Configuration();
        conf.prov = "granada";
        conf.permiso_crear_evento = false;
        // The configuration for granada is fetched first and then replaced with one whose
        // permiso_crear_evento is false, before the button is tapped.
        Domain.Singleton.getManagerConfigurations(app).getConfiguration(app, "granada");
        Domain.Singleton.getManagerConfigurations(app).setConfiguration(conf);
        list.findViewById(R.id.listFAB).performClick();
        // The refusal shows as a toast, and no activity is started.
        assertEquals(app.getString(R.string.permission_denied_create_event), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** The categories that the chooser of step 1 offers to that seed user. */
    private List<String> offeredCategories(String username, String password) {
        // Builds the chooser step 1 asks for and reads every category id through the adapter,
        // including rows that are not laid out on screen.
        eventsList(username, password).findViewById(R.id.listFAB).performClick();
        Activity step1 = next(ActivityCreateEventStep1.class);
        step1.findViewById(R.id.ButtonSelectCategory).performClick();
        ListView cats = (ListView) next(ActivityFilter.class).findViewById(R.id.chooseCategoryList);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < cats.getCount(); i++)
            ids.add(((AdapterSpinnerCategories) cats.getAdapter()).getIDOfCategory(i));
        return ids;
    }

    @Test
    public void appsOwnCategoryIsOfferedOnlyWithItsPermission() {
        // the seed gives permiso_evento_geokeda to moderador, not to ana
        assertFalse(offeredCategories("ana", "ana12345").contains("44"));
        // The same category id "44" must be missing for ana and present for moderador.
        assertTrue(offeredCategories("moderador", "mod12345").contains("44"));
    }

    @Test
    public void stepChecksShowTheirAlerts() {
        // Built with no extras, so step 1 starts empty and each Next shows the first check that
        // still fails.
        Activity step1 = Robolectric.buildActivity(ActivityCreateEventStep1.class).setup().get();
        menu(step1, R.id.menuNext);
        assertEquals(app.getString(R.string.create_event_step_1_title_empty), alertMessage());
        type(step1, R.id.createEventTitle, "Ruta");
        menu(step1, R.id.menuNext);
        // "Ruta" is rejected as too short, while "Ruta en bici" gets past the title checks to the
        // category one.
        assertEquals(app.getString(R.string.create_event_step_1_title_more), alertMessage());
        type(step1, R.id.createEventTitle, "Ruta en bici");
        menu(step1, R.id.menuNext);
        assertEquals(app.getString(R.string.create_event_step_1_wrong_cat), alertMessage());
        // The category is set directly on the shared draft instead of going through the chooser.
        Domain.Singleton.eventAux.category = "7";
        menu(step1, R.id.menuNext);
        assertEquals(app.getString(R.string.create_event_step_1_wrong_date), alertMessage());
        // Confirms the picker with its default date, which clears the date alert so that the time
        // alert comes next.
        step1.findViewById(R.id.ButtonCreateEventDate).performClick();
        Host.idleUntil(() -> false, 50);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        menu(step1, R.id.menuNext);
        assertEquals(app.getString(R.string.create_event_step_1_wrong_time), alertMessage());

        Activity step2 = Robolectric.buildActivity(ActivityCreateEventStep2.class).setup().get();
        // "Corta" triggers the description size alert.
        type(step2, R.id.createEventDescription, "Corta");
        menu(step2, R.id.menuNext);
        assertEquals(app.getString(R.string.create_event_step_2_wrong_size_description), alertMessage());

        Activity step3 = Robolectric.buildActivity(ActivityCreateEventStep3.class).setup().get();
        // Pressing Next without any address search shows the no-address help alert.
        menu(step3, R.id.menuNext);
        assertEquals(app.getString(R.string.create_event_step_3_help_no_address), alertMessage());

        Activity step4 = Robolectric.buildActivity(ActivityCreateEventStep4.class).setup().get();
        // An empty meeting point is checked first, and the unticked conditions box is checked
        // second.
        menu(step4, R.id.menuCreate);
        assertEquals(app.getString(R.string.create_event_step_4_wrong_meet_point), alertMessage());
        type(step4, R.id.createEventMeetingPoint, "Puerta del parque");
        menu(step4, R.id.menuCreate);
        assertEquals(app.getString(R.string.createevents_check_iv_alert), alertMessage());
        // None of these failed checks starts another screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

}
