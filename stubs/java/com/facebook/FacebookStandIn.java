/* Stand-in for the Facebook Android SDK 3.x (stand-in only, no real counterpart): the test hooks. setIdentity(id, accessToken, email, firstName, lastName, gender) supplies the account a login hands back (without it Session.openForRead fails with FacebookOperationCanceledException and /me returns no user); setDialogResult(values) supplies the Bundle the next feed/requests WebDialog reports (without it the dialog reports a FacebookOperationCanceledException); clear() removes both. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class FacebookStandIn
{
    static String id, accessToken, email, firstName, lastName, gender;
    private static Bundle dialogResult;

    private FacebookStandIn() {}

    public static synchronized void setIdentity(String id, String accessToken, String email, String firstName, String lastName, String gender)
    {
        FacebookStandIn.id = id;
        FacebookStandIn.accessToken = accessToken;
        FacebookStandIn.email = email;
        FacebookStandIn.firstName = firstName;
        FacebookStandIn.lastName = lastName;
        FacebookStandIn.gender = gender;
    }

    public static synchronized void setDialogResult(Bundle values)
    {
        dialogResult = values == null ? null : new Bundle(values);
    }

    public static synchronized void clear()
    {
        setIdentity(null, null, null, null, null, null);
        dialogResult = null;
    }

    static synchronized boolean hasIdentity()
    {
        return id != null;
    }

    /** A copy of the supplied dialog result, or null when none was supplied. */
    public static synchronized Bundle dialogResult()
    {
        return dialogResult == null ? null : new Bundle(dialogResult);
    }

    /** Runs the task later on the main thread, as the SDK delivers its callbacks. */
    public static void post(Runnable task)
    {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
