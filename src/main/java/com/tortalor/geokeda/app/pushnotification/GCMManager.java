/*
 * Keeps this device's push registration ID in the "App_Preferences" shared preferences, together
 * with the app versionName it was stored under, and reports the ID to the server. registerDevice
 * clears the user's hasIdPush flag. It then either asks GCMRegistrar for a new ID or sends the
 * existing one through sendIDPushToServer. The server reply reaches ResultSetPushListener, which
 * either commits the ID (storing it with the version and setting hasIdPush) or removes both stored
 * keys. checkIfNeedUpdateID registers again whenever the stored version differs from the installed
 * one.
 */
package com.tortalor.geokeda.app.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gcm.GCMRegistrar;
import com.tortalor.geokeda.app.ws.CustomOkHttpSpiceService;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultSuccess;
import com.tortalor.geokeda.app.ws.rsclients.ClientPushNotification;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.User;
import com.octo.android.robospice.SpiceManager;

public class GCMManager  {

	/**
	 * Shared instance, but the constructor is public, so other instances can be made, each with
	 * its own SpiceManager.
	 */
	public static GCMManager singleton = new GCMManager();

	/**
	 * Request queue for the server call; sendIDPushToServer starts it on first use.
	 */
	private final SpiceManager spiceManager = new SpiceManager(
            CustomOkHttpSpiceService.class);

	public GCMManager() {

	}

    public void checkIfNeedUpdateID(Context context){
        final SharedPreferences prefs = context.getSharedPreferences("App_Preferences",
                Context.MODE_PRIVATE);
        String versionApp = prefs.getString("notification_app_version_id", null);
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version_actual = pInfo.versionName;
            // A null version means nothing has been committed yet, or unregisterId removed it.
            // Example: stored "1.2" and installed "1.3" also trigger a new registration.
            if (versionApp == null || !versionApp.equals(version_actual)) {
                GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
	public void commitID(Context context, String regID){
		try {
			final SharedPreferences prefs = context.getSharedPreferences("App_Preferences",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// The version is saved beside the ID so that checkIfNeedUpdateID can tell when the app
			// has changed since the ID was committed.
			editor.putString("notification_app_version_id", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            editor.putString("notification_id", regID);
            editor.commit();
            // hasIdPush becomes true only here, after the server accepted the ID and the
            // preferences were committed.
            Domain.Singleton.getUser(context).hasIdPush = true;
            Domain.Singleton.getUser(context).saveUser(context);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the ID regID of the user in the GCM server
	 * @return The regID
	 */
	public static String getNotificationID(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);
		return prefs.getString("notification_id", null);
	}

    public void registerDevice(Context context, User u) {
        // The flag is cleared first, so it stays false until a successful server reply calls
        // commitID.
        Domain.Singleton.getUser(context).hasIdPush = false;
        Domain.Singleton.getUser(context).saveUser(context);
        try {
            // checkDevice throws UnsupportedOperationException on devices without GCM support; the
            // exception is swallowed, leaving hasIdPush false.
            GCMRegistrar.checkDevice(context);
            String idReg = GCMRegistrar.getRegistrationId(context);
            // GCMRegistrar returns an empty string when it has no cached ID.
            if (idReg.equals("")) {
                GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
            } else {
                sendIDPushToServer(context, idReg);
            }
        } catch (UnsupportedOperationException e) { }
    }
	
	/**
	 * Unlike getNotificationID, this returns "" rather than null when no ID is stored.
	 */
	public String getRegistrationId(Context context){
		final SharedPreferences prefs = context.getSharedPreferences("App_Preferences",
    			Context.MODE_PRIVATE);
		
		return prefs.getString("notification_id", "");
	}

    public void sendIDPushToServer(Context context, String idReg) {
        if (!spiceManager.isStarted()) {
            // The application context is used so that the service is not bound to a short-lived
            // activity.
            spiceManager.start(context.getApplicationContext());
        }
        spiceManager.execute(
                ClientPushNotification.requestSetPush(
                        Domain.Singleton.getUser(context).username,
                        Domain.Singleton.getUser(context).token,
                        Domain.Singleton.getProvince(context).id,
                        idReg,
                        Domain.Singleton.getUser(context).id), new ResultSetPushListener(context.getApplicationContext(), idReg));
    }

	public void unregisterId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("App_Preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("notification_app_version_id");
        editor.remove("notification_id");
        editor.commit();
	}

    private final class ResultSetPushListener extends ErrorHandleRequestListener<Result> {

        String idReg;

        public ResultSetPushListener(Context context, String idReg) {
            super(context, false);
            this.idReg = idReg;
        }

        @Override
        protected void commonCodeTask() {
        }

        @Override
        public void onRequestSuccess(Result result) {
            super.onRequestSuccess(result);
            // Only HTTP 200 changes anything, and it is cast to ResultSuccess; any other status
            // leaves the stored state untouched.
            if (result.httpstatus == 200) {
                if (((ResultSuccess)result).success) {
                    commitID(context, idReg);
                } else {
                    // On rejection both keys are removed, so the next checkIfNeedUpdateID sees a
                    // null version and registers again.
                    unregisterId(context);
                }
            }
        }
    }
	
}
