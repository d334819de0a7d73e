/*
 * Turns incoming push intents into system notifications. onMessage reads the "tip" extra and
 * passes the matching extras to one of five showNotificationType methods. Each method builds the
 * Intent to open on tap: ActivityChangeNotCity with the raw payload when the push's province
 * differs from Domain's current province, otherwise a screen for the item itself. The two image
 * variants first load the picture through the global ImageLoader and post from its callback. All
 * paths end in showNotification, which builds a NotificationCompat with a back stack and
 * auto-cancel and posts it under a time-derived ID.
 */
package com.tortalor.geokeda.app.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityChangeNotCity;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityGroupWall;
import com.tortalor.geokeda.app.activities.ActivityMessage;
import com.tortalor.geokeda.app.activities.ActivitySplash;
import com.tortalor.geokeda.app.activities.ActivityZoomImage;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.Photo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;

public class GCManagerMessages {

	/**
	 * When true, onMessage drops every message; nothing in this class changes it.
	 */
	static boolean debug = false;

    /**
     * Values compared with the "tip" extra; the two image tips match case-insensitively, all
     * others must match exactly.
     */
    public static final String TIP_PRIVATE = "privado";
    public static final String TIP_COMM_MY_EV = "msg_creador";
    public static final String TIP_IMAGES_EVENTS = "img_ev";
    public static final String TIP_IMAGES_GROUPS = "img_gr";
    public static final String TIP_NEW_EVENT = "new_ev";
    public static final String TIP_COMM_EV = "msg_ev";
    public static final String TIP_POST_GROUP = "msg_sr";
    public static final String TIP_MOD_EV = "mod_event";
    public static final String TIP_AD = "publi";

	
	public GCManagerMessages() {

	}
    /**
     * Method called to resolve the message received
     * @param context the context for owns methods that resolve the information
     * @param intent the received push intent
     */
    public static void onMessage(Context context, Intent intent) {
    	if (!debug) {
            if (intent != null && intent.getExtras() != null) {
                // A missing tip, or one that matches no branch below, produces no notification at
                // all.
                String tip = intent.getExtras().getString("tip");
                if (tip != null) {
                    // These five tips share one method, and showNotificationTypeI decides again
                    // which screen to open.
                    if (tip.equals(TIP_PRIVATE) || tip.equals(TIP_NEW_EVENT)
                            || tip.equals(TIP_POST_GROUP) || tip.equals(TIP_COMM_MY_EV)
                            || tip.equals(TIP_COMM_EV)) {
                        showNotificationTypeI(context,
                                tip,
                                intent.getExtras().getString("id"),
                                intent.getExtras().getString("message"),
                                intent.getExtras().getString("title"),
                                intent.getExtras().getString("prov"),
                                intent.getExtras().getString("id_grp"),
                                intent.getExtras().getString("nam_grp"),
                                intent.getExtras().getString("sile"),
                                intent.getExtras().getString("st_grp"));
                    } else if (tip.equals(TIP_MOD_EV)) {
                        showNotificationTypeII(context,
                                tip,
                                intent.getExtras().getString("id"),
                                intent.getExtras().getString("msg"),
                                intent.getExtras().getString("title"),
                                intent.getExtras().getString("eli"),
                                intent.getExtras().getString("prov"));
                    } else if (tip.equals(TIP_AD)) {
                        // The ad type takes its province from "pr", and its routing does not
                        // depend on it.
                        showNotificationTypeIII(context,
                                tip,
                                intent.getExtras().getString("subtip"),
                                intent.getExtras().getString("id"),
                                intent.getExtras().getString("msg"),
                                intent.getExtras().getString("title"),
                                intent.getExtras().getString("pr"));
                    } else if (tip.equalsIgnoreCase(TIP_IMAGES_EVENTS)) {
                        // Because of equalsIgnoreCase, "IMG_EV" as well as "img_ev" reaches this
                        // branch.
                        showNotificationTypeIV(context,
                                tip,
                                intent.getExtras().getString("id"),
                                intent.getExtras().getString("id_img"),
                                intent.getExtras().getString("url"),
                                intent.getExtras().getString("message"),
                                intent.getExtras().getString("title"),
                                intent.getExtras().getString("url_mini"),
                                intent.getExtras().getString("prov"));
                    } else if (tip.equalsIgnoreCase(TIP_IMAGES_GROUPS)) {
                        showNotificationTypeV(context,
                                tip,
                                intent.getExtras().getString("id_grp"),
                                intent.getExtras().getString("id_img"),
                                intent.getExtras().getString("url"),
                                intent.getExtras().getString("message"),
                                intent.getExtras().getString("title"),
                                intent.getExtras().getString("url_mini"),
                                intent.getExtras().getString("prov"),
                                intent.getExtras().getString("st_grp"));
                    }
                }
            }
        }
    }

