/* Stand-in for the GCM client library (com.google.android.gcm): an IntentService that hands GCM intents to onRegistered/onMessage/onError/onUnregistered. */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";

    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(EXTRA_ERROR);
            String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (error != null) {
                // Any error reaches onError at once in this stub, whereas the GCM library first
                // offers SERVICE_NOT_AVAILABLE to onRecoverableError and retries with backoff.
                onError(context, error);
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
