/*
 * Robolectric tests that drive MainActivity's schedule, points and live tabs, and a hosted
 * TeamsFragment, against a local HTTP backend, remote config and the Firebase database and auth
 * objects on the test classpath. Before each test, the @Before method empties the Match store.
 * startMain then sets the login_later_key preference and builds the activity, and data arrives
 * either from TestSupport.startBackend or from the private Recorder server, whose address is
 * pushed in through remote config. Database changes are made with updateChildren and undone in
 * finally blocks, so later tests in the same JVM see the original data. rows() reads each list by
 * idling the main looper, laying the list out and joining each row's visible texts with " | ".
 */
package renvezo.com.pslvideos;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.renvezo.android_video_apps_common.utils.PrefUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import renvezo.com.pslvideos.fragments.PointsFragment;
import renvezo.com.pslvideos.fragments.TeamsFragment;
import renvezo.com.pslvideos.models.TeamInfo;
import renvezo.com.pslvideos.models.TeamInfo$$Parcelable;
import renvezo.com.pslvideos.upcoming_matches_model.Match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The schedule, points table and live score tabs of MainActivity, and the teams list.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleAndTeamsTest {

    /**
     * The exact text the empty view must show when the schedule cannot be loaded and nothing is
     * stored; assertScheduleError waits until the view shows this string.
     */
    private static final String ERROR = "Error while Getting Schedules\nPlease try again later.";

    /**
     * JUnit calls this before every test, and assertScheduleError also calls it directly so that
     * each error case starts with an empty store.
     */
    @Before
    public void emptyMatchStore() throws Exception {
        // The Realm stand-in is one store per JVM; each test starts with no Match stored.
        TestSupport.clearStore();
    }

    @Test
    public void scheduleTabFetchesStoresAndListsUpcomingMatches() throws Exception {
        // Starts the backend at most once per JVM and points remote config base_url and
        // Consts.BASE_URL at it, so the fetch made when the activity starts reaches it.
        TestSupport.startBackend();
        MainActivity main = startMain();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.events_recyclerview);
        // The answer arrives on another thread, so this idles the main looper repeatedly, for up
        // to ten seconds, until four rows exist.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 4);

        // Six matches are stored but only four rows are listed, so the list shows only part of
        // what the store holds.
        assertEquals(6, Realm.getDefaultInstance().where(Match.class).findAll().size());
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());
        // The first row's "Today at" time is taken from this stored match instead of being fixed,
        // because it changes with when the test runs.
        Match today = Realm.getDefaultInstance().where(Match.class).equalTo("matchid", 23).findFirst();
        // Today and tomorrow get relative labels, while later matches use fullDate's format; for
        // example, fullDate(7, 19) is the date a week from now at 07:00 PM. The fourth row shows
        // no match number.
        assertEquals(Arrays.asList(
                "Match 21 | Islamabad United | Multan Stars | Today at "
                        + new SimpleDateFormat("HH:mm").format(today.getStartDate())
                        + " | Dubai International Cricket Stadium, Dubai",
                "Match 22 | Karachi Kings | Quetta Gladiators | Tomorrow at 19:00 | Sharjah Cricket Stadium, Sharjah",
                "Match 23 | Peshawar Pioneers | Lahore Lions | " + fullDate(7, 19)
                        + " | Dubai International Cricket Stadium, Dubai",
                "Islamabad United | Karachi Kings | " + fullDate(9, 20) + " | Gaddafi Stadium, Lahore"),
                rows(list));

        // Two more upcoming matches: with no ad showing, the 6th row is a match too.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            // copyFromRealm gives an unmanaged copy, so changing its matchid leaves match 23
            // untouched, and copyToRealmOrUpdate stores ids 27 and 28 as new matches.
            for (int id = 27; id <= 28; id++) {
                Match match = realm.copyFromRealm(today);
                match.setMatchid(id);
                match.setMatchNo(String.valueOf(id));
                realm.copyToRealmOrUpdate(match);
            }
        });
        // Index 5 is the sixth row. Match 28 appears there with no new fetch, because the list
        // follows the store.
        assertTrue(rows(list).get(5).startsWith("Match 28 | Islamabad United | Multan Stars | Today at "));
    }

    @Test
    public void scheduleRequestsOnlyWhenNothingIsStoredAndShowsErrorsWithoutData() throws Exception {
        // A local server that records every request, so the test can count the app's schedule
        // requests and check their bodies.
        Recorder server = new Recorder();
        try {
            // Nothing stored: one POST of {"limit":50,"page":1} to match.php.
            String upcoming = "{\"matches\":[{\"matchid\":7,\"matchNo\":\"5\",\"startDate\":\""
                    + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() + 30L * 86400000))
                    + "\",\"team\":[{\"team\":\"A\"},{\"team\":\"B\"}],\"venue\":{\"content\":\"V\"}}]}";
            // The single match starts 30 days from now, so it counts as upcoming. The long literal
            // keeps 30 * 86400000 = 2,592,000,000 ms from overflowing an int.
            server.answer(200, upcoming);
            // Points the app's base_url at the recorder through the same fetch and activate the
            // app performs.
            TestSupport.pointRemoteConfigAt(server.url());
            MainActivity main = startMain();
            final RecyclerView list = (RecyclerView) main.findViewById(R.id.events_recyclerview);
            TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
            // Exactly one request is recorded: its method, path and JSON body.
            assertEquals(Collections.singletonList("POST /match.php {\"limit\":50,\"page\":1}"), server.requests);

            // A match stored: no request, the stored match is listed.
            MainActivity again = startMain();
            // No view change signals that the second start has finished, so the test idles, waits
            // 300 ms for any background request to land, and idles again before counting.
            RecyclerView againList = (RecyclerView) again.findViewById(R.id.events_recyclerview);
            TestSupport.idle();
            Thread.sleep(300);
            TestSupport.idle();
            // The count is still one, so a store that holds an upcoming match suppresses the
            // request.
            assertEquals(1, server.requests.size());
            assertEquals(View.GONE, again.findViewById(R.id.empty_view).getVisibility());
            assertTrue(rows(againList).get(0).startsWith("Match 5 | A | B | "));

            // Only a past match stored: the schedule is asked for again and its new match listed.
            Realm.getDefaultInstance().executeTransaction(realm -> realm.where(Match.class).findFirst().setStartDate(new Date(0)));
            // The stored match was just moved to the epoch. The new answer uses id 8, so the
            // listed match must come from a fresh fetch.
            server.answer(200, upcoming.replace("\"matchid\":7", "\"matchid\":8"));
            final RecyclerView pastList = (RecyclerView) startMain().findViewById(R.id.events_recyclerview);
            TestSupport.waitUntil(() -> pastList.getAdapter().getItemCount() == 1);
            // A second request shows that a store holding only past matches triggers a fetch.
            assertEquals(2, server.requests.size());

            // Nothing stored and an HTTP error, a body without matches, or no server: error text.
            server.answer(500, "oops");
            // An HTTP 500 answer with a non-JSON body.
            assertScheduleError(server.url());
            // "{}" is valid JSON but carries no matches key.
            server.answer(200, "{}");
            assertScheduleError(server.url());
            // Port 1 on loopback, where no server is expected to accept the connection.
            assertScheduleError("http://127.0.0.1:1/");
        } finally {
            // Stopping in finally releases the port and the server thread even when an assertion
            // fails.
            server.stop();
        }
    }

    @Test
    public void pointsTabListsTeamsAndFollowsChanges() throws Exception {
        MainActivity main = startMain();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        // Bottom navigation index 2 opens the points tab; idling lets its rows bind.
        TestSupport.idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerview);
        // The six teams from the database, in the order the points list shows them.
        assertEquals(Arrays.asList("Lahore Lions", "Karachi Kings", "Islamabad United",
                "Peshawar Pioneers", "Quetta Gladiators", "Multan Stars"), rows(list));

        try {
            Map<String, Object> team = new HashMap<>();
            team.put("id", 7);
            team.put("team", "Rawalpindi Rams");
            // Adding teams/7 makes the list's listener add a seventh row at the end.
            FirebaseDatabase.getInstance().getReference().updateChildren(Collections.singletonMap("teams/7", (Object) team));
            TestSupport.idle();
            assertEquals(7, rows(list).size());
            assertEquals("Rawalpindi Rams", rows(list).get(6));
        } finally {
            // Setting the path to null deletes it, which restores the six teams for later tests.
            FirebaseDatabase.getInstance().getReference().updateChildren(Collections.singletonMap("teams/7", null));
            TestSupport.idle();
        }
    }

    @Test
    public void liveTabShowsScoresFlagsOfStoredTeamsAndWatchLive() throws Exception {
        TestSupport.startBackend();
        MainActivity main = startMain();
        // The live tab's flag images depend on the stored matches' teams, so the test waits for
        // all six matches before opening index 3.
        TestSupport.waitUntil(() -> Realm.getDefaultInstance().where(Match.class).findAll().size() == 6);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        TestSupport.idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.live_score_rv);
        try {
            Map<String, Object> score = new HashMap<>();
            score.put("summary", "Rams 12/0");
            score.put("team1_name", "Rawalpindi Rams");
            score.put("team2_name", "Lahore Lions");
            score.put("status", "Toss");
            // A third live score whose first team appears in no stored match.
            FirebaseDatabase.getInstance().getReference().updateChildren(Collections.singletonMap("live_score/3", (Object) score));
            TestSupport.idle();
            // Each row shows both team names, the summary, the status and the Watch Live button
            // text.
            assertEquals(Arrays.asList(
                    "Lahore Lions | Karachi Kings | Lahore Lions 156/4 (18.2 ov) | Karachi Kings need 12 runs from 10 balls | Watch Live",
                    "Quetta Gladiators | Multan Stars | Quetta Gladiators 171/6 (20 ov) | Innings break | Watch Live",
                    "Rawalpindi Rams | Lahore Lions | Rams 12/0 | Toss | Watch Live"), rows(list));
            // Rawalpindi Rams is in no stored match, so its flag is hidden, while Lahore Lions
            // keeps its flag.
            View unknown = list.findViewHolderForAdapterPosition(2).itemView;
            assertEquals(View.GONE, unknown.findViewById(R.id.team1IV).getVisibility());
            assertEquals(View.VISIBLE, unknown.findViewById(R.id.team2IV).getVisibility());
            View first = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(View.VISIBLE, first.findViewById(R.id.team1IV).getVisibility());

            // The video id is already in preferences before the click; the click passes the same
            // value on as an intent extra.
            assertEquals("Xq3vLm8TbN0", PrefUtils.getString(main, "video_id_key", ""));
            first.findViewById(R.id.watch_live_bt).performClick();
            // Robolectric records the started intent instead of launching the activity.
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(YoutubeLiveActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("Xq3vLm8TbN0", next.getStringExtra("video_id_key"));
        } finally {
            FirebaseDatabase.getInstance().getReference().updateChildren(Collections.singletonMap("live_score/3", null));
            TestSupport.idle();
        }
    }

    @Test
    public void teamsCheckSubscribesAndUncheckUnsubscribes() throws Exception {
        // Signing in anonymously provides the uid under which subscriptions are written.
        FirebaseAuth.getInstance().signInAnonymously();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        try {
            RecyclerView list = startTeams();
            assertEquals(Arrays.asList("Lahore Lions", "Karachi Kings", "Islamabad United",
                    "Peshawar Pioneers", "Quetta Gladiators", "Multan Stars"), rows(list));
            // Position 2 is Islamabad United in the order checked above.
            CheckBox box = (CheckBox) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.favorite_iv);

            box.performClick();
            TestSupport.idle();
            // Checking the box writes the team under key 3 of this user's subscribed_team node.
            Map<?, ?> written = (Map<?, ?>) TestSupport.read("subscribed_team/" + uid + "/3");
            assertEquals("Islamabad United", written.get("team"));
            // The topic replaces the space with an underscore, and the subscribe operation is
            // queued as S!.
            assertTrue(TestSupport.topicQueue().endsWith(",S!Islamabad_United"));

            box.performClick();
            TestSupport.idle();
            // Unchecking removes the entry, so reading the path returns null, and U! is queued
            // after S!.
            assertNull(TestSupport.read("subscribed_team/" + uid + "/3"));
            assertTrue(TestSupport.topicQueue().endsWith(",S!Islamabad_United,U!Islamabad_United"));

            // With the header shown a row click toggles too, and the box follows
            for (String topic : new String[]{",S!Islamabad_United", ",U!Islamabad_United"}) {
                // rows() idles and rebinds, so the checkbox is looked up again from the rebound
                // row before it is checked.
                list.findViewHolderForAdapterPosition(2).itemView.performClick();
                rows(list);
                box = (CheckBox) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.favorite_iv);
                // The first pass expects a ticked box and S!, the second an unticked box and U!.
                assertTrue(box.isChecked() == topic.contains("S!") && TestSupport.topicQueue().endsWith(topic));
            }

            // A change to "teams" redraws the rows: binding a ticked row changes no subscription
            box.performClick();
            TestSupport.idle();
            // The queue is saved before the teams change, so any topic operation made while
            // rebinding would show up.
            String queue = TestSupport.topicQueue();
            // Touching one team's updatedAt fires the teams listener and redraws every row.
            FirebaseDatabase.getInstance().getReference().updateChildren(
                    Collections.singletonMap("teams/3/updatedAt", (Object) "2017-03-01 10:00:00"));
            rows(list);
            assertEquals(queue, TestSupport.topicQueue());
            assertEquals("Islamabad United", ((Map<?, ?>) TestSupport.read("subscribed_team/" + uid + "/3")).get("team"));
        } finally {
            // Clearing all subscriptions and signing out leaves the next test with no user and an
            // empty subscribed_team.
            FirebaseDatabase.getInstance().getReference().updateChildren(Collections.singletonMap("subscribed_team", null));
            FirebaseAuth.getInstance().signOut();
        }
    }

    @Test
    public void teamsCheckedWhileSignedOutSubscribesWithoutWriting() throws Exception {
        // No sign-in here, so the app has no uid to write under.
        RecyclerView list = startTeams();
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.favorite_iv).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.topicQueue().endsWith(",S!Peshawar_Pioneers"));
        // The node reads as null: the topic is queued but nothing is written to the database.
        assertNull(TestSupport.read("subscribed_team"));
    }

    @Test
    public void teamsAndPointsListenOnceAfterARefreshOrANewView() throws Exception {
        TeamsFragment teams = TeamsFragment.newInstance(true);
        AppCompatActivity host = TestSupport.host(teams);
        PointsFragment points = PointsFragment.newInstance();
        TestSupport.add(host, points);
        // Both fragments share one host, so the count below covers the listeners of both.
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) host.findViewById(R.id.swipe_refresh);
        int listeners = listeners();
        spinner.setRefreshing(true);
        // Calling onRefresh directly runs the pull-to-refresh path, and the spinner must be off
        // once it finishes.
        teams.onRefresh();
        TestSupport.idle();
        assertFalse(spinner.isRefreshing());
        for (Fragment fragment : new Fragment[]{teams, points}) {
            // Detaching and attaching rebuilds each fragment's view; commitNow applies the change
            // at once.
            host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
            host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        }
        // An unchanged count means each refresh or new view replaces its listener instead of
        // adding one more.
        assertEquals(listeners, listeners());
    }

    @Test
    public void teamInfoKeepsItsNameThroughAParcel() {
        TeamInfo info = new TeamInfo();
        info.setId(3);
        info.setTeam("Islamabad United");
        info.setUpdatedAt("2017-03-01 10:00:00");
        Parcel parcel = Parcel.obtain();
        Parcels.wrap(info).writeToParcel(parcel, 0);
        // The read position must be reset to 0, or createFromParcel would start reading after the
        // written data.
        parcel.setDataPosition(0);
        TeamInfo copy = Parcels.unwrap(TeamInfo$$Parcelable.CREATOR.createFromParcel(parcel));
        assertEquals(Arrays.asList(3, "Islamabad United", "2017-03-01 10:00:00"),
                Arrays.asList(copy.getId(), copy.getTeamName(), copy.getUpdatedAt()));
    }

    /** How many listeners the app holds on the Firebase database stand-in. */
    private static int listeners() throws Exception {
        // The registered listeners are held in a private field, so reflection is used to read the
        // list.
        Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        return ((List<?>) registrations.get(FirebaseDatabase.getInstance())).size();
    }

    /** "MMM dd, yyyy hh:mm a" of the given hour, days from today. */
    private static String fullDate(int days, int hour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        // For example, days 7 and hour 19 give a week from now at 19:00. Minutes are reset to 0,
        // and seconds are not part of the format.
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        return new SimpleDateFormat("MMM dd, yyyy hh:mm a").format(day.getTime());
    }

    private void assertScheduleError(String baseUrl) throws Exception {
        // The error text is only shown when nothing is stored, so the store is emptied before each
        // case.
        emptyMatchStore();
        TestSupport.pointRemoteConfigAt(baseUrl);
        final TextView empty = (TextView) startMain().findViewById(R.id.empty_view);
        TestSupport.waitUntil(() -> ERROR.equals(empty.getText().toString()));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    private static MainActivity startMain() {
        // The preference is set before the activity is built, since the activity reads it during
        // setup.
        PrefUtils.saveBoolean(RuntimeEnvironment.getApplication(), "login_later_key", true);
        // setup() takes the activity through create, start and resume, so its fragments and lists
        // exist when it is returned.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return main;
    }

    private static RecyclerView startTeams() {
        // TeamsFragment is hosted alone in a plain activity; its list is found by its own id.
        AppCompatActivity host = TestSupport.host(TeamsFragment.newInstance(true));
        TestSupport.idle();
        return (RecyclerView) host.findViewById(R.id.videos_fragment_recycler_view);
    }

    /** The visible texts of each row, in adapter order, after laying the list out. */
    private static List<String> rows(RecyclerView list) {
        TestSupport.idle();
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list is laid
        // out on a tall area first to make every row exist.
        TestSupport.layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(String.join(" | ", TestSupport.texts(list.findViewHolderForAdapterPosition(i).itemView)));
        }
        return rows;
    }

    /** A stand-in server that records each request and gives the answer set last. */
    private static class Recorder {
        /**
         * The handler runs on the server's threads while the test reads this list, so the list is
         * synchronized.
         */
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        private final HttpServer server;
        /**
         * answer() writes these fields on the test thread and the handler reads them on a server
         * thread, which is why they are volatile.
         */
        private volatile int code;
        private volatile String body;

        Recorder() throws Exception {
            // Port 0 takes any free loopback port, and url() reports the port actually bound; a
            // backlog of 0 leaves the queue length to the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Reads the whole request body byte by byte until -1, so the recorded text
                // includes all of it.
                for (int b; (b = in.read()) != -1; ) {
                    bytes.write(b);
                }
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                        + new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                // Replies with whatever answer() set last; answer() must be called before the
                // first request, or body is null.
                byte[] out = body.getBytes(StandardCharsets.UTF_8);
                // The content length is set from the encoded bytes, so the client knows where the
                // body ends.
                exchange.sendResponseHeaders(code, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            });
            server.start();
        }

        void answer(int code, String body) {
            this.code = code;
            this.body = body;
        }

        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }

        void stop() {
            server.stop(0);
        }
    }
}
