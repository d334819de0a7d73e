/* Stand-in for Google Play services (com.google.android.gms.common.api): the outcome of a call, 0 meaning success. */
package com.google.android.gms.common.api;

public final class Status {

    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 7;
    public static final int INTERNAL_ERROR = 8;
    public static final int TIMEOUT = 15;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