    public static void showNotificationTypeI(Context context,
                                             String tip, // Type of message
                                             String id, // Id msg(tip.equals(TIP_PRIVATE)) or event(tip.equals(TIP_NEW_EVENT))
                                             String message, // User provided message when send the message
                                             String title, // Notification title
                                             String prov, // id province
                                             String id_grp, // id of the group
                                             String nam_grp, // name of the group
                                             String sile, // if the activity should be silent (only available when type of event)
                                             String status) {
        // Nothing is shown unless Domain holds a user.
        if (Domain.Singleton.existUser(context)) {
            Intent resultIntent = null;
            // Sound stays on unless the event branch below finds sile equal to "1".
            boolean soundPlay = true;

            // prov must be non-null or this throws NullPointerException. On a province mismatch
            // the raw payload is forwarded as is, and sile is not evaluated, so sound still plays.
            if (!prov.equals(Domain.Singleton.getProvince(context).id)) {
                resultIntent = new Intent(
                        context,
                        ActivityChangeNotCity.class
                );
                resultIntent.putExtra("tip", tip);
                resultIntent.putExtra("id", id);
                resultIntent.putExtra("message", message);
                resultIntent.putExtra("title", title);
                resultIntent.putExtra("prov", prov);
                if (id_grp != null) {
                    resultIntent.putExtra("id_grp", id_grp);
                }
                if (nam_grp != null) {
                    resultIntent.putExtra("nam_grp", nam_grp);
                }
                if (sile != null) {
                    resultIntent.putExtra("sile", sile);
                }
                if (status != null) {
                    // Integer.valueOf throws NumberFormatException for non-numeric text; the
                    // status is forwarded as an int extra, while the other extras stay strings.
                    resultIntent.putExtra("status", Integer.valueOf(status));
                }
            } else {
                if (tip.equals(TIP_PRIVATE)) {
                    resultIntent = new Intent(
                            context,
                            ActivityMessage.class
                    );
                    resultIntent.putExtra("IDMessage", id);
                    // The unread count is raised when the push arrives, not when it is tapped; the
                    // main activity's adapter is refreshed only if that activity is currently set.
                    Domain.Singleton.getUser(context).increaseNumMsgs();
                    if (Domain.Singleton.getActivityMain() != null)
                        Domain.Singleton.getActivityMain().updateAdapter();
                } else if (tip.equals(TIP_NEW_EVENT) || tip.equals(TIP_COMM_EV) || tip.equals(TIP_COMM_MY_EV)) {
                    resultIntent = new Intent(
                            context,
                            ActivityEventDetail.class
                    );
                    // Only the id is filled in, so the detail screen receives a bare EventFull it
                    // must complete itself.
                    EventFull event = new EventFull();
                    event.id = id;
                    resultIntent.putExtra("event", event);

                    // Open the event detail on its second tab
                    if (tip.equals(TIP_COMM_EV) || tip.equals(TIP_COMM_MY_EV)) {
                        resultIntent.putExtra("index", 1);
                    }
                    // Only the exact string "1" silences the notification; null or any other value
                    // keeps the sound.
                    if (sile != null && sile.equals("1")) {
                        soundPlay = false;
                    }

                } else if (tip.equals(TIP_POST_GROUP)) {
                    // A null name is replaced with an empty string, so the wall always receives
                    // the nameGroup extra.
                    if (nam_grp == null)
                        nam_grp = "";
                    resultIntent = new Intent(
                            context,
                            ActivityGroupWall.class
                    );
                    resultIntent.putExtra("gid", id_grp);
                    resultIntent.putExtra("nameGroup", nam_grp);

                    // A null status is left out here, but a non-numeric one throws as in the
                    // branch above.
                    if (status != null) {
                        resultIntent.putExtra("status", Integer.valueOf(status));
                    }
                }
            }
            // If tip matches none of the branches, resultIntent stays null and the notification is
            // posted without a tap action.
            showNotification(context, title, message, soundPlay, resultIntent);
        }
    }

