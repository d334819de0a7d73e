/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): ad event callbacks; no ad is ever shown, so none of them is called. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
