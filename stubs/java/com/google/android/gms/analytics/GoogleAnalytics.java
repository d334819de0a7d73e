/* Stand-in for Google Analytics v4 (com.google.android.gms.analytics): hands out trackers that send nothing anywhere. */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    private boolean dryRun;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setDryRun(boolean dryRun) {
        // Stored but never read: no hit is ever sent here, whereas the library sends hits unless
        // this is set.
        this.dryRun = dryRun;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
