/*
 * Receives Google Cloud Messaging callbacks and passes them on: incoming messages go to
 * GCManagerMessages, a new registration id goes to the server through GCMManager, and errors are
 * only logged.
 */
package com.tortalor.geokeda;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.tortalor.geokeda.app.pushnotification.GCMManager;
import com.tortalor.geokeda.app.pushnotification.GCManagerMessages;

public class GCMIntentService extends GCMBaseIntentService {

    public final static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public GCMIntentService() {
        super(SENDER_ID);
    }

    @Override
    protected void onError(Context context, String arg1) {
        Log.i("life", "life: onError Push Notif");
    }


    @Override
    protected void onMessage(Context context, Intent intent) {

        GCManagerMessages.onMessage(context, intent);
    }


    @Override
    protected void onRegistered(Context context, String regid) {
        // Each new registration id is forwarded so the server can address push messages to this
        // device.
        GCMManager.singleton.sendIDPushToServer(context, regid);
    }


    @Override
    protected void onUnregistered(Context context, String arg1) {
    }

}
