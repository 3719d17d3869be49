/*
 * Exercises the main screen's Videos tab end to end under Robolectric against the backend
 * replacement: each test opens the tab, runs GetLatestVideosService by hand through run, waits for
 * the store to fill, then checks the lists, search, a hashtag's screen, favourites, sharing, the
 * error and retry path and the age labels. A @Before hook puts an interceptor on the API client's
 * static builder that records every request URL, decoded, in REQUESTS, so tests can assert which
 * pages and queries were asked. Services never run on their own, so drainStartedServices empties
 * the queue before any action whose started service is checked next.
 */
package renvezo.com.pslvideos;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import renvezo.com.pslvideos.adapters.DailymotionVideosRecyclerViewAdapter;
import renvezo.com.pslvideos.adapters.RealmVideosRVAdapter;
import renvezo.com.pslvideos.api.PslAPIServiceGenerator;
import renvezo.com.pslvideos.fragments.FavouriteVideosFragment;
import renvezo.com.pslvideos.fragments.VideosFragment;
import renvezo.com.pslvideos.fragments.VideosFragmentNew;
import renvezo.com.pslvideos.services.GetLatestVideosService;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renvezo.com.pslvideos.TestSupport.idle;
import static renvezo.com.pslvideos.TestSupport.text;
import static renvezo.com.pslvideos.TestSupport.video;
import static renvezo.com.pslvideos.TestSupport.waitUntil;

/**
 * The videos of the Videos bottom tab of the main screen: the latest list, search, a
 * hashtag's list, favourites and sharing, against the backend replacement's 14 videos (10 a page,
 * newest first).
 */
@RunWith(RobolectricTestRunner.class)
public class VideosTest extends VideosTestBase {

    /**
     * The L on the last literal makes the product long, so month(200) computes 200 * 86,400,000 =
     * 17,280,000,000 ms without int overflow.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Static because the interceptor is added once to a static builder and outlives each test
     * instance; copy-on-write because OkHttp's threads add to it while the test thread reads it
     * inside waitUntil.
     */
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    @Test
    public void latestVideosAreStoredAndListedNewestFirstWithAgesPagedAndRefreshed() throws Exception {
        // Written before the screen opens so the first bind already reads it; the row-0 assertion
        // below expects the _480 thumbnail under this setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("thumbnail_size", "2").commit();
        MainActivity main = openVideosTab();
        VideosFragmentNew latest = page(main, 0, VideosFragmentNew.class);
        RecyclerView list = list(latest);
        // Opening the tab starts the fetch with key_page 1; run executes that start and returns
        // its intent.
        assertEquals(1, run(GetLatestVideosService.class).getIntExtra("key_page", 0));
        // The first page holds 10 of the backend's 14 videos.
        awaitStored(10);
        show();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Last-ball six seals it for Lahore Lions #PSL2017 #sixes", text(row(list, 0), R.id.post_title_tv));
        assertEquals(base + "thumbs/v01_480.jpg", TestSupport.glideModel((ImageView) row(list, 0).findViewById(R.id.post_image_iv)));
        // With ads off no row is kept for an ad: row 5 is the 6th video.
        String[] ages = {"Just Now", "45 minutes ago", "3 hours ago", "5 hours ago", "2 day ago", "3 day ago",
                "5 day ago", "1 weeks ago", "2 weeks ago", "last " + month(45)};
        for (int i = 0; i < ages.length; i++) {
            assertEquals(ages[i], text(row(list, i), R.id.video_created_time_tv));
        }

        // Emptied so the next run can only match a start caused by the scroll below.
        drainStartedServices();
        list.scrollBy(0, 20000);
        // A small scroll back fires another scroll event while page 2 is still unanswered; the
        // assertion after the next line checks that it starts nothing.
        list.scrollBy(0, -10);
        assertEquals(2, run(GetLatestVideosService.class).getIntExtra("key_page", 0));
        // One fetch at a time: the second scroll asked for no other page.
        assertNull(shadowOf(app).getNextStartedService());
        // Page 2 adds the remaining 4 videos.
        awaitStored(14);
        show();
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals("last " + month(200), text(row(list, 11), R.id.video_created_time_tv));
        assertEquals("1 year ago", text(row(list, 12), R.id.video_created_time_tv));
        assertEquals("2 years ago", text(row(list, 13), R.id.video_created_time_tv));
        list.scrollBy(0, 20000);
        // Reaching the end again starts a page-3 fetch; only the started intent is checked here.
        assertEquals(3, run(GetLatestVideosService.class).getIntExtra("key_page", 0));

        // Without this, run could pick up an older start of the same service instead of the
        // refresh's.
        drainStartedServices();
        latest.onRefresh();
        assertEquals(1, run(GetLatestVideosService.class).getIntExtra("key_page", 0));
    }

