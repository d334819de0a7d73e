/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): a full-screen ad that is never loaded, so it is never shown. */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /** No ad service is reached; the ad stays unloaded. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false in this stub, unlike the library, which returns true once an ad has loaded.
        return false;
    }

    /** Shows nothing, since no ad is ever loaded. */
    public void show() {
    }
}
