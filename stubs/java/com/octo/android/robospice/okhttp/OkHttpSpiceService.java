/* Stand-in for robospice-okhttp (com.octo.android.robospice.okhttp): a SpiceService that gives its one OkHttpClient (okhttp 2) to every OkHttpSpiceRequest before it runs. */
package com.octo.android.robospice.okhttp;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;
import com.squareup.okhttp.OkHttpClient;

import java.util.Set;

public abstract class OkHttpSpiceService extends SpiceService {

    /**
     * Built once with defaults in this stub; the library gets its client from an overridable
     * createOkHttpClient().
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();

    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        if (request.getSpiceRequest() instanceof OkHttpSpiceRequest) {
            ((OkHttpSpiceRequest<?>) request.getSpiceRequest()).setOkHttpClient(okHttpClient);
        }
        super.addRequest(request, listRequestListener);
    }
}
