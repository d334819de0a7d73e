/* Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): a tracker singleton that sends nothing anywhere. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * getInstance ignores its context; activityStart and activityStop record nothing.
 */
public final class EasyTracker {

    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }

    /** Hits go nowhere. */
    public void send(Map<String, String> hit) {
    }
}
