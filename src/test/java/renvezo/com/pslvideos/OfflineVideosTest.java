/*
 * Tests the download of one video and the offline tab under Robolectric, using helpers from
 * VideosTestBase. The first test clicks a row's download icon and runs DownloadVideoService with
 * the real FileDownloader. It then checks the stored flags, the saved bytes, the broadcast keys
 * and the row icon. The second test puts three downloaded files in place by hand, then deletes
 * one, plays all, opens a row and deletes the rest. The third test drives the failure paths: an
 * unwritable temporary path, no free space, an unknown id and a Graph lookup while signed in.
 * bindFileDownloaderService has to run before any download starts.
 */
package renvezo.com.pslvideos;

import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import renvezo.com.pslvideos.fragments.OfflineVideosFragment;
import renvezo.com.pslvideos.fragments.VideosFragmentNew;
import renvezo.com.pslvideos.models.VineVideoModel;
import renvezo.com.pslvideos.services.DownloadVideoService;
import renvezo.com.pslvideos.services.GetLatestVideosService;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renvezo.com.pslvideos.TestSupport.video;
import static renvezo.com.pslvideos.TestSupport.waitUntil;

/**
 * Offline videos: downloading a video from the latest list (DownloadVideoService with the real
 * FileDownloader) and the offline tab, with the download's failures.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineVideosTest extends VideosTestBase {

    /**
     * Static so that it outlives each test instance; it stays null until the first
     * bindFileDownloaderService call creates the service.
     */
    private static IBinder fileDownloaderBinder;

    @Test
    public void downloadWritesTheFileMarksTheVideoAndBroadcasts() throws Exception {
        // Download flow: click, service run, then the async file transfer is awaited with the main
        // looper's clock advanced.
        MainActivity main = openVideosTab();
        RecyclerView list = list(page(main, 0, VideosFragmentNew.class));
        // Row 0 holds FB_1 once the first page is stored, so the assertions below check FB_1 after
        // clicking row 0.
        fetchFirstPage();
        // Must come before run(DownloadVideoService.class), or FileDownloader would find neither
        // free space nor a bound service.
        bindFileDownloaderService();
        // Registered before the click so the started broadcast cannot be missed.
        List<String> heard = listen(DownloadVideoService.ACTION_DOWNLOAD_VIDEO);

        shown(list, 0).findViewById(R.id.download_file_iv).performClick();
        // The click only marks the video as in progress; the service has not run yet, so the
        // progress indicator can be checked in between.
        assertTrue(video(FB_1).isDownloadInProgress());
        show();
        assertEquals(View.VISIBLE, shown(list, 0).findViewById(R.id.download_progress_indicator).getVisibility());

        // Running the service only hands the file to FileDownloader; the transfer ends later,
        // hence the polling below.
        run(DownloadVideoService.class);
        waitWithClock(() -> video(FB_1).isDownloaded());
        assertFalse(video(FB_1).isDownloadInProgress());
        // The saved file is named by the video id in the app's external files directory and must
        // equal the backend's sample byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/sample.mp4")),
                Files.readAllBytes(new File(app.getExternalFilesDir(null), FB_1).toPath()));
        // Exactly two broadcasts are expected, the started key first and the completed key second.
        waitUntil(() -> heard.size() == 2);
        assertEquals(asList("notify_download_started_key", "nofify_download_completed_key"), heard);
        show();
        // Once the video is downloaded, the row's download icon becomes the offline pin.
        assertEquals(R.drawable.ic_offline_pin_acccent_24dp, icon(shown(list, 0), R.id.download_file_iv));
    }

    @Test
    public void offlineTabDeletesOneOrAllAndPlaysAll() throws Exception {
        MainActivity main = openVideosTab();
        page(main, 0, VideosFragmentNew.class);
        fetchFirstPage();
        // Files are written directly instead of downloaded; three arbitrary bytes are enough
        // because only the path matters to the player here.
        File[] files = {downloaded(FB_1), downloaded(FB_4), downloaded(FB_6)};

        // Page index 2 of the main activity's pager is the offline tab.
        OfflineVideosFragment offline = page(main, 2, OfflineVideosFragment.class);
        RecyclerView list = list(offline);
        assertEquals(asList(video(FB_1).getVideoTitle(), video(FB_4).getVideoTitle(), video(FB_6).getVideoTitle()),
                titles(list));

        // On the offline tab the row's download icon deletes the file, but only after the dialog
        // is confirmed.
        shown(list, 0).findViewById(R.id.download_file_iv).performClick();
        confirm();
        assertFalse(files[0].exists());
        assertFalse(video(FB_1).isDownloaded());
        show();
        assertEquals(2, list.getAdapter().getItemCount());
        // Both menu items stay visible as long as at least one downloaded video is left (two
        // here).
        assertTrue(menuItem(main, R.id.delete_all_offline_menu).isVisible());
        assertTrue(menuItem(main, R.id.playe_all_offline_menu).isVisible());

        // With FB_1 deleted, play all starts from the first remaining video, FB_4.
        offline.onOptionsItemSelected(menuItem(main, R.id.playe_all_offline_menu));
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(FBVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(FB_4, ((VineVideoModel) play.getParcelableExtra("V_D_K")).getVideoId());
        // It plays the file, up next are the downloaded videos, and the next one plays from its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FBVideoPlayerActivity player = open(FBVideoPlayerActivity.class, play);
        // The player is handed the file's absolute path, not a network source.
        assertEquals(files[1].getAbsolutePath(), playing(player).getVideoPath());
        assertEquals(asList(video(FB_6).getVideoTitle()), titles((RecyclerView) player.findViewById(R.id.videos_fragment_recycler_view)));
        // The completion callback is fired by hand to stand for the end of playback; the player
        // then loads FB_6 from its file.
        playing(player).getOnCompletionListener().onCompletion(null);
        assertEquals(files[2].getAbsolutePath(), playing(player).getVideoPath());

        // A row plays offline too; the heart of the only video left keeps it listed.
        shown(list, 1).findViewById(R.id.download_file_iv).performClick();
        // After deleting row 1 (FB_6), only FB_4 remains, so it is row 0 below.
        confirm();
        shown(list, 0).performClick();
        // A row click on the offline tab starts the player with show_offline_video set to true.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("show_offline_video", false));
        shown(list, 0).findViewById(R.id.favourite_video_iv).performClick();
        assertTrue(video(FB_4).isFavourite());
        // Favouriting the last video does not remove it from the list, so the empty view stays
        // hidden.
        assertEquals(View.GONE, offline.getView().findViewById(R.id.empty_list_srl).getVisibility());

        // Delete all also asks for confirmation, then removes every listed file and clears each
        // downloaded flag.
        offline.onOptionsItemSelected(menuItem(main, R.id.delete_all_offline_menu));
        confirm();
        assertFalse(files[1].exists());
        assertFalse(files[2].exists());
        assertFalse(video(FB_4).isDownloaded());
        assertFalse(video(FB_6).isDownloaded());
        show();
        // With nothing left, the list is empty, the empty view shows and both menu items are
        // hidden.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, offline.getView().findViewById(R.id.empty_list_srl).getVisibility());
        assertFalse(menuItem(main, R.id.delete_all_offline_menu).isVisible());
        assertFalse(menuItem(main, R.id.playe_all_offline_menu).isVisible());
    }

    // Error paths the downloads and the offline tab rest on.

    @Test
    public void failedDownloadsAreReported() throws Exception {
        // Stores the first page without opening any screen; this test needs only the stored videos
        // and the service.
        TestSupport.storeFirstPage();
        bindFileDownloaderService();
        List<String> downloads = listen(DownloadVideoService.ACTION_DOWNLOAD_VIDEO);
        // Lookup results such as the login-required key arrive under the latest-videos action, not
        // the download action.
        List<String> results = listen(GetLatestVideosService.GET_LATEST_VIDEOS_TASK);

        // The file can't be written: its temporary path is taken by a directory.
        assertTrue(new File(app.getExternalFilesDir(null), FB_4 + ".temp/x").mkdirs());
        // The in-progress flag is set first, as the row click would, so that the failure can be
        // seen clearing it.
        realm().executeTransaction(r -> video(FB_4).setDownloadInProgress(true));
        DownloadVideoService.startVideoDownloadAction(app, video(FB_4));
        run(DownloadVideoService.class);
        // Three broadcasts arrive for the failed write: started, completed and then error, in that
        // order.
        waitWithClock(() -> downloads.size() == 3);
        assertEquals(asList("notify_download_started_key", "nofify_download_completed_key", "notify_download_error_key"),
                downloads);
        assertFalse(video(FB_4).isDownloadInProgress());
        assertFalse(video(FB_4).isDownloaded());

        // No room left on the storage.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000, 0, 0);
        // Cleared so that this attempt's three broadcasts are counted from zero; zero free and
        // available blocks lead to the large-file key.
        downloads.clear();
        DownloadVideoService.startVideoDownloadAction(app, video(FB_1));
        run(DownloadVideoService.class);
        waitWithClock(() -> downloads.size() == 3);
        assertEquals("large_file_error_key", downloads.get(2));

        // getvideourl.php answers code "404" for a video it does not know.
        VineVideoModel unknown = realm().copyFromRealm(video(FB_6));
        unknown.setVideoId("999");
        DownloadVideoService.startVideoDownloadAction(app, unknown);
        run(DownloadVideoService.class);
        // An id the backend does not know ends in the login-required key on the latest-videos
        // action.
        waitUntil(() -> results.contains("is_fb_login_required_key"));

        // Signed in to Facebook, the source is asked of the Graph API by the video's id (no network here).
        FacebookSdk.setIsDebugEnabled(true);
        // With debug on and REQUESTS logging, the SDK logs each Graph request under the
        // FacebookSDK.Request tag, which the assertion reads.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "user",
                null, null, null, null, null));
        // The finally block signs out and turns debug off again, so later tests run as if no one
        // were signed in.
        try {
            results.clear();
            DownloadVideoService.startVideoDownloadAction(app, video(FB_6));
            run(DownloadVideoService.class);
            waitUntil(() -> results.contains("is_fb_login_required_key"));
            String graphRequests = ShadowLog.getLogsForTag("FacebookSDK.Request").toString();
            // The logged request path contains FB_6's id, which shows the source was asked of the
            // Graph API; the request itself fails without a network.
            assertTrue(graphRequests, graphRequests.contains("/" + FB_6 + "/?"));
        } finally {
            AccessToken.setCurrentAccessToken(null);
            FacebookSdk.setIsDebugEnabled(false);
        }
    }

    /** Leaves a file for the video and marks it downloaded, as a finished download does. */
    private File downloaded(String id) throws Exception {
        // Named by the video id in the external files directory, the same place the first test
        // found the downloaded bytes.
        File file = new File(app.getExternalFilesDir(null), id);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        realm().executeTransaction(r -> video(id).setDownloaded(true));
        return file;
    }

    /**
     * The cast treats EMVideoView's first child as a platform VideoView; its shadow exposes the
     * path it was given and its listeners.
     */
    private static ShadowVideoView playing(FBVideoPlayerActivity player) {
        return shadowOf((VideoView) ((EMVideoView) player.findViewById(R.id.video_view)).getChildAt(0));
    }

    /** waitUntil with the main looper's clock running: FileDownloader posts its callbacks 10 ms ahead. */
    private static void waitWithClock(Callable<Boolean> condition) throws Exception {
        // Each poll first advances the main looper by 10 ms so posted callbacks run, then checks
        // the condition.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.call();
        });
    }

    /**
     * Gives FileDownloader what a device would: free space on the external storage, and its
     * service bound (Robolectric binds none by itself). The service is made once: the library
     * stays bound to it for the rest of the run.
     */
    private void bindFileDownloaderService() {
        // Registers 1000 total, free and available blocks, so a download finds room; the failure
        // test overrides this with zero free space.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000, 1000, 1000);
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // The binder is created only on the first call; later calls reuse it.
        if (fileDownloaderBinder == null) {
            fileDownloaderBinder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent)
                    .create().get().onBind(intent);
        }
        // From now on, any bindService call with this intent receives the stored binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), fileDownloaderBinder);
    }
}
