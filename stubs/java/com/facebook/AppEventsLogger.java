/* Stand-in for the Facebook SDK 3.x com.facebook.AppEventsLogger: analytics that send nothing anywhere. */
package com.facebook;

import android.content.Context;
import android.os.Bundle;

/**
 * newLogger ignores its context and returns a new logger on each call.
 */
public class AppEventsLogger
{
    private AppEventsLogger() {}

    public static void activateApp(Context context) {}

    public static AppEventsLogger newLogger(Context context)
    {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {}
}
