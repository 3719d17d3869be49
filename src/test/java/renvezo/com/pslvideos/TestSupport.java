package renvezo.com.pslvideos;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import backend.BackendServer;
import renvezo.com.pslvideos.utils.Consts;

/**
 * Shared test plumbing: the backend replacement, the main looper and the app's started services.
 * Each test class runs in a JVM of its own (surefire reuseForks=false).
 */
public final class TestSupport {

    private static BackendServer backend;
    private static int port;

    private TestSupport() {
    }

    /**
     * Starts the backend replacement on a free loopback port (once per JVM) and points the app at
     * it as a run does: the remoteconfig.base_url setting, fetched and activated, and
     * Consts.BASE_URL.
     */
    public static String startBackend() {
        if (backend == null) {
            backend = BackendServer.start(port, null);
            port = backend.getPort();
        }
        pointRemoteConfigAt(backend.getBaseUrl());
        Consts.BASE_URL = backend.getBaseUrl();
        return backend.getBaseUrl();
    }

    /**
     * Stops the backend replacement, so requests to it fail; startBackend starts it again on the
     * same port.
     */
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /**
     * Makes remote config base_url point at the given address through the app's own fetch and
     * activate.
     */
    public static void pointRemoteConfigAt(String baseUrl) {
        System.setProperty("remoteconfig.base_url", baseUrl);
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
    }

    /**
     * Runs the tasks queued on the main looper.
     */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds (network answers arrive on other threads),
     * for at most ten seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Runs the IntentService of the next started service intent as the system would: creates it
     * and hands it the intent. Returns that intent, or null when none was started.
     */
    public static Intent runNextStartedService() throws Exception {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            return null;
        }
        Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
        IntentService service = (IntentService) Robolectric
                .buildService(serviceClass.asSubclass(IntentService.class), intent).create().get();
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        return intent;
    }
}
