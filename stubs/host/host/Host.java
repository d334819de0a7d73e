/*
 * Stand-in for the Android device that hosts the app, on top of Robolectric: it starts the
 * backend stand-in and points the app at it, binds robospice's SpiceService the way Android binds
 * a declared service, runs the main looper until something happens, and reads what a screen shows.
 * Used by the start command (AppHost) and by the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortalor.geokeda.app.ws.CustomOkHttpSpiceService;
import com.tortalor.geokeda.common.Constants;
import com.tortalor.geokeda.content.data.Domain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

public final class Host {

    private static BackendServer backend;

    private Host() {
    }

    /** The running backend stand-in. */
    public static BackendServer backend() {
        return backend;
    }

    /** Binds the app's SpiceService for the SpiceManagers, as Android does for a declared service. */
    public static void bindSpiceService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CustomOkHttpSpiceService.class);
        // Unlike Android, the service is created and bound at once, before any bindService call,
        // and each bindService for this intent is given this one binder.
        CustomOkHttpSpiceService service = Robolectric.setupService(EndPreviousTest.Spice.class);
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, CustomOkHttpSpiceService.class), binder);
    }

    /**
     * What every run and test needs first: a freshly seeded backend stand-in (a free port unless
     * -Dbackend.port) that the app points at, the SpiceService bound, and the app's in-memory
     * state as on a fresh start.
     */
    public static BackendServer start() {
        if (backend != null)
            backend.stop();
        backend = BackendServer.start(Integer.getInteger("backend.port", 0));
        Constants.URL_BACKEND = "http://127.0.0.1:" + backend.port();
        Domain.Singleton = new Domain();
        // a device has an ANDROID_ID; the app sends it with a sign-up
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        bindSpiceService();
        return backend;
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call()))
                    return true;
                if (System.currentTimeMillis() > end)
                    return false;
                Thread.sleep(20);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity the app started (or null within the timeout), created and shown. */
    public static Activity followStartedActivity(long timeoutMs) {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        }, timeoutMs);
        if (next[0] == null)
            return null;
        try {
            // Unlike Android, the activity is built here from its class name and set up; flags and
            // the back stack are ignored, and the previous activity is neither paused nor stopped.
            Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, next[0]).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts of the shown TextViews of a screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), texts);
    }

    /** The shown view whose text is the given one, or null. */
    public static View findByText(View v, String text) {
        if (!v.isShown())
            return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Draws the screen into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the decor view can measure 0×0, and createBitmap rejects a zero size, so
        // each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
