/*
 * Downloads one video file and reports each stage by local broadcast. startVideoDownloadAction
 * starts the service with the video model. onHandleIntent passes that model to downloadVideo,
 * which broadcasts a start notice and then looks up the file's source URL. With a Facebook access
 * token it asks the Graph API for the video's "source" field; without one it asks the app's own
 * backend. startFileDownload hands that URL to FileDownloader, and the download callbacks update
 * the video's Realm row and broadcast completed, error or too-large notices. The broadcast manager
 * is set in onCreate and used by every notify method.
 */
package renvezo.com.pslvideos.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.renvezo.android_video_apps_common.models.GetVideoUrlResponse;
import com.renvezo.android_video_apps_common.utils.CommonConsts;

import io.realm.Realm;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import renvezo.com.pslvideos.GlobalApplication;
import renvezo.com.pslvideos.api.PslAPIServiceGenerator;
import renvezo.com.pslvideos.api.VideosAPI;
import renvezo.com.pslvideos.models.VineVideoModel;

public class DownloadVideoService extends IntentService {

    /**
     * Serves both as the action that starts this service and as the action of every per-video
     * broadcast it sends. Receivers tell the notices apart by which boolean extra is set.
     */
    public static final String ACTION_DOWNLOAD_VIDEO = "com.example.cricket_highlights.services.action.FOO";
    /**
     * Assigned in onCreate, so sendResult and the notify methods work only after the service has
     * been created.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the Realm a download callback has open between opening and closing it, and is null
     * otherwise, which is what onDestroy checks.
     */
    private Realm realm;

    public DownloadVideoService() {
        super("DownloadVideoService");
    }

    /**
     * onHandleIntent reads the model back with getParcelableExtra under the same key, so the model
     * is written and read as a Parcelable.
     */
    public static void startVideoDownloadAction(Context context,
                                                VineVideoModel vineVideoModel) {
        Intent intent = new Intent(context, DownloadVideoService.class);
        intent.setAction(ACTION_DOWNLOAD_VIDEO);
        intent.putExtra(CommonConsts.VIDEO_DATUM_KEY, vineVideoModel);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Broadcasts on GetLatestVideosService's action, not this service's, so receivers of
     * latest-video results get it too. It does not set IS_TASK_STARTED_KEY, so a receiver reading
     * that key gets its own default.
     */
    public void sendResult(boolean isSuccess, boolean isFbLoginRequired) {
        Intent intent = new Intent(GetLatestVideosService.GET_LATEST_VIDEOS_TASK);
        intent.putExtra(GetLatestVideosService.IS_TASK_COMPLETED_SUCCESSFULLY_KEY, isSuccess);
        intent.putExtra("is_fb_login_required_key", isFbLoginRequired);
        localBroadcastManager.sendBroadcast(intent);
    }

    public void notifyDownloadCompleted(String videoId) {
        Intent intent = new Intent(ACTION_DOWNLOAD_VIDEO);
        intent.putExtra(CommonConsts.VIDEO_ID_KEY, videoId);
        intent.putExtra(CommonConsts.NOTIFY_DOWNLOAD_COMPLETED, true);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The start, completed, error and too-large notices share one pattern: the video id plus a
     * single true flag under the key for that notice.
     */
    public void notifyDownloadStarted(String videoId) {
        Intent intent = new Intent(ACTION_DOWNLOAD_VIDEO);
        intent.putExtra(CommonConsts.NOTIFY_DOWNLOAD_STARTED_KEY, true);
        intent.putExtra(CommonConsts.VIDEO_ID_KEY, videoId);
        localBroadcastManager.sendBroadcast(intent);
    }

    public void notifyDownloadError(String videoId) {
        Intent intent = new Intent(ACTION_DOWNLOAD_VIDEO);
        intent.putExtra(CommonConsts.NOTIFY_DOWNLOAD_ERROR_KEY, true);
        intent.putExtra(CommonConsts.VIDEO_ID_KEY, videoId);
        localBroadcastManager.sendBroadcast(intent);
    }

    public void notifyFileTooLarge(String videoId) {
        Intent intent = new Intent(ACTION_DOWNLOAD_VIDEO);
        intent.putExtra(CommonConsts.NOTIFY_DOWNLOAD_FILE_TOO_LARGE_KEY, true);
        intent.putExtra(CommonConsts.VIDEO_ID_KEY, videoId);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Android can pass a null intent here. That case and any other action are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_VIDEO.equals(action)) {
                // If the extra is missing this is null, and downloadVideo throws on its first
                // line.
                VineVideoModel vineVideoModel = intent.getParcelableExtra(CommonConsts.VIDEO_DATUM_KEY);
                downloadVideo(vineVideoModel);
            }
        }
    }

