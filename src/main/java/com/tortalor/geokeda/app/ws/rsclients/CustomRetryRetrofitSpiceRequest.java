/*
 * Base for requests that must not be repeated much: every subclass gets a retry policy of one
 * retry after 1000 ms, with a backoff multiplier of 1.
 */
package com.tortalor.geokeda.app.ws.rsclients;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

/**
 * Peticion okhttp con un unico reintento, para no repetir varias veces las escrituras.
 */
public abstract class CustomRetryRetrofitSpiceRequest<T> extends PlusOkHttpSpiceRequest<T> {

    protected CustomRetryRetrofitSpiceRequest(Class<T> clazz) {
        super(clazz);
        setRetryPolicy(new DefaultRetryPolicy(1, 1000, 1f));
    }
}
