/* Stand-in for the RenderScript support library (android.support.v8.renderscript): a RenderScript context; the app only creates it and runs no scripts. */
package android.support.v8.renderscript;

import android.content.Context;

/**
 * create only wraps the context; no native context is set up.
 */
public class RenderScript {

    private final Context context;

    private RenderScript(Context context) {
        this.context = context;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(context);
    }

    public final Context getApplicationContext() {
        return context;
    }
}