    public static void showNotificationTypeII(Context context,
                                              String tip, // Type of message
                                              String id, // Id event
                                              String msg, // User provided message when send the message
                                              String title, // Notification title
                                              String eli, // if = 1 then event deleted
                                              String prov) { // id province
        if (Domain.Singleton.existUser(context)) {
            Intent resultIntent = null;
            boolean soundPlay = true;
            // eli must be non-null. When it is "1", resultIntent stays null, so the notification
            // only shows the text and opens nothing.
            if (!eli.equals("1")) {
                // Same province rule as type I; the forwarded extras use this type's own names,
                // such as "msg" and "eli".
                if (!prov.equals(Domain.Singleton.getProvince(context).id)) {
                    resultIntent = new Intent(
                            context,
                            ActivityChangeNotCity.class
                    );
                    resultIntent.putExtra("tip", tip);
                    resultIntent.putExtra("id", id);
                    resultIntent.putExtra("msg", msg);
                    resultIntent.putExtra("title", title);
                    resultIntent.putExtra("eli", eli);
                    resultIntent.putExtra("prov", prov);
                } else {
                    resultIntent = new Intent(
                            context,
                            ActivityEventDetail.class
                    );
                    EventFull event = new EventFull();
                    event.id = id;
                    resultIntent.putExtra("event", event);
                }
            }
            showNotification(context, title, msg, soundPlay, resultIntent);
        }
    }

    public static void showNotificationTypeIII(Context context,
                                               String tip, // Type of message
                                               String subtip,
                                               String id, // Id event
                                               String msg, // User provided message when send the message
                                               String title, // Notification title
                                               String pr) { // id province
        // Ads skip the user and province checks; every extra is handed to the splash screen, which
        // decides what to open.
        Intent resultIntent = new Intent(
                context,
                ActivitySplash.class
        );
        resultIntent.putExtra("tip", tip);
        resultIntent.putExtra("subtip", subtip);
        resultIntent.putExtra("id", id);
        resultIntent.putExtra("msg", msg);
        resultIntent.putExtra("title", title);
        resultIntent.putExtra("pr", pr);
        boolean soundPlay = true;

        showNotification(context, title, msg, soundPlay, resultIntent);
    }

