/*
 * Tests the FB player, the Dailymotion player and the two YouTube screens, each started through
 * the same start methods or intents the lists use. setUp starts the backend, skips the login
 * screen and stores page 1 only when V1 is missing. It also clears the record of started services,
 * so each test sees only the services it starts. Tests that change a stored video's favourite,
 * downloaded or in-progress flags, or write its file, undo those changes in finally blocks,
 * because later tests read the same stored videos. The FB player resolves each video's source
 * through the backend; waitForSource polls the shadow VideoView until the expected media path
 * arrives.
 */
package renvezo.com.pslvideos;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.renvezo.android_video_apps_common.interfaces.OnFavouriteClickListener;
import com.renvezo.android_video_apps_common.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import renvezo.com.pslvideos.models.VineVideoModel;
import renvezo.com.pslvideos.services.DownloadVideoService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static renvezo.com.pslvideos.TestSupport.video;

/**
 * The video players: the FB player, the Dailymotion player and the YouTube screens,
 * started as the video lists start them, on videos stored by GetLatestVideosService from the
 * backend replacement (page 1: FB videos ...001, ...004, ...006 and ...009, newest first).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /**
     * Newest first, page 1 orders these as V1, V4, V6, V9; the up-next list shows the videos older
     * than the one playing.
     */
    private static final String V1 = "101000000000001";
    private static final String V4 = "101000000000004";
    private static final String V6 = "101000000000006";
    private static final String V9 = "101000000000009";

    private Application app;
    /**
     * Backend address returned by startBackend; waitForSource builds the expected media paths from
     * it.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        base = TestSupport.startBackend();
        PrefUtils.saveBoolean(app, "login_later_key", true);
        // Page 1 is stored only when V1 is missing, so a store that already holds it is reused.
        if (video(V1) == null) {
            TestSupport.storeFirstPage();
        }
        // Cleared so that getNextStartedService in a test returns only the services that test
        // started.
        Shadows.shadowOf(app).clearStartedServices();
    }

    // ---- helpers ----

    private static void setFlags(String id, boolean favourite, boolean downloaded) {
        // Sets both flags in one transaction on the stored video, so no reader sees only one of
        // them changed.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            VineVideoModel v = video(id);
            v.setFavourite(favourite);
            v.setDownloaded(downloaded);
            realm.copyToRealmOrUpdate(v);
        });
    }

    /** The FB player for a stored video, started with the extras the lists pass. */
    private ActivityController<FBVideoPlayerActivity> fbPlayer(String id) {
        // Passes the same extras a list would pass: app name, app link and two ad keys.
        Intent intent = FBVideoPlayerActivity.getStartIntent(app, video(id), "PSL Videos",
                "https://app.link", "fb_ad", "fb_interstitial");
        return Robolectric.buildActivity(FBVideoPlayerActivity.class, intent).setup();
    }

    private static ShadowVideoView player(FBVideoPlayerActivity a) {
        EMVideoView em = (EMVideoView) a.findViewById(R.id.video_view);
        return Shadows.shadowOf((VideoView) em.getChildAt(0));
    }

    /**
     * Scans the player's control children, treating each as a Button, and returns the first whose
     * text equals the label; it fails with an AssertionError when none matches.
     */
    private Button controlButton(FBVideoPlayerActivity a, String label) {
        EMVideoView em = (EMVideoView) a.findViewById(R.id.video_view);
        for (int i = 0; i < em.getVideoControls().getChildCount(); i++) {
            Button b = (Button) em.getVideoControls().getChildAt(i);
            if (label.contentEquals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no control " + label);
    }

    /** Waits until the player was handed the source of the given video. */
    private void waitForSource(FBVideoPlayerActivity a, String id) throws Exception {
        // For V1 the expected path is base followed by media/101000000000001.mp4; the lookup runs
        // asynchronously, hence the polling.
        TestSupport.waitUntil(() -> (base + "media/" + id + ".mp4").equals(player(a).getVideoPath()));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visibility(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static int iconRes(android.app.Activity a, int id) {
        // The drawable's shadow reports the resource id it was inflated from, so icons can be
        // compared by id.
        return Shadows.shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The up-next rows as laid out: their titles, newest first. */
    private static List<String> upNext(FBVideoPlayerActivity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.videos_fragment_recycler_view);
        // Laid out first so every row has a child view to read.
        TestSupport.layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.post_title_tv)).getText().toString());
        }
        return titles;
    }

    private static void clickRow(FBVideoPlayerActivity a, int position) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.videos_fragment_recycler_view);
        // position is a child index among the laid-out rows.
        list.getChildAt(position).findViewById(R.id.post_container).performClick();
    }

    private Intent nextStarted() {
        // Reads activities started from the application context, which the start helpers below are
        // given.
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    // ---- FB player ----

    @Test
    public void fbPlayerPlaysResolvedSourceAndGoesThroughUpNext() throws Exception {
        FBVideoPlayerActivity a = fbPlayer(V1).get();
        assertEquals("Last-ball six seals it for Lahore Lions #PSL2017 #sixes", text(a, R.id.video_title_text));
        assertEquals("Lahore Lions needed five off the last ball against Karachi Kings.",
                text(a, R.id.video_description_text));
        assertEquals("PSL Official", text(a, R.id.author_name_tv));
        // The title and texts show at once, but the video source arrives only after the backend
        // lookup.
        waitForSource(a, V1);
        // onPrepared is called by hand, as a real VideoView would, and the player responds by
        // starting playback.
        player(a).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player(a).getCurrentVideoState());
        // Up next excludes V1, which is playing, and lists V4, V6 and V9.
        assertEquals(Arrays.asList("Top 10 sixes of the week #sixes", "Multan Stars training session",
                "Catch of the tournament?"), upNext(a));

        View row = ((RecyclerView) a.findViewById(R.id.videos_fragment_recycler_view)).getChildAt(0);
        assertEquals("PSL Official", ((TextView) row.findViewById(R.id.from_name_tv)).getText().toString());
        // The video length is shown as minutes and seconds.
        assertEquals("04:08", ((TextView) row.findViewById(R.id.video_time_tv)).getText().toString());

        // Clicking row 1 jumps to V6, skipping V4, so only the older V9 is left in up next.
        clickRow(a, 1);
        waitForSource(a, V6);
        assertEquals("Multan Stars training session", text(a, R.id.video_title_text));
        assertEquals(View.GONE, visibility(a, R.id.video_description_text));
        assertEquals(Arrays.asList("Catch of the tournament?"), upNext(a));

        // End of playback moves to the next older video, V9, whose description shows again.
        player(a).getOnCompletionListener().onCompletion(null);
        waitForSource(a, V9);
        assertEquals("Catch of the tournament?", text(a, R.id.video_title_text));
        assertEquals("A one-handed stunner at long-on #PSL2017", text(a, R.id.video_description_text));
        assertEquals(View.VISIBLE, visibility(a, R.id.video_description_text));
        assertTrue(upNext(a).isEmpty());

        // With no video left in up next, Next finishes the activity.
        controlButton(a, "Next").performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void fbPlayerFailedLookupLoadsNextVideoThenFinishesAtTheEnd() throws Exception {
        // With the backend stopped every lookup fails; the finally block restarts it for the tests
        // that follow.
        TestSupport.stopBackend();
        try {
            FBVideoPlayerActivity a = fbPlayer(V6).get();
            // Waits for the activity to finish rather than for a fixed time, since each failed
            // lookup runs asynchronously.
            TestSupport.waitUntil(a::isFinishing);
            // On the first failure the player shows this toast and moves on to the next older
            // video.
            assertEquals("Error while playing video. Loading Next Video", ShadowToast.getTextOfLatestToast());
            // The lookup of the next older video (...009) failed as well, and no older one is left.
            assertEquals("Catch of the tournament?", text(a, R.id.video_title_text));
            // No source was ever handed to the player.
            assertNull(player(a).getVideoPath());
        } finally {
            TestSupport.startBackend();
        }
    }

    @Test
    public void fbPlayerFavouriteDownloadShareAndHashtag() throws Exception {
        // V4 starts as a favourite and not downloaded, so the heart is filled and the download
        // icon is the plain one.
        setFlags(V4, true, false);
        File file = new File(app.getExternalFilesDir(null), V4);
        try {
            final List<String> favouriteClicks = new ArrayList<>();
            FBVideoPlayerActivity a = fbPlayer(V4).get();
            // The listener is static on the activity and receives the clicked video's id.
            FBVideoPlayerActivity.setFavoriteClicListener(new OnFavouriteClickListener() {
                @Override
                public void onFavouriteClick(int position) {
                }

                @Override
                public void onFavouriteClick(String id) {
                    favouriteClicks.add(id);
                }
            });
            assertEquals(R.drawable.ic_favorite_accent_24dp, iconRes(a, R.id.favorite_iv));
            a.findViewById(R.id.favorite_iv).performClick();
            assertEquals(Arrays.asList(V4), favouriteClicks);

            assertEquals(R.drawable.ic_file_download_white_24dp, iconRes(a, R.id.download_file_iv));
            a.findViewById(R.id.download_file_iv).performClick();
            // The click starts DownloadVideoService with the video under V_D_K, and it starts it
            // only once.
            Intent download = Shadows.shadowOf(app).getNextStartedService();
            assertEquals(DownloadVideoService.class.getName(), download.getComponent().getClassName());
            assertEquals(V4, ((VineVideoModel) download.getParcelableExtra("V_D_K")).getVideoId());
            assertNull("one download per click", Shadows.shadowOf(app).getNextStartedService());
            assertTrue(video(V4).isDownloadInProgress());
            // A service built directly lets the test call its notify methods; the open player
            // reacts after the looper idles.
            DownloadVideoService service = Robolectric.buildService(DownloadVideoService.class).create().get();
            service.notifyDownloadStarted(V4);
            TestSupport.idle();
            assertEquals(View.VISIBLE, visibility(a, R.id.download_progress_indicator));
            // The too-large notice shows a dialog whose texts include Not Enough Memory.
            service.notifyFileTooLarge(V4);
            TestSupport.idle();
            assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Not Enough Memory"));
            // On completion, the icon becomes the offline pin and the progress indicator hides.
            service.notifyDownloadCompleted(V4);
            TestSupport.idle();
            assertEquals(R.drawable.ic_offline_pin_acccent_24dp, iconRes(a, R.id.download_file_iv));
            assertEquals(View.GONE, visibility(a, R.id.download_progress_indicator));
            // Clicked again with the file saved: confirm, then the file and its flag go and nothing
            // downloads.
            assertTrue(file.createNewFile());
            setFlags(V4, true, true);
            a.findViewById(R.id.download_file_iv).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            assertFalse(file.exists());
            assertFalse(video(V4).isDownloaded());
            assertEquals(R.drawable.ic_file_download_white_24dp, iconRes(a, R.id.download_file_iv));
            assertFalse(video(V4).isDownloadInProgress());
            assertNull(Shadows.shadowOf(app).getNextStartedService());

            a.findViewById(R.id.share_iv).performClick();
            Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // Share text is the video's Facebook page, a blank line, the title, a blank line and a
            // footer with the app link.
            assertEquals("https://www.facebook.com/" + V4 + "\n\nTop 10 sixes of the week #sixes"
                            + "\n\n(Shared via PSL Videos \nDownload App: https://app.link)",
                    share.getStringExtra(Intent.EXTRA_TEXT));

            TextView description = (TextView) a.findViewById(R.id.video_description_text);
            ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0]
                    .onClick(description);
            Intent hashtag = Shadows.shadowOf(a).getNextStartedActivity();
            assertEquals(DailymotionVideosActivity.class.getName(), hashtag.getComponent().getClassName());
            assertEquals("#PSL2017", hashtag.getStringExtra("video_category"));

            // The next video shows its own heart and download icons
            controlButton(a, "Next").performClick();
            // Next from V4 leads to V6, which is neither a favourite nor downloaded.
            waitForSource(a, V6);
            assertEquals(R.drawable.ic_favorite_black_24dp, iconRes(a, R.id.favorite_iv));
            assertEquals(R.drawable.ic_file_download_white_24dp, iconRes(a, R.id.download_file_iv));
        } finally {
            // Undone here so later tests see V4 with no file and every flag cleared.
            file.delete();
            setFlags(V4, false, false);
            Realm.getDefaultInstance().executeTransaction(realm -> video(V4).setDownloadInProgress(false));
        }
    }

    @Test
    public void fbPlayerHidesMissingTitleButShowsDescription() {
        // An unmanaged copy lets the title be set to null without changing the stored V9.
        VineVideoModel untitled = Realm.getDefaultInstance().copyFromRealm(video(V9));
        untitled.setVideoTitle(null);
        FBVideoPlayerActivity a = Robolectric.buildActivity(FBVideoPlayerActivity.class, FBVideoPlayerActivity
                .getStartIntent(app, untitled, "PSL Videos", "https://app.link", "fb_ad", "fb_interstitial")).setup().get();
        assertEquals(View.GONE, visibility(a, R.id.video_title_text));
        assertEquals("A one-handed stunner at long-on #PSL2017", text(a, R.id.video_description_text));
    }

    @Test
    public void fbPlayerRotationSwapsTextsAndToolbar() {
        ActivityController<FBVideoPlayerActivity> c = fbPlayer(V1);
        FBVideoPlayerActivity a = c.get();
        // In portrait the text block shows and the toolbar is hidden.
        assertEquals(View.GONE, visibility(a, R.id.toolbar));
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange on the same controller applies the new qualifiers to the running
        // activity.
        c.configurationChange();
        assertEquals(View.GONE, visibility(a, R.id.text_container_ll));
        assertEquals(View.VISIBLE, visibility(a, R.id.toolbar));
        // Switching back to portrait restores the text block and hides the toolbar again.
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        assertEquals(View.VISIBLE, visibility(a, R.id.text_container_ll));
        assertEquals(View.GONE, visibility(a, R.id.toolbar));
    }

    @Test
    public void offlinePlayerPlaysDownloadedFileAndListsOnlyDownloadedVideos() throws Exception {
        // V4 and V9 are marked downloaded while V6 is not, so offline up next lists only V9.
        setFlags(V4, false, true);
        setFlags(V9, false, true);
        // Where DownloadVideoService saves it, on a device with its storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(app.getExternalFilesDir(null), V4);
        try {
            assertTrue(file.createNewFile());
            // The final true selects offline playback, so the player uses the saved file.
            FBVideoPlayerActivity.start(app, video(V4), "PSL Videos", "https://app.link", "fb_ad",
                    "fb_interstitial", true);
            FBVideoPlayerActivity a = Robolectric.buildActivity(FBVideoPlayerActivity.class, nextStarted())
                    .setup().get();
            // The player receives the file's absolute path instead of a backend source.
            assertEquals(file.getAbsolutePath(), player(a).getVideoPath());
            assertEquals(R.drawable.ic_offline_pin_acccent_24dp, iconRes(a, R.id.download_file_iv));
            assertEquals(Arrays.asList("Catch of the tournament?"), upNext(a));
        } finally {
            file.delete();
            setFlags(V4, false, false);
            setFlags(V9, false, false);
        }
    }

    // ---- Dailymotion player ----

    @Test
    public void dailymotionPlayerShowsVideoTogglesToolbarSharesAndGoesBack() {
        // The video is looked up by its Dailymotion id in the store, and the start intent is
        // recorded on the application shadow.
        DailymotionVideoPlayerActivity.start(app, video("x5kq2ab"), "PSL Videos", "https://app.link", "dm_ad");
        ActivityController<DailymotionVideoPlayerActivity> c =
                Robolectric.buildActivity(DailymotionVideoPlayerActivity.class, nextStarted()).setup();
        DailymotionVideoPlayerActivity a = c.get();
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        assertEquals("Quetta Gladiators press conference", toolbar.getTitle());
        WebView web = (WebView) ((android.view.ViewGroup) a.findViewById(R.id.container)).getChildAt(0);
        // The player's WebView is the container's first child, and the URL it loads carries the
        // video id.
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().contains("x5kq2ab"));

        View bar = a.findViewById(R.id.toolbar_container);
        // Gives the toolbar container a height of 160, so that sliding it out of view moves it by
        // exactly that amount.
        bar.layout(0, 0, 1080, 160);
        // Each touch toggles the toolbar; one second of looper time lets the slide finish before
        // its position is read.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(-160f, bar.getTranslationY(), 0.1f);
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, bar.getTranslationY(), 0.1f);

        assertTrue(toolbar.getMenu().findItem(R.id.action_share_dailymotion_video) != null);
        // getDefaultIntent supplies the share action's intent: the title credits the app link and
        // the text is the video's share link.
        Intent share = a.getDefaultIntent();
        assertEquals("Via PSL Videos (https://app.link)", share.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("https://example.org/s/v03", share.getStringExtra(Intent.EXTRA_TEXT));

        // Back finishes the player.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // ---- YouTube screens ----

    @Test
    public void youtubeScreensLoadTheVideoWithItsTitle() {
        // YouTube screens load the embed URL built from the video id with autoplay on.
        YoutubeLiveActivity.start(app, "Qx7Lp2Vd9Ka", "Karachi Kings innings highlights");
        YoutubeLiveActivity live = Robolectric.buildActivity(YoutubeLiveActivity.class, nextStarted()).setup().get();
        assertEquals("Karachi Kings innings highlights", ((Toolbar) live.findViewById(R.id.toolbar)).getTitle());
        assertEquals("https://www.youtube.com/embed/Qx7Lp2Vd9Ka?autoplay=1",
                Shadows.shadowOf((WebView) live.findViewById(R.id.webview)).getLastLoadedUrl());

        YoutubeSingleVideoPlayerActivity.start(app, "Mf3Rt8Wq1Zs");
        YoutubeSingleVideoPlayerActivity single = Robolectric.buildActivity(YoutubeSingleVideoPlayerActivity.class,
                nextStarted()).setup().get();
        assertEquals("https://www.youtube.com/embed/Mf3Rt8Wq1Zs?autoplay=1",
                Shadows.shadowOf((WebView) single.findViewById(R.id.webview)).getLastLoadedUrl());
        // The single-video screen stays open after loading.
        assertFalse(single.isFinishing());
    }
}
