/* Stand-in for Google Play services (com.google.android.gms.common.api): a result that a blocking await(...) waits for. */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R> {

    /** Blocks the calling thread (never the main one) for at most the given time. */
    public abstract R await(long time, TimeUnit unit);
}
