/*
 * Part of the device stand-in (see Host): a device runs the app once, while Robolectric runs the
 * tests one after another in one process, and the requests a test started go on in robospice's and
 * Universal Image Loader's threads, which post their results to the main looper. Before the next
 * test sets up its application, this ends that work and waits for it, so that what it posted is
 * dropped by Robolectric's reset of the loopers instead of running in the next test.
 * Registered in src/test/resources/META-INF/services; Host binds its Spice.
 */
package host;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortalor.geokeda.app.ws.CustomOkHttpSpiceService;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class EndPreviousTest implements TestEnvironmentLifecyclePlugin {

    private static ExecutorService spicePool;

    /** The app's SpiceService, keeping its request pool. */
    public static class Spice extends CustomOkHttpSpiceService {
        @Override
        protected ExecutorService getExecutorService() {
            // Only this subclass records its pool, so while no Spice service has been created,
            // spicePool stays null and the shutdown step is skipped.
            return spicePool = super.getExecutorService();
        }
    }

    @Override
    public void onSetupApplicationState() {
        // shuts down UIL's pools; the app's Application.onCreate, later in the setup, inits it again
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        try {
            // each SpiceManager's thread (it hands requests to the service) ends when interrupted, UIL's pool threads with their image
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().startsWith("SpiceManagerThread") || t.getName().matches("uil-pool-\\d+-thread-\\d+")) {
                    t.interrupt();
                    t.join(5000);
                }
            if (spicePool != null) {
                spicePool.shutdownNow();
                spicePool.awaitTermination(5, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