    private void downloadVideo(final VineVideoModel video) {
        // The start notice goes out before any network call, so listeners see it even when the URL
        // lookup fails.
        notifyDownloadStarted(video.getVideoId());
        // The path depends on whether a Facebook login exists: with a token the Graph API supplies
        // the URL, and otherwise the backend's getVideoUrl does.
        if (AccessToken.getCurrentAccessToken() != null) {
            requestSourceUrl(video);
        } else {
            // enqueue returns at once and the callback runs later, after onHandleIntent has
            // returned.
            PslAPIServiceGenerator
                    .createService(VideosAPI.class)
                    .getVideoUrl(video.getVideoId())
                    .enqueue(new Callback<GetVideoUrlResponse>() {
                        @Override
                        public void onResponse(Call<GetVideoUrlResponse> call,
                                               Response<GetVideoUrlResponse> response) {
                            try {
                                // Only a successful HTTP response whose body code is "200" starts
                                // the download. Every other outcome, including an exception thrown
                                // while reading the body or starting the download, is reported as
                                // a failure that needs Facebook login and as this video's download
                                // error.
                                if (response.isSuccessful() && response.body() != null && response.body().getCode().equals("200")) {
                                    String sourceUrl = response.body().getSource();
                                    startFileDownload(video, sourceUrl);
                                } else {
                                    //not authorised
                                    sendResult(false, true);
                                    notifyDownloadError(video.getVideoId());
                                }
                            } catch (Exception e) {
                                sendResult(false, true);
                                notifyDownloadError(video.getVideoId());
                            }
                        }

                        @Override
                        public void onFailure(Call<GetVideoUrlResponse> call, Throwable t) {
                            // A network or parse failure is reported in the same way as a refused
                            // request: a failed result that needs login, plus this video's error
                            // notice.
                            sendResult(false, true);
                            notifyDownloadError(video.getVideoId());
                        }
                    });
        }
    }

    /**
     * Sends an asynchronous Graph GET for "<videoId>/" that asks only for the "source" field, then
     * downloads from the URL it returns.
     */
    private void requestSourceUrl(final VineVideoModel video) {
        Bundle params = new Bundle();
        params.putString("fields", "source");
        new GraphRequest(AccessToken.getCurrentAccessToken(), video.getVideoId() + "/",
                params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // On a Graph error the only broadcast is a failed result that needs Facebook
                // login.
                if (response.getError() == null) {
                    try {
                        // get throws JSONException when the response has no "source" field. The
                        // catch below only prints the exception.
                        String sourceUrl = response.getJSONObject()
                                .get("source").toString();
                        startFileDownload(video, sourceUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    sendResult(false, true);
                }
            }
        }).executeAsync();
    }

    /**
     * The target file is the app's external files directory plus "/" plus the video id, so one
     * video id always maps to the same file path.
     */
    private void startFileDownload(final VineVideoModel video, String sourceUrl) {
        FileDownloader.getImpl()
                .create(sourceUrl)
                .setPath(getExternalFilesDir(null).getPath()
                        + "/" + video.getVideoId())
                .setListener(new FileDownloadLargeFileListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        //Not used
                        Log.i("", "");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        //Not used
                        Log.i("", "");
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        //Not used
                        Log.i("", "");
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // The IntentService is usually destroyed before this runs, so each callback
                        // closes the Realm it opened and clears the field. The query expects the
                        // video row to exist already.
                        realm = GlobalApplication
                                .getRealmInstance(getApplicationContext());
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                VineVideoModel model = realm
                                        .where(VineVideoModel.class)
                                        .equalTo("videoId", video.getVideoId())
                                        .findFirst();
                                model.setDownloaded(true);
                                model.setDownloadInProgress(false);
                                realm.copyToRealmOrUpdate(model);
                                // This broadcast is sent inside the transaction, before the change
                                // is committed.
                                notifyDownloadCompleted(model.getVideoId());
                            }
                        });
                        realm.close();
                        realm = null;
                    }

                    // A pause only clears the in-progress flag and sends no broadcast.
                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes,
                                          long totalBytes) {
                        realm = GlobalApplication
                                .getRealmInstance(getApplicationContext());
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                VineVideoModel model = realm
                                        .where(VineVideoModel.class)
                                        .equalTo("videoId", video.getVideoId())
                                        .findFirst();
                                model.setDownloadInProgress(false);
                                realm.copyToRealmOrUpdate(model);
                            }
                        });
                        realm.close();
                        realm = null;
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // The in-progress flag is cleared first, and the Realm is closed before
                        // the error message decides which notice to send.
                        realm = GlobalApplication
                                .getRealmInstance(getApplicationContext());
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                VineVideoModel model = realm
                                        .where(VineVideoModel.class)
                                        .equalTo("videoId", video.getVideoId())
                                        .findFirst();
                                model.setDownloadInProgress(false);
                                realm.copyToRealmOrUpdate(model);
                                notifyDownloadCompleted(model.getVideoId());
                            }
                        });
                        realm.close();
                        realm = null;
                        // download failed, handle
                        if (e != null && e.getMessage() != null
                                && e.getMessage().startsWith("The file is too large to store")) {
                            notifyFileTooLarge(video.getVideoId());
                        } else {
                            notifyDownloadError(video.getVideoId());
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        //Not used
                        Log.i("", "");
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        //Not used
                        Log.i("", "");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        //Not used
                        Log.i("", "");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        //not used
                        Log.i("", "");
                    }
                }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a Realm a download callback left open (one that threw before closing it), if
        // there is one.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

}
