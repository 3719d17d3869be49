package renvezo.com.pslvideos;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import io.realm.Realm;
import io.realm.Sort;
import renvezo.com.pslvideos.adapters.RealmVideosRVAdapter;
import renvezo.com.pslvideos.fragments.VideosPagerContainer;
import renvezo.com.pslvideos.models.VineVideoModel;
import renvezo.com.pslvideos.services.GetLatestVideosService;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static renvezo.com.pslvideos.TestSupport.idle;
import static renvezo.com.pslvideos.TestSupport.text;
import static renvezo.com.pslvideos.TestSupport.waitUntil;

/**
 * Shared by the videos tests: the main screen's Videos tab with its pager, rows as the lists bind
 * them, the store, the app's started services and its local broadcasts. Each test starts with an
 * empty store, the backend replacement up and "login later" chosen.
 */
public abstract class VideosTestBase {

    /** Facebook videos of the first page: the newest, 5 hours and 3 days old. */
    protected static final String FB_1 = "101000000000001";
    protected static final String FB_4 = "101000000000004";
    protected static final String FB_6 = "101000000000006";
    protected static final String ERROR = "Error while getting videos, Please try Again!";

    private final List<ActivityController<?>> screens = new ArrayList<>();
    protected Application app;
    protected String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        base = TestSupport.startBackend();
        TestSupport.clearStore();
        drainStartedServices();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("login_later_key", true).commit();
    }

    /** Closes this test's screens, so their lists don't go on paging in the next test. */
    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    // Screens.

    protected MainActivity openVideosTab() {
        MainActivity main = open(MainActivity.class, null);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        show();
        return main;
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Sends the screen to the background and brings it back, as leaving the app and returning does. */
    protected void leaveAndReturn(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                controller.pause().stop().restart().start().resume();
            }
        }
    }

    /** Selects a tab of the videos pager and returns its page. */
    protected static <T extends Fragment> T page(MainActivity main, int position, Class<T> type) {
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(position).select();
        show();
        VideosPagerContainer pager = (VideosPagerContainer) main.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment fragment : pager.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Runs the videos tab's first fetch (GetLatestVideosService, page 1). */
    protected void fetchFirstPage() throws Exception {
        run(GetLatestVideosService.class);
        awaitStored(10);
        show();
    }

    /** Runs the main looper for a few frames, so screens are laid out. */
    protected static void show() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.videos_fragment_recycler_view);
    }

    /** A row as the list binds it, whether or not it is on screen. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The row scrolled onto the screen, to click. */
    protected static View shown(RecyclerView list, int position) {
        list.scrollToPosition(position);
        show();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles of the video rows (ad rows left out). */
    protected static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) != RealmVideosRVAdapter.ITEM_TYPE_AD) {
                titles.add(text(row(list, i), R.id.post_title_tv));
            }
        }
        return titles;
    }

    protected static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected static MenuItem menuItem(Activity screen, int id) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // Store, services and broadcasts.

    protected static Realm realm() {
        return Realm.getDefaultInstance();
    }

    protected static List<VineVideoModel> stored() {
        return realm().where(VineVideoModel.class).findAllSorted("createdTime", Sort.DESCENDING);
    }

    protected static void awaitStored(int count) throws Exception {
        waitUntil(() -> stored().size() == count);
    }

    /** One entry per local broadcast of this action: the names of its extras set to true, joined by "+". */
    protected List<String> listen(String action) {
        List<String> heard = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                List<String> set = new ArrayList<>();
                for (String key : new TreeSet<>(intent.getExtras().keySet())) {
                    if (Boolean.TRUE.equals(intent.getExtras().get(key))) {
                        set.add(key);
                    }
                }
                heard.add(String.join("+", set));
            }
        }, new IntentFilter(action));
        return heard;
    }

    /** Runs the next started service of this class; Google Play services' own are dropped before it. */
    protected Intent run(Class<?> service) throws Exception {
        ShadowApplication shadow = shadowOf(app);
        Intent next;
        while ((next = shadow.peekNextStartedService()) != null
                && (next.getComponent() == null || !next.getComponent().getClassName().equals(service.getName()))) {
            shadow.getNextStartedService();
        }
        assertNotNull(service.getSimpleName() + " not started", next);
        return TestSupport.runNextStartedService();
    }

    protected void drainStartedServices() {
        while (shadowOf(app).getNextStartedService() != null) {
            // dropped
        }
    }
}