    public static void showNotificationTypeIV(final Context context,
                                              final String tip, // Type of message
                                              final String id, // Id event
                                              final String id_img, // id image
                                              final String url, // url image
                                              final String message, // User provided message when send the message
                                              final String title, // Notification title
                                              final String url_mini, // url image mini
                                              final String prov) { // id province
        // Declared final so that the anonymous listener below can capture it.
        final Intent intent;
        if (!prov.equals(Domain.Singleton.getProvince(context).id)) {
            intent = new Intent(
                    context,
                    ActivityChangeNotCity.class
            );
            intent.putExtra("tip", tip);
            intent.putExtra("id", id);
            intent.putExtra("id_img", id_img);
            intent.putExtra("url", url);
            intent.putExtra("message", message);
            intent.putExtra("title", title);
            intent.putExtra("url_mini", url_mini);
            intent.putExtra("prov", prov);
        } else {
            final Photo photo = new Photo();
            photo.url_photo = url;
            intent = new Intent(
                    context,
                    ActivityZoomImage.class
            );
            // The extra holds this literal text, so the receiving screen has to compare against
            // exactly this string.
            intent.putExtra("from", "ActivityZoomImage.FROM_PUSH_EVENTS");
            intent.putExtra("from_id", id);
            // The Photo carries only the full-size url; the thumbnail url is used only in the
            // other-province branch.
            intent.putExtra("photo", photo);
        }
        // The full-size url is loaded, not url_mini. Nothing is posted until the loader calls
        // back, and each outcome (failure, success or cancellation) posts one notification with
        // sound.
        ImageLoader.getInstance().loadImage(url,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        showNotification(context, title, message, true, null, null, intent);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImageBig) {
                        // The loaded bitmap becomes the large icon; contentImage stays null, so
                        // the expanded view is still big text.
                        showNotification(context, title, message, true, loadedImageBig, null, intent);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        showNotification(context, title, message, true, null, null, intent);
                    }
                });
    }

    public static void showNotificationTypeV(final Context context,
                                             final String tip, // Type of message
                                             final String id_grp, // Id group
                                             final String id_img, // id image
                                             final String url, // url image
                                             final String message, // User provided message when send the message
                                             final String title, // Notification title
                                             final String url_mini, // url image mini
                                             final String prov,  // id province
                                             final String st_grp) {// status group
        final Intent intent;
        // Same province rule as type IV, but here the group id, and not an event id, identifies
        // the target.
        if (!prov.equals(Domain.Singleton.getProvince(context).id)) {
            intent = new Intent(
                    context,
                    ActivityChangeNotCity.class
            );
            intent.putExtra("tip", tip);
            intent.putExtra("id_grp", id_grp);
            intent.putExtra("id_img", id_img);
            intent.putExtra("url", url);
            intent.putExtra("message", message);
            intent.putExtra("title", title);
            intent.putExtra("url_mini", url_mini);
            intent.putExtra("prov", prov);
            intent.putExtra("st_grp", st_grp);
        } else {
            final Photo photo = new Photo();
            photo.url_photo = url;
            intent = new Intent(
                    context,
                    ActivityZoomImage.class
            );
            intent.putExtra("from", "ActivityZoomImage.FROM_PUSH_GROUPS");
            // from_id carries the group id, so the zoom screen sees the group id in the same extra
            // that type IV fills with an event id.
            intent.putExtra("from_id", id_grp);
            intent.putExtra("photo", photo);
        }
        // Same loading flow as type IV: the notification appears only after the loader finishes,
        // fails or is cancelled.
        ImageLoader.getInstance().loadImage(url,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        showNotification(context, title, message, true, null, null, intent);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImageBig) {
                        showNotification(context, title, message, true, loadedImageBig, null, intent);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        showNotification(context, title, message, true, null, null, intent);
                    }
                });
    }

    /**
     * Overload for notifications without images; passes null for both bitmaps.
     */
    public static void showNotification(Context context,
                                                        String key,
                                                        String value,
                                                        boolean soundPlay,
                                                        Intent resultIntent) {
        showNotification(context, key, value, soundPlay, null, null, resultIntent);
    }

    public static void showNotification(Context context, String key, String value, boolean soundPlay, Bitmap largeImage, Bitmap contentImage,
                                        Intent resultIntent) {
        // Null title or text are replaced with empty strings before they reach the builder and the
        // big-text style.
        if (key == null)
            key = "";
        if (value == null)
            value = "";

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setColor(context.getResources().getColor(R.color.color_corporate_orange))
                        .setSmallIcon(R.drawable.icon_app_not)
                        .setContentText(value);
        // Every call in this class passes a null contentImage, so the BigPictureStyle branch is
        // never taken from here.
        if (contentImage == null) {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(value));
        } else {
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(contentImage)
                    .setBigContentTitle(value));
        }
        mBuilder.setContentTitle(key);

        // Without a sound set, the builder uses none; only the default notification ringtone is
        // ever used.
        if (soundPlay) {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(alarmSound);
        }

        if (largeImage != null) {
            mBuilder.setLargeIcon(largeImage);
        }

        // With a null intent the notification gets no content intent, and tapping it launches
        // nothing.
        if (resultIntent != null) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(resultIntent.getComponent());

            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            // The request code is the current time in milliseconds cast to int, which keeps the
            // low 32 bits and can be negative. Distinct codes stop a later notification's
            // PendingIntent from matching and reusing an earlier one with different extras.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            (int) Calendar.getInstance().getTimeInMillis(),
                            0
                    );
            mBuilder.setContentIntent(resultPendingIntent);
        }
        Notification notif = mBuilder.build();
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        // A time-based ID gives each push its own entry. Two pushes in the same millisecond would
        // share an ID, and the second would replace the first.
        mNotificationManager.notify((int) Calendar.getInstance().getTimeInMillis(), notif);
    }

}
