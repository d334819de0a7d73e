/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): an ad request; it is never sent anywhere. */
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AdRequest {

    /**
     * A plain word in this stub, unlike the SDK, whose constant is a hex device id.
     */
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    private final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) {
        this.testDevices = Collections.unmodifiableSet(testDevices);
    }

    public Set<String> getTestDevices() {
        return testDevices;
    }

    public static final class Builder {

        private final Set<String> testDevices = new HashSet<>();

        public Builder() {
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashSet<>(testDevices));
        }
    }
}
