/* Stand-in for the GCM client library (com.google.android.gcm): registration made up on the device (a UUID kept in SharedPreferences) and delivered to <package>.GCMIntentService. */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Nothing to check: the stand-in needs no Google services on the device. */
    public static void checkDevice(Context context) {
    }

    /** Stores a new id and sends it to the app's GCMIntentService as a REGISTRATION intent. */
    public static void register(Context context, String... senderIds) {
        String registrationId = UUID.randomUUID().toString();
        // This stub stores the id before sending the intent, so getRegistrationId returns it at
        // once; the GCM library stores the id only when the registration reply arrives.
        prefs(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
        context.startService(intent);
    }

    /** The stored id, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
