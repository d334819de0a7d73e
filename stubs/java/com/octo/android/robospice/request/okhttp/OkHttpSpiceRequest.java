/* Stand-in for robospice-okhttp (com.octo.android.robospice.request.okhttp): a SpiceRequest that is handed the service's OkHttpClient (okhttp 2) before it runs. */
package com.octo.android.robospice.request.okhttp;

import com.octo.android.robospice.request.SpiceRequest;
import com.squareup.okhttp.OkHttpClient;

public abstract class OkHttpSpiceRequest<RESULT> extends SpiceRequest<RESULT> {

    private OkHttpClient okHttpClient;

    public OkHttpSpiceRequest(Class<RESULT> clazz) {
        super(clazz);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }
}
