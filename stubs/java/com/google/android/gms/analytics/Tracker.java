/* Stand-in for Google Analytics v4 (com.google.android.gms.analytics): a tracker that sends nothing anywhere. */
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {

    private final int configResId;
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Hits go nowhere. */
    public void send(Map<String, String> hit) {
    }
}
