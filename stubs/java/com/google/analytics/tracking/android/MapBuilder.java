/* Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): builds hit parameter maps (Measurement Protocol names). */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the GA v3 MapBuilder, this one offers no set, get or other create methods.
 */
public final class MapBuilder {

    private final Map<String, String> params = new HashMap<>();

    private MapBuilder() {
    }

    public static MapBuilder createException(String description, Boolean fatal) {
        MapBuilder builder = new MapBuilder();
        builder.params.put("&t", "exception");
        builder.params.put("&exd", description);
        if (fatal != null) {
            builder.params.put("&exf", fatal ? "1" : "0");
        }
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}
