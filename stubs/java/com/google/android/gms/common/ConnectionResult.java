/* Stand-in for Google Play services (com.google.android.gms.common): why a GoogleApiClient connection failed; the stand-in client never fails, so none is made. */
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
