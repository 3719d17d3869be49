/*
 * Tests the photo gallery and photo detail screens, the live streams list, the live and article
 * web pages, and a set of placeholder screens under Robolectric. Several tests talk to a local
 * backend through TestSupport.startBackend and stopBackend; stopping it right after starting
 * leaves the screens with a backend they cannot reach. The gallery tests fire the grid's scroll
 * callback by reflection to trigger paging, then read the fragment's private page counter. Photo
 * detail is always opened through openDetail, which sends the start intent through a Parcel as
 * another process would receive it. The small helpers at the end build test photos, read row
 * titles and find a view by its type.
 */
package renvezo.com.pslvideos;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvezo.android_video_apps_common.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import io.realm.RealmList;
import renvezo.com.pslvideos.fragments.FirebaseVideosFagment;
import renvezo.com.pslvideos.fragments.LiveFragment;
import renvezo.com.pslvideos.fragments.LiveFragment2;
import renvezo.com.pslvideos.fragments.PhotoGalleryFragment;
import renvezo.com.pslvideos.models.Image;
import renvezo.com.pslvideos.models.Photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static renvezo.com.pslvideos.TestSupport.host;

/**
 * Photo gallery and detail, live streams, live and article web pages, placeholder
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosAndWebTest {

    /**
     * Without this flag, the screens under test would not be reached directly.
     */
    @Before
    public void setUp() {
        // The screens here are reached after "later" on the login screen.
        PrefUtils.saveBoolean(RuntimeEnvironment.getApplication(), "login_later_key", true);
    }

    @Test
    public void galleryStoresPagesNewestFirstAndOpensThePhoto() throws Exception {
        // Starts the local backend that serves the gallery pages.
        TestSupport.startBackend();
        // Not yet on screen, so nothing is laid out or scrolled: page 1 alone arrives.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class)
                .create().start().postCreate(null).resume();
        PhotoGalleryFragment gallery = PhotoGalleryFragment.newInstance();
        AppCompatActivity host = TestSupport.add(controller.get(), gallery);
        final RecyclerView grid = (RecyclerView) host.findViewById(R.id.photos_fragment_recycler_view);
        // Page 1 holds 10 photos.
        TestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 10);

        // On a tall screen all of page 1 is near the end, so the grid asks for page 2 (the last 2).
        controller.visible();
        // After laying out the grid, every row of page 1 counts as near the end, which triggers
        // the request for page 2.
        TestSupport.layout(grid);
        // More scroll events before page 2 arrives ask for no other page.
        Method scrolled = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
        scrolled.setAccessible(true);
        scrolled.invoke(grid, 0, 1);
        scrolled.invoke(grid, 0, 1);
        // The fragment's private page field is read by reflection; it is still 2 after the two
        // extra scrolls, so no third page was requested.
        Field page = PhotoGalleryFragment.class.getDeclaredField("page");
        page.setAccessible(true);
        assertEquals(2, page.get(gallery));
        // 10 photos from page 1 plus the 2 from page 2 make 12.
        TestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 12);
        assertEquals("Crowd at Dubai", title(grid, 0));
        assertEquals("Lahore Lions celebrate the winning runs #PSL2017", title(grid, 1));
        View picture = grid.getChildAt(1).findViewById(R.id.post_image_iv);
        View name = grid.getChildAt(1).findViewById(R.id.post_title_tv);
        // The title sits below the picture and matches its width.
        assertTrue(name.getTop() >= picture.getBottom() && name.getWidth() == picture.getWidth());

        // Clicking row 1 opens PhotoDetailActivity with the tapped photo.
        grid.getChildAt(1).findViewById(R.id.post_container).performClick();
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Parceler's unwrap restores the Photo after the intent has been through a real Parcel, as
        // the detail screen would read it.
        Photo photo = Parcels.unwrap(throughParcel(intent).getParcelableExtra("photo"));
        assertEquals(Integer.valueOf(1), photo.getId());
        assertEquals("Lahore Lions celebrate the winning runs #PSL2017", photo.getName());
        assertEquals("https://example.org/photos/p01", photo.getLink());
        assertEquals(2, photo.getImages().size());
    }

    @Test
    public void galleryStopsTheSpinnerWhenTheBackendIsUnreachable() throws Exception {
        // Clearing the store makes sure no stored photos can fill the grid.
        TestSupport.clearStore();
        // Starting and then stopping the backend leaves the gallery with a backend it cannot
        // reach, so its request fails.
        TestSupport.startBackend();
        TestSupport.stopBackend();
        AppCompatActivity host = host(PhotoGalleryFragment.newInstance());
        final SwipeRefreshLayout spinner = (SwipeRefreshLayout) host.findViewById(R.id.swipe_refresh);
        // The first idle turns the spinner on; only the failed request can turn it off.
        TestSupport.waitUntil(() -> !spinner.isRefreshing());

        // The next scroll asks for the failed page 1 again, not for page 2 (the last 2).
        TestSupport.startBackend();
        final RecyclerView grid = (RecyclerView) host.findViewById(R.id.photos_fragment_recycler_view);
        Method scrolled = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
        scrolled.setAccessible(true);
        // One scroll is enough; with the backend back up, the retried page 1 fills the grid with
        // its 10 photos.
        scrolled.invoke(grid, 0, 1);
        TestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 10);
    }

    @Test
    public void photoDetailShowsTheSecondImageTogglesTheCaptionAndShares() throws Exception {
        // Two sources are given, and the hero image must show the second.
        PhotoDetailActivity detail = openDetail(photo("https://example.org/a.jpg", "https://example.org/b.jpg"));
        TextView caption = (TextView) detail.findViewById(R.id.photo_text_tv);
        assertEquals("Nets session", caption.getText().toString());
        assertEquals("https://example.org/b.jpg", TestSupport.glideModel((ImageView) detail.findViewById(R.id.hero_image_iv)));

        Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
        MenuItem toggle = menu.findItem(R.id.action_favourite);
        // The action_favourite item toggles the caption; its icon switches between the
        // fullscreen-exit and fullscreen icons.
        menu.performIdentifierAction(R.id.action_favourite, 0);
        assertEquals(View.GONE, caption.getVisibility());
        // Compared by ConstantState, because each getDrawable call can return a new Drawable while
        // the resource's constant state is shared.
        assertSame(icon(detail, R.drawable.ic_fullscreen_exit_white_24dp), toggle.getIcon().getConstantState());
        menu.performIdentifierAction(R.id.action_favourite, 0);
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertSame(icon(detail, R.drawable.ic_fullscreen_white_24dp), toggle.getIcon().getConstantState());

        // Share starts a chooser; the actual ACTION_SEND intent is carried in its EXTRA_INTENT.
        menu.performIdentifierAction(R.id.menu_item_share, 0);
        Intent chooser = Shadows.shadowOf(detail).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the photo link, a blank line, the caption, a blank line and a footer
        // ending with the app_link string.
        assertEquals("https://example.org/photos/p99\n\nNets session\n\n(Shared via PSL Videos \nDownload App: "
                + detail.getString(R.string.app_link) + ")", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void photoDetailShowsTheOnlyImage() throws Exception {
        // With a single source, that one image is the hero image.
        PhotoDetailActivity detail = openDetail(photo("https://example.org/only.jpg"));
        assertEquals("https://example.org/only.jpg", TestSupport.glideModel((ImageView) detail.findViewById(R.id.hero_image_iv)));
    }

    @Test
    public void liveStreamsListAndOpenFacebookInWebViewOthersInYoutube() throws Exception {
        TestSupport.startBackend();
        AppCompatActivity host = host(LiveFragment2.newInstance());
        final RecyclerView list = (RecyclerView) host.findViewById(R.id.videos_fragment_recycler_view);
        // The adapter appears only after the streams response arrives, so this waits for it before
        // laying out.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        TestSupport.layout(list);
        // Three streams are listed, and the no-live container is hidden because the list is not
        // empty.
        assertEquals(3, list.getChildCount());
        assertEquals("LIVE: Lahore Lions vs Karachi Kings", title(list, 0));
        assertEquals(View.GONE, host.findViewById(R.id.no_live_match_container).getVisibility());

        // A Facebook stream row opens WebViewActivity with the author as Title and the stream's
        // page as url.
        list.getChildAt(0).findViewById(R.id.post_container).performClick();
        Intent web = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("PSL Official", web.getStringExtra("Title"));
        assertEquals("https://example.org/live/102000000000001", web.getStringExtra("url"));

        // A stream of another source opens the YouTube player with its video id under
        // video_id_key.
        list.getChildAt(1).findViewById(R.id.post_container).performClick();
        Intent youtube = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(YoutubeSingleVideoPlayerActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("Lv9Yt8Re7Wq", youtube.getStringExtra("video_id_key"));
    }

    @Test
    public void liveStreamsRetryRepeatsTheFailedRequest() throws Exception {
        // The backend is stopped before the fragment asks, so the first streams request fails.
        TestSupport.startBackend();
        TestSupport.stopBackend();
        AppCompatActivity host = host(LiveFragment2.newInstance());
        final RecyclerView list = (RecyclerView) host.findViewById(R.id.videos_fragment_recycler_view);
        // Gives the refused request time to come back.
        Thread.sleep(500);
        // Runs whatever the failed request posted to the main looper before checking the list.
        TestSupport.idle();
        // No adapter is set after a failure; only a successful response sets one.
        assertNull(list.getAdapter());

        TestSupport.startBackend();
        // Retry repeats the same request, which now succeeds and lists the three streams.
        host.findViewById(R.id.retry_button).performClick();
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void livePageAndWebArticleLoadTheirPages() throws Exception {
        // The live page loads whatever URL this remote config key holds.
        TestSupport.setRemoteConfig("youtube_live_video_url", "https://www.youtube.com/embed/live_stream?channel=PSL");
        AppCompatActivity host = host(LiveFragment.newInstance());
        WebView live = (WebView) host.findViewById(R.id.webview);
        assertEquals("https://www.youtube.com/embed/live_stream?channel=PSL", Shadows.shadowOf(live).getLastLoadedUrl());

        // An absolute URL is loaded unchanged.
        assertEquals("https://example.org/live/1", articlePage(host, "https://example.org/live/1"));
        // A live stream row's relative path opens on Facebook; an article without a url shows the live page
        assertEquals("https://www.facebook.com/PSLOfficial/videos/1/", articlePage(host, "/PSLOfficial/videos/1/"));
        assertEquals("https://www.youtube.com/embed/live_stream?channel=PSL", articlePage(host, null));
    }

    /** Opens the web article screen on the url and returns the page it loaded. */
    private static String articlePage(AppCompatActivity host, String url) {
        // start records the intent on the host's shadow; buildActivity then replays it to create
        // the article screen.
        WebViewActivity.start(host, "PSL Official", url);
        WebViewActivity article = Robolectric.buildActivity(WebViewActivity.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        // The title passed to start becomes the toolbar title.
        assertEquals("PSL Official", ((Toolbar) article.findViewById(R.id.toolbar)).getTitle());
        return Shadows.shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void librariesAndPlaceholderScreensShow() throws Exception {
        LibrariesActivity libraries = Robolectric.buildActivity(LibrariesActivity.class).setup().get();
        TestSupport.idle();
        assertEquals("Libraries Used", ((Toolbar) libraries.findViewById(R.id.toolbar)).getTitle());
        // The list is searched by type from the container instead of by id.
        RecyclerView list = find(libraries.findViewById(R.id.container), RecyclerView.class);
        // The layout happens inside the poll, so rows that arrive later are laid out before their
        // texts are read.
        TestSupport.waitUntil(() -> {
            TestSupport.layout(list);
            return TestSupport.texts(list).containsAll(Arrays.asList("AboutLibraries", "Glide", "Gson"));
        });

        LinkAnonymousActivity link = Robolectric.buildActivity(LinkAnonymousActivity.class).setup().get();
        Fragment linkFragment = link.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The link screen shows its fragment in the R.id.fragment slot.
        assertTrue(linkFragment instanceof LinkAnonymousActivityFragment && linkFragment.isVisible());

        // Each of these fragments only needs to be hosted, become visible and create a view.
        for (Fragment fragment : new Fragment[]{new LibrariesActivityFragment(),
                new ChooseFavouriteTeamsActivityFragment(), new FirebaseVideosFagment()}) {
            host(fragment);
            assertTrue(fragment.isVisible());
            assertNotNull(fragment.getView());
        }
    }

    /**
     * Starts the detail screen from a bare AppCompatActivity with PhotoDetailActivity.start,
     * passes the intent through a Parcel, builds the screen from it, and idles the looper before
     * returning.
     */
    private static PhotoDetailActivity openDetail(Photo photo) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PhotoDetailActivity.start(host, photo);
        Intent intent = throughParcel(Shadows.shadowOf(host).getNextStartedActivity());
        PhotoDetailActivity detail = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();
        TestSupport.idle();
        return detail;
    }

    /**
     * Builds a photo with id 99, a fixed caption and link, and one 853 by 480 image per source,
     * kept in the given order.
     */
    private static Photo photo(String... sources) {
        Photo photo = new Photo();
        photo.setId(99);
        photo.setName("Nets session");
        photo.setLink("https://example.org/photos/p99");
        RealmList<Image> images = new RealmList<>();
        for (String source : sources) {
            Image image = new Image();
            image.setSource(source);
            image.setHeight(480);
            image.setWidth(853);
            images.add(image);
        }
        photo.setImages(images);
        return photo;
    }

    /** The intent as another process receives it. */
    private static Intent throughParcel(Intent intent) {
        // The Parcel is written, rewound to position 0 so it can be read from the start, then
        // recycled after the copy is made.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without this class loader, extras holding app classes could not be unmarshalled from the
        // copy.
        copy.setExtrasClassLoader(PhotosAndWebTest.class.getClassLoader());
        return copy;
    }

    /**
     * Returns the resource's ConstantState, which the toggle tests compare with assertSame.
     */
    private static Drawable.ConstantState icon(PhotoDetailActivity activity, int id) {
        return activity.getResources().getDrawable(id).getConstantState();
    }

    /**
     * row is a child index among the laid-out views, not an adapter position.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.post_title_tv)).getText().toString();
    }

    /**
     * Depth-first search that checks the root itself first and returns the first view of the given
     * type, or null if there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
