/*
 * Fetches a list of videos from the app's backend and stores the new ones in Realm, announcing
 * when the fetch starts and how it ends on GET_LATEST_VIDEOS_TASK. The two static starters put
 * query, category, version code and either a page or a total into the intent. onHandleIntent
 * copies these into fields and picks a search, total or page request. It broadcasts the start,
 * then enqueues the request. The response callback inserts rows whose video id is not yet stored,
 * broadcasts success or failure, and stops the service.
 */
package renvezo.com.pslvideos.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renvezo.android_video_apps_common.utils.CommonConsts;

import io.realm.Realm;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import renvezo.com.pslvideos.GlobalApplication;
import renvezo.com.pslvideos.api.PslAPIServiceGenerator;
import renvezo.com.pslvideos.api.VideosAPI;
import renvezo.com.pslvideos.models.VineSharingUrls;
import renvezo.com.pslvideos.models.VineThumb;
import renvezo.com.pslvideos.models.VineVideoModel;
import renvezo.com.pslvideos.utils.Consts;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class GetLatestVideosService extends IntentService {

    /**
     * DownloadVideoService also sends results on this action, so a receiver can get broadcasts
     * from both services.
     */
    public static final String GET_LATEST_VIDEOS_TASK = "com.example.services.GetLatestVideosService.GET_LATEST_VIDEOS_TASK";
    /**
     * DownloadVideoService writes the same key through this constant.
     */
    public static final String IS_TASK_COMPLETED_SUCCESSFULLY_KEY = "is_success_key";
    public static final String IS_TASK_STARTED_KEY = "com.example.services.GetLatestVideosService.IS_TASK_STARTED_KEY";
    private LocalBroadcastManager localBroadcastManager;
    /**
     * These fields carry one intent's values from onHandleIntent to the request it builds. A null
     * intent leaves the previous intent's values in place.
     */
    private String query;
    private int versionCode;
    private int page;
    private String category;
    /**
     * Zero means no total was given, which is the default whenever the extra is absent.
     */
    private int total;

    public GetLatestVideosService() {
        super("GetLatestVideosService");
    }

    /**
     * Fetches one page. A non-empty query switches the request to search.
     */
    public static void startActionGetLatestVideos(Context context, String query,
                                                  String category, int versionCode, int page) {
        // No total extra is set, so total reads as 0 and the page request is used unless the query
        // is non-empty.
        Intent intent = new Intent(context, GetLatestVideosService.class);
        intent.putExtra(CommonConsts.KEY_QUERY, query);
        intent.putExtra(CommonConsts.KEY_CATEGORY, category);
        intent.putExtra(CommonConsts.KEY_VERSION_CODE, versionCode);
        intent.putExtra(CommonConsts.KEY_PAGE, page);
        context.startService(intent);
    }

    /**
     * No page extra is set, so page reads as 0. Total mode needs an empty or null query and a
     * non-zero total. For example, a call with query "", category "", a version code and total 20
     * becomes getVideos("", "no", versionCode, 20).
     */
    public static void getLatestTotalVideos(Context context, String query,
                                            String category,
                                            int versionCode, int total) {
        Intent intent = new Intent(context, GetLatestVideosService.class);
        intent.putExtra(CommonConsts.KEY_QUERY, query);
        intent.putExtra(CommonConsts.KEY_CATEGORY, category);
        intent.putExtra(CommonConsts.KEY_VERSION_CODE, versionCode);
        intent.putExtra(CommonConsts.KEY_TOTAL, total);
        context.startService(intent);
    }

    /**
     * Sent as (true, false) when the request is enqueued, (false, true) after a successful
     * response is stored, and (false, false) when the response is unsuccessful or the call fails.
     */
    public void sendResult(boolean isTaskStarted, boolean isTaskCompletedSuccessfully) {
        Intent intent = new Intent(
                GetLatestVideosService.GET_LATEST_VIDEOS_TASK);
        intent.putExtra(IS_TASK_STARTED_KEY, isTaskStarted);
        intent.putExtra(IS_TASK_COMPLETED_SUCCESSFULLY_KEY, isTaskCompletedSuccessfully);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            query = intent.getStringExtra(CommonConsts.KEY_QUERY);
            // Missing numeric extras default to 0, so the page or total mode is never chosen from
            // an absent extra.
            versionCode = intent.getIntExtra(CommonConsts.KEY_VERSION_CODE, 0);
            page = intent.getIntExtra(CommonConsts.KEY_PAGE, 0);
            category = intent.getStringExtra(CommonConsts.KEY_CATEGORY);
            total = intent.getIntExtra(CommonConsts.KEY_TOTAL, 0);

        }
        // When the base URL is empty nothing is requested and no broadcast is sent, so listeners
        // hear neither a start nor an end.
        if (!Consts.BASE_URL.equals("")) {
            Call<List<VineVideoModel>> task = null;
            VideosAPI videoApi = PslAPIServiceGenerator.createService(VideosAPI.class);
            // The mode is chosen in this order: a non-empty query means search; otherwise a
            // non-zero total; otherwise page.
            if (query != null && !query.equals("")) {
                // Search passes the page and the trimmed query. The category is not sent in this
                // mode.
                task = videoApi
                        .getVideos("search", page,
                                query.trim(), versionCode);
            } else if (total != 0) {
                task = videoApi
                        .getVideos(category, "no", versionCode, total);
            } else {
                task = videoApi
                        .getVideos(page, category, "no", versionCode);
            }
            // The start notice is broadcast before enqueue, so it always comes before the matching
            // end notice.
            sendResult(true, false);
            task.enqueue(new Callback<List<VineVideoModel>>() {
                @Override
                public void onResponse(Call<List<VineVideoModel>> call,
                                       Response<List<VineVideoModel>> response) {
                    if (response.isSuccessful()) {
                        final List<VineVideoModel> videos = response.body();
                        Realm realm = GlobalApplication
                                .getRealmInstance(getApplicationContext());
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Each server item is rebuilt as a new model with new thumb and
                                // sharing-URL objects, and an absent sharing-URL object becomes an
                                // empty one.
                                for (int i = 0; i < videos.size(); i++) {
                                    VineVideoModel originalModel = videos.get(i);
                                    VineThumb thumb = new VineThumb(originalModel
                                            .getThumb().getThumbnail480Url(),
                                            originalModel.getThumb().getThumbnail720Url(),
                                            originalModel.getThumb().getThumbnailUrl());
                                    VineSharingUrls vineSharingUrls;
                                    if (originalModel.getSharingUrls() != null) {
                                        vineSharingUrls = new VineSharingUrls(originalModel.getSharingUrls()
                                                .getPermalinkURL(), originalModel.getSharingUrls()
                                                .getEmbedCode(), originalModel.getSharingUrls()
                                                .getShortUrl(), originalModel.getSharingUrls()
                                                .getFacebookURL(), originalModel.getSharingUrls()
                                                .getTwitterURL());
                                    } else {
                                        vineSharingUrls = new VineSharingUrls();
                                    }
                                    VineVideoModel model = new VineVideoModel(originalModel
                                            .getVideoId(), originalModel.getVideoTitle(),
                                            originalModel.getVideoDescription(),
                                            originalModel.getDuration(),
                                            originalModel.getUser(), thumb,
                                            originalModel.getCreatedTime(),
                                            originalModel.getProvider(),
                                            vineSharingUrls,
                                            originalModel.getFavourite(),
                                            originalModel.getDownloaded(),
                                            originalModel.isDownloaded(),originalModel.getSaveOfflineTimeStamp());
                                    VineVideoModel vineVideoModel = realm
                                            .where(VineVideoModel.class)
                                            .equalTo("videoId",
                                                    model.getVideoId()).findFirst();
                                    // A video that is already stored keeps its stored row, so
                                    // flags set on the device are not replaced by the server's
                                    // copy.
                                    if (vineVideoModel == null) {
                                        realm.copyToRealmOrUpdate(model);
                                    }
                                }
                                stopSelf();
                            }
                        });
                        // Sent after executeTransaction has committed, so a receiver reacting to
                        // success can already query the new rows.
                        sendResult(false, true);
                    } else {
                        sendResult(false, false);
                        stopSelf();
                    }
                }

                @Override
                public void onFailure(Call<List<VineVideoModel>> call, Throwable t) {
                    // A network failure is reported the same way as an unsuccessful HTTP response.
                    sendResult(false, false);
                    stopSelf();
                }
            });
        }
    }

}