    @Test
    public void searchFromTheMenuListsResultsAndCollapsingReturnsToTheStoredList() throws Exception {
        MainActivity main = openVideosTab();
        RecyclerView list = list(page(main, 0, VideosFragmentNew.class));
        fetchFirstPage();
        MenuItem search = menuItem(main, R.id.search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();

        // An empty submitted query must keep the stored adapter and send no search_by request.
        searchView.setQuery("", true);
        idle();
        assertTrue(list.getAdapter() instanceof RealmVideosRVAdapter);
        assertFalse(REQUESTS.toString().contains("search_by"));

        searchView.setQuery("karachi", true);
        // Results arrive off the main thread, so the test polls until the swapped adapter holds
        // the 3 matches.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(list.getAdapter() instanceof DailymotionVideosRecyclerViewAdapter);
        assertEquals(asList("Last-ball six seals it for Lahore Lions #PSL2017 #sixes",
                "Karachi Kings innings highlights", "Karachi Kings vs Lahore Lions preview #PSL2017"), titles(list));

        // The heart of a player opened from a result that is not stored only toasts.
        searchView.setQuery("draft", true);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // The click starts FBVideoPlayerActivity; open builds it from the intent the main screen
        // started.
        shown(list, 0).findViewById(R.id.post_container).performClick();
        open(FBVideoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).findViewById(R.id.favorite_iv).performClick();
        assertEquals("Error while doing favorite!", ShadowToast.getTextOfLatestToast());

        // Collapsing the search view puts back the store-backed adapter with the 10 stored rows.
        search.collapseActionView();
        idle();
        assertTrue(list.getAdapter() instanceof RealmVideosRVAdapter);
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void hashtagOpensItsVideosWithErrorRetryPagingRefreshAndSearch() throws Exception {
        MainActivity main = openVideosTab();
        RecyclerView latest = list(page(main, 0, VideosFragmentNew.class));
        fetchFirstPage();
        // Stopped after the first page is stored so that only the hashtag screen's first load
        // fails.
        TestSupport.stopBackend();
        // The title's first ClickableSpan is its first hashtag, #PSL2017; clicking it starts
        // DailymotionVideosActivity.
        TextView title = (TextView) row(latest, 0).findViewById(R.id.post_title_tv);
        ((Spanned) title.getText()).getSpans(0, title.length(), ClickableSpan.class)[0].onClick(title);
        DailymotionVideosActivity tag = open(DailymotionVideosActivity.class, shadowOf(main).getNextStartedActivity());
        Toolbar toolbar = (Toolbar) tag.findViewById(R.id.toolbar);
        assertEquals("#PSL2017", toolbar.getTitle().toString());
        RecyclerView list = (RecyclerView) tag.findViewById(R.id.videos_fragment_recycler_view);
        View retry = tag.findViewById(R.id.retry_button);
        // The failure is shown through the retry button and error text while the list stays gone.
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(ERROR, text(tag.getWindow().getDecorView(), R.id.error_tv));
        assertEquals(View.GONE, list.getVisibility());

        TestSupport.startBackend();
        retry.performClick();
        // With the backend back, retry loads the hashtag's 5 videos.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Last-ball six seals it for Lahore Lions #PSL2017 #sixes", titles(list).get(0));
        assertEquals("Catch of the tournament?", titles(list).get(4));
        show();
        // REQUESTS holds decoded URLs, so the query appears as a literal "#PSL2017".
        waitUntil(() -> REQUESTS.toString().contains("page=2&query=#PSL2017"));

        // Cleared so the next wait can only match a request made by the refresh.
        REQUESTS.clear();
        ((VideosFragment) tag.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        waitUntil(() -> REQUESTS.toString().contains("page=1&query=#PSL2017"));

        MenuItem search = toolbar.getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("karachi", true);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // After page-1 loads the next page asked for is page 2, appended (13 results, 10 a page).
        ((SearchView) search.getActionView()).setQuery("e", true);
        // At least 10 because the first page of the 13 matches for "e" is 10 long.
        waitUntil(() -> list.getAdapter().getItemCount() >= 10);
        list.scrollBy(0, 20000);
        waitUntil(() -> list.getAdapter().getItemCount() == 13);
        // A failed next page is asked for again; leaving and coming back keeps the count.
        Callable<Boolean> answered = () -> !((SwipeRefreshLayout) tag.findViewById(R.id.swipe_refresh)).isRefreshing();
        // The answered check treats a swipe layout no longer refreshing as a finished request,
        // failed or not.
        TestSupport.stopBackend();
        // Cleared so indexes 0 to 2 in pageAsked below are exactly the three requests that follow.
        REQUESTS.clear();
        // With the backend down, reaching the end asks for page 3 and fails (request 0).
        list.scrollBy(0, 20000);
        waitUntil(answered);
        TestSupport.startBackend();
        // The backend is up again and the small scroll asks for page 3 once more (request 1).
        list.scrollBy(0, -10);
        waitUntil(answered);
        // After the screen is paused, stopped and resumed, the next scroll asks for page 4
        // (request 2), and the count must still be 13.
        leaveAndReturn(tag);
        list.scrollBy(0, -10);
        waitUntil(() -> REQUESTS.size() == 3);
        assertEquals(asList(3, 3, 4), asList(pageAsked(0), pageAsked(1), pageAsked(2)));
        assertEquals(13, list.getAdapter().getItemCount());
        // Collapsing returns to the hashtag's own 5 videos.
        search.collapseActionView();
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void favouritesToggleInTheListTheFavouritesTabAndThePlayer() throws Exception {
        MainActivity main = openVideosTab();
        RecyclerView list = list(page(main, 0, VideosFragmentNew.class));
        fetchFirstPage();
        // The heart on row 0 writes the favourite flag to the store and switches the row's icon to
        // the accent drawable.
        shown(list, 0).findViewById(R.id.favourite_video_iv).performClick();
        show();
        assertTrue(video(FB_1).isFavourite());
        assertEquals(R.drawable.ic_favorite_accent_24dp, icon(shown(list, 0), R.id.favourite_video_iv));

        FavouriteVideosFragment favourites = page(main, 1, FavouriteVideosFragment.class);
        assertEquals(asList(video(FB_1).getVideoTitle()), titles(list(favourites)));
        assertEquals(View.GONE, favourites.getView().findViewById(R.id.empty_list_srl).getVisibility());
        // Un-hearting from the favourites tab clears the flag and leaves the list empty, so the
        // empty view shows.
        shown(list(favourites), 0).findViewById(R.id.favourite_video_iv).performClick();
        assertFalse(video(FB_1).isFavourite());
        assertEquals(View.VISIBLE, favourites.getView().findViewById(R.id.empty_list_srl).getVisibility());

        page(main, 0, VideosFragmentNew.class);
        // Clicking the row opens the player, where the heart favourites the same stored video
        // again.
        shown(list, 0).performClick();
        FBVideoPlayerActivity player = open(FBVideoPlayerActivity.class, shadowOf(main).getNextStartedActivity());
        player.findViewById(R.id.favorite_iv).performClick();
        assertTrue(video(FB_1).isFavourite());
        assertEquals(R.drawable.ic_favorite_accent_24dp, icon(player.getWindow().getDecorView(), R.id.favorite_iv));

        page(main, 1, FavouriteVideosFragment.class);
        // Returning to the favourites tab lists the video again and hides the empty view.
        assertEquals(View.GONE, favourites.getView().findViewById(R.id.empty_list_srl).getVisibility());
        assertEquals(1, list(favourites).getAdapter().getItemCount());
    }

    @Test
    public void shareOpensAChooserWithTheProvidersUrlTitleAndAppLink() throws Exception {
        MainActivity main = openVideosTab();
        RecyclerView list = list(page(main, 0, VideosFragmentNew.class));
        fetchFirstPage();
        // One URL per first-page row, in row order: a Facebook id, a YouTube id and a Dailymotion
        // id.
        String[] urls = {"https://www.facebook.com/" + FB_1, "https://www.youtube.com/Qx7Lp2Vd9Ka",
                "https://www.dailymotion.com/x5kq2ab"};
        for (int i = 0; i < urls.length; i++) {
            shown(list, i).findViewById(R.id.share_video_iv).performClick();
            // getNextStartedActivity consumes the intent, so each pass reads the chooser of its
            // own click.
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // Shared text is the URL, a blank line, the title, a blank line and the app link line.
            assertEquals(urls[i] + "\n\n" + titles(list).get(i) + "\n\n(Shared via PSL Videos \nDownload App: "
                    + app.getString(R.string.app_link) + ")", send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    // Rules and error paths the video lists rest on.

    @Test
    public void feedErrorShowsOnlyWhileNothingIsStoredAndRetryFetchesAgain() throws Exception {
        // Registered before the screen opens so every fetch broadcast is heard; an entry of "" is
        // a broadcast with no extra set to true.
        List<String> results = listen(GetLatestVideosService.GET_LATEST_VIDEOS_TASK);
        TestSupport.stopBackend();
        // The finally block starts the backend again even when an assertion fails part-way.
        try {
            MainActivity main = openVideosTab();
            VideosFragmentNew latest = page(main, 0, VideosFragmentNew.class);
            View retry = latest.getView().findViewById(R.id.retry_button);
            // Runs the first fetch, which fails because the backend is down.
            run(GetLatestVideosService.class);
            waitUntil(() -> retry.getVisibility() == View.VISIBLE);
            assertEquals(ERROR, text(latest.getView(), R.id.error_tv));
            assertEquals(View.GONE, list(latest).getVisibility());

            TestSupport.startBackend();
            // Emptied so run below picks the start made by the retry click.
            drainStartedServices();
            retry.performClick();
            assertEquals(1, run(GetLatestVideosService.class).getIntExtra("key_page", 0));
            waitUntil(() -> list(latest).getVisibility() == View.VISIBLE);
            show();
            assertEquals(10, list(latest).getAdapter().getItemCount());

            // With videos stored, a failed refresh leaves them on screen.
            TestSupport.stopBackend();
            // Cleared so the wait below only matches a broadcast from the failed refresh.
            results.clear();
            latest.onRefresh();
            run(GetLatestVideosService.class);
            waitUntil(() -> results.contains(""));
            assertEquals(View.VISIBLE, list(latest).getVisibility());
            assertEquals(View.GONE, retry.getVisibility());
        } finally {
            TestSupport.startBackend();
        }
    }

    @Test
    public void agesCountFromTheCreatedInstantInTheUsersZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is restored in finally; the ages must match those of
        // the first test under this zone too.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Karachi"));
        try {
            MainActivity main = openVideosTab();
            RecyclerView list = list(page(main, 0, VideosFragmentNew.class));
            fetchFirstPage();
            assertEquals("Just Now", text(row(list, 0), R.id.video_created_time_tv));
            assertEquals("45 minutes ago", text(row(list, 1), R.id.video_created_time_tv));
            assertEquals("3 hours ago", text(row(list, 2), R.id.video_created_time_tv));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static int pageAsked(int request) {
        // The regex swaps the whole URL for the digits after page=, so "...?page=3&query=e" gives
        // 3; with no page parameter the URL is left whole and parseInt throws
        // NumberFormatException.
        return Integer.parseInt(REQUESTS.get(request).replaceAll(".*[?&]page=(\\d+).*", "$1"));
    }

    private static String month(int daysAgo) {
        // "MMMM" gives the full month name in the default locale and zone, so month(45) names the
        // month 45 * 86,400,000 ms before now.
        return new SimpleDateFormat("MMMM").format(new Date(System.currentTimeMillis() - daysAgo * DAY));
    }

    /** Records the app's requests to its backend, decoded, through the API client's shared builder. */
    @Before
    public void recordRequests() throws Exception {
        REQUESTS.clear();
        // The field is private and static, so it is opened by reflection and read with a null
        // receiver.
        Field field = PslAPIServiceGenerator.class.getDeclaredField("clientBuilder");
        field.setAccessible(true);
        OkHttpClient.Builder builder = (OkHttpClient.Builder) field.get(null);
        // The builder outlives each test, so the recorder is added only while it has no
        // interceptors; otherwise every later test would record each request again.
        if (builder.interceptors().isEmpty()) {
            builder.addInterceptor(chain -> {
                // Decoded so assertions can match "#PSL2017" and "page=2&query=" as plain text.
                REQUESTS.add(URLDecoder.decode(chain.request().url().toString(), "UTF-8"));
                return chain.proceed(chain.request());
            });
        }
    }
}
