package renvezo.com.pslvideos;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;
import io.realm.Realm;
import renvezo.com.pslvideos.models.VineVideoModel;
import renvezo.com.pslvideos.services.GetLatestVideosService;
import renvezo.com.pslvideos.utils.Consts;

/**
 * Shared test plumbing: the backend replacement, remote config, the main looper, the app's
 * started services, the stores (Realm and Firebase stand-ins, firebase-iid's topic queue) and
 * reading views. Each test class runs in a JVM of its own (surefire reuseForks=false).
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
        setRemoteConfig("base_url", baseUrl);
    }

    /**
     * Sets a remote config value on the "server" (null removes it), then fetches and activates it
     * as the app does.
     */
    public static void setRemoteConfig(String key, String value) {
        if (value == null) {
            System.clearProperty("remoteconfig." + key);
        } else {
            System.setProperty("remoteconfig." + key, value);
        }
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
     * and hands it the intent. Intents without a component (the Facebook SDK's ad-id request to
     * Play services) are dropped, since the system starts none of those in this app. Returns the
     * intent run, or null when none was started.
     */
    public static Intent runNextStartedService() throws Exception {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        do {
            intent = app.getNextStartedService();
        } while (intent != null && intent.getComponent() == null);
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

    // Stores.

    /**
     * Empties the Realm stand-in's store (one per process) with a commit, so live results see it
     * and the next screen starts as on a first run.
     */
    public static void clearStore() throws Exception {
        Field tables = Realm.class.getDeclaredField("TABLES");
        tables.setAccessible(true);
        ((Map<?, ?>) tables.get(null)).clear();
        Realm.getDefaultInstance().beginTransaction();
        Realm.getDefaultInstance().commitTransaction();
    }

    /**
     * Stores the backend's first page of videos as the app's first fetch does: the services
     * started so far are dropped, then GetLatestVideosService is started for page 1 and run until
     * its 10 videos are stored (in an empty store).
     */
    public static void storeFirstPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).clearStartedServices();
        GetLatestVideosService.startActionGetLatestVideos(app, "", "", 0, 1);
        runNextStartedService();
        waitUntil(() -> Realm.getDefaultInstance().where(VineVideoModel.class).findAll().size() == 10);
    }

    /**
     * The stored video with this id, or null.
     */
    public static VineVideoModel video(String id) {
        return Realm.getDefaultInstance().where(VineVideoModel.class).equalTo("videoId", id).findFirst();
    }

    /**
     * The value at a Firebase database path, read as the app reads it (a single value event).
     */
    public static Object read(String path) {
        final List<Object> values = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                values.add(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        if (values.isEmpty()) {
            throw new AssertionError("no value read at " + path);
        }
        return values.get(0);
    }

    /**
     * The topic operations firebase-messaging 20.0.1 has handed to FirebaseInstanceId ("S!topic"
     * to subscribe, "U!topic" to unsubscribe), queued in order, comma separated. They stay queued
     * because Google's servers cannot be reached.
     */
    public static String topicQueue() throws Exception {
        return topicStore().getString("topic_operation_queue", "");
    }

    /**
     * Empties firebase-iid's queue of topic operations.
     */
    public static void clearTopicQueue() throws Exception {
        topicStore().edit().remove("topic_operation_queue").commit();
    }

    /**
     * The preferences firebase-iid 20.0.1 queues topic operations in, reached through the
     * library's own objects (obfuscated names: FirebaseInstanceId.zzi.zzc.zza), since the file
     * belongs to the context of the first test that used it.
     */
    private static SharedPreferences topicStore() throws Exception {
        Object owner = FirebaseInstanceId.getInstance();
        for (String name : new String[]{"zzi", "zzc", "zza"}) {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            owner = field.get(owner);
        }
        return (SharedPreferences) owner;
    }

    // Screens and views.

    /**
     * Shows the fragment in a plain AppCompatActivity, set up and visible.
     */
    public static AppCompatActivity host(Fragment fragment) {
        return add(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), fragment);
    }

    /**
     * Adds the fragment to the activity's content at once and returns the activity.
     */
    public static AppCompatActivity add(AppCompatActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /**
     * Measures and lays the list out on a 1080x4000 px area, so its rows exist as on a screen.
     */
    public static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /**
     * The text of the TextView with this id under root.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The non-empty texts the user sees under the view: those of its visible TextViews, in layout
     * order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (text.length() > 0) {
                texts.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * What Glide was asked to load into the view (its request is the view's tag).
     */
    public static Object glideModel(ImageView view) throws Exception {
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
