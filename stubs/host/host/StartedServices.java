/*
 * Part of the device stand-in (see Host): Android runs the services an app starts, while
 * Robolectric only records the start. This creates each recorded IntentService of the app
 * (GCMIntentService for GCM's intents, the photo upload...) and hands it its intent, as Android
 * does; the service works on its own thread. Used by the start command (AppHost) and the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class StartedServices {

    private static int startId;

    private StartedServices() {
    }

    /** Runs the IntentServices the app has started since the last call; how many were run. */
    public static int run() {
        Application app = RuntimeEnvironment.getApplication();
        int n = 0;
        Intent intent;
        // Unlike Android, an intent with no component, one for another package, one naming an
        // unloadable class or one naming a service that is not an IntentService is taken off the
        // queue without running anything.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName()))
                continue;
            Class<?> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (!IntentService.class.isAssignableFrom(cls))
                continue;
            IntentService service = Robolectric.buildService(cls.asSubclass(IntentService.class), intent).create().get();
            service.onStartCommand(intent, 0, ++startId);
            n++;
        }
        return n;
    }
}
