/* Stand-in for Google Analytics v4 (com.google.android.gms.analytics): builds hit parameter maps (Measurement Protocol names). */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {
    }

    public static class ExceptionBuilder {

        private final Map<String, String> params = new HashMap<>();

        public ExceptionBuilder() {
            params.put("&t", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            params.put("&exd", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            params.put("&exf", fatal ? "1" : "0");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder {

        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            params.put("&cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
