/*
 * Plays one video in an ExoMedia view and lists older stored videos beneath it, moving through
 * that list when playback ends, when Next is pressed or when a row is tapped. The start helpers
 * pack the video, app name and link and ad unit keys into the intent. onCreate reads them, builds
 * the Realm-backed list, then plays a downloaded file from the app's storage directory or fetches
 * a stream URL, through the Graph API when a Facebook token exists or through the app's own
 * backend otherwise. playVideoAt swaps the current video, rebuilds the list relative to it and
 * makes the same file-or-network choice. A local broadcast receiver, active between onResume and
 * onPause, mirrors the download service's progress on the download icon, while orientation changes
 * switch fullscreen, the toolbar, the text panel and the native ad.
 */
package renvezo.com.pslvideos;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.chartboost.sdk.Chartboost;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvezo.android_video_apps_common.interfaces.OnDownloadClickListener;
import com.renvezo.android_video_apps_common.interfaces.OnFavouriteClickListener;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;
import com.renvezo.android_video_apps_common.interfaces.OnShareClickListener;
import com.renvezo.android_video_apps_common.models.GetVideoUrlResponse;
import com.renvezo.android_video_apps_common.utils.AppUtils;
import com.renvezo.android_video_apps_common.utils.CommonConsts;
import com.renvezo.android_video_apps_common.utils.DialogUtils;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import io.realm.Realm;
import io.realm.Sort;

import java.io.File;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

import renvezo.com.pslvideos.adapters.RealmVideosAdapterMinimal;
import renvezo.com.pslvideos.api.PslAPIServiceGenerator;
import renvezo.com.pslvideos.api.VideosAPI;
import renvezo.com.pslvideos.models.VineVideoModel;
import renvezo.com.pslvideos.services.DownloadVideoService;
import renvezo.com.pslvideos.utils.AnalyticsUtils;
import renvezo.com.pslvideos.utils.ErrorUtils;

public class FBVideoPlayerActivity extends PSLVideosBaseActivity implements View.OnClickListener,
        OnPreparedListener, OnDownloadClickListener, OnFavouriteClickListener, OnShareClickListener {
    /**
     * Static, and reassigned by initViews to the heart icon of the activity being created.
     * onFavouriteClick redraws it after flipping the stored flag.
     */
    public static ImageView mFavoriteIV;
    /**
     * Static, so a listener set through setFavoriteClicListener stays in force for every later
     * instance of this activity until it is replaced.
     */
    private static OnFavouriteClickListener favouriteClickListener;
    /**
     * The video now playing. playVideoAt replaces it, and setupAdapter reads its createdTime as
     * the upper bound of the list query. Share, download and favourite clicks act on its videoId.
     */
    private VineVideoModel video;
    /**
     * Created on API 11+ in playVideo and handed to the decor view by setFullscreen. It is still
     * null if setFullscreen runs before the first playVideo, for example on a rotation while the
     * URL request is pending.
     */
    private SystemUiVisibilityListener systemUiListener;
    private Toolbar toolbar;
    private TextView titleText;
    private TextView descriptionText;
    private View textContainer;
    private TextView authorText;
    private AlertDialog dialog;
    private CallbackManager callbackManager;
    private ImageView downloadIcon;
    private ImageView shareIcon;
    private EMVideoView videoView;
    private NativeExpressAdView adView;
    private BroadcastReceiver downloadReceiver;
    private ProgressBar downloadProgress;
    private RecyclerView recyclerView;
    private Realm realm;
    private RealmVideosAdapterMinimal adapter;
    private String appName;
    private String appUrl;
    /**
     * Chooses which query setupAdapter runs. It is false when the intent lacks the extra, as with
     * the six-argument start.
     */
    private boolean showOfflineVideo;

    /**
     * Starts the player without the offline flag, so the list below shows stored videos whose
     * provider is "FB".
     */
    public static void start(Context context, VineVideoModel video, String appName, String appUrl, String adUnitKey, String interstitialAdKey) {
        context.startActivity(getStartIntent(context, video, appName, appUrl, adUnitKey, interstitialAdKey));
    }

    /**
     * Builds the same intent as the seven-argument start, minus SHOW_OFFLINE_VIDEOS. The adUnitKey
     * stored under ADMOB_INTERSTITIAL_ID_KEY is the value onCreate uses as the interstitial unit
     * id.
     */
    @NonNull
    public static Intent getStartIntent(Context context, VineVideoModel video, String appName, String appUrl, String adUnitKey, String interstitialAdKey) {
        Intent starter = new Intent(context, FBVideoPlayerActivity.class);
        starter.putExtra(CommonConsts.VIDEO_DATUM_KEY, video);
        starter.putExtra(CommonConsts.APP_NAME_KEY, appName);
        starter.putExtra("app_url_key", appUrl);
        starter.putExtra(CommonConsts.ADMOB_INTERSTITIAL_ID_KEY, adUnitKey);
        starter.putExtra(CommonConsts.FB_INTERSTITIAL_ID_KEY, interstitialAdKey);
        return starter;
    }

    /**
     * Passing true for showOfflineVideo makes the list show only downloaded videos, so the
     * next-video sequence keeps to files on the device.
     */
    public static void start(Context context, VineVideoModel video, String appName, String appUrl, String adUnitKey, String interstitialAdKey, boolean showOfflineVideo) {
        Intent starterIntent = new Intent(context, FBVideoPlayerActivity.class);
        starterIntent.putExtra(CommonConsts.APP_NAME_KEY, appName);
        starterIntent.putExtra("app_url_key", appUrl);
        starterIntent.putExtra(CommonConsts.VIDEO_DATUM_KEY, video);
        starterIntent.putExtra(CommonConsts.ADMOB_INTERSTITIAL_ID_KEY, adUnitKey);
        starterIntent.putExtra(CommonConsts.FB_INTERSTITIAL_ID_KEY, interstitialAdKey);
        starterIntent.putExtra(CommonConsts.SHOW_OFFLINE_VIDEOS, showOfflineVideo);
        context.startActivity(starterIntent);
    }

    /**
     * Replaces the static listener for all later instances. Passing null makes the heart fall back
     * to this activity's own onFavouriteClick.
     */
    public static void setFavoriteClicListener(OnFavouriteClickListener listener) {
        favouriteClickListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Chartboost SDK is told of each lifecycle step, from onStart through onDestroy, in
        // the matching callback.
        Chartboost.onStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so download updates reach
        // the UI only while the activity is in the foreground. onCreate has already created it,
        // because onCreate always runs before onResume.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver,
                new IntentFilter(DownloadVideoService.ACTION_DOWNLOAD_VIDEO));
        Chartboost.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        Chartboost.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);

        // On Lollipop and later the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_exo_video_player);

        // Reacts to download-service broadcasts by extra. The error check is a separate if, so an
        // intent carrying both the error extra and another extra gets both updates. For example,
        // an intent with only NOTIFY_DOWNLOAD_STARTED_KEY hides the icon and shows the spinner,
        // and a later NOTIFY_DOWNLOAD_COMPLETED restores the icon as the offline pin.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Touches no views when isActive() reports false.
                if (isActive()) {
                    if (intent.hasExtra(CommonConsts.NOTIFY_DOWNLOAD_ERROR_KEY)) {
                        Toast.makeText(context, "Error while downloading video!", Toast.LENGTH_SHORT).show();
                        downloadIcon.setVisibility(View.VISIBLE);
                        downloadProgress.setVisibility(View.GONE);
                    }
                    if (intent.hasExtra(CommonConsts.NOTIFY_DOWNLOAD_COMPLETED)) {
                        downloadIcon.setImageResource(R.drawable.ic_offline_pin_acccent_24dp);
                        downloadIcon.setVisibility(View.VISIBLE);
                        downloadProgress.setVisibility(View.GONE);
                    } else if (intent.hasExtra(CommonConsts.NOTIFY_DOWNLOAD_STARTED_KEY)) {
                        downloadIcon.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.VISIBLE);
                    } else if (intent.hasExtra(CommonConsts.NOTIFY_DOWNLOAD_FILE_TOO_LARGE_KEY)) {
                        DialogUtils.showOkDialog(FBVideoPlayerActivity.this, "Not Enough Memory", "Sorry! Seems like you don't have enough space in your phone to save this file.");
                    }
                }
            }
        };

        // Requires the intent to carry extras, as built by start or getStartIntent. getExtras() on
        // an intent without any would return null here.
        video = getIntent().getExtras().getParcelable(CommonConsts.VIDEO_DATUM_KEY);
        appName = getIntent().getExtras().getString(CommonConsts.APP_NAME_KEY);
        appUrl = getIntent().getExtras().getString("app_url_key");
        String adUnitId = getIntent().getExtras().getString(CommonConsts.ADMOB_INTERSTITIAL_ID_KEY);
        showOfflineVideo = getIntent().getBooleanExtra(CommonConsts.SHOW_OFFLINE_VIDEOS, false);
        // Must run before setupAdapter and the RecyclerView setup, which use the views it looks
        // up. It also loads the native ad as soon as adView is found.
        initViews();

        // This Realm stays open for the activity's life and is closed in onDestroy. setupAdapter
        // needs both it and the video read above.
        realm = GlobalApplication.getRealmInstance(this);
        setupAdapter();

        GridLayoutManager layoutManager = AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The header is attached after the layout manager is set, which the header library
        // requires.
        RecyclerViewHeader header = (RecyclerViewHeader) findViewById(R.id.header);
        header.attachTo(recyclerView);
        recyclerView.setAdapter(adapter);

        shareIcon.setOnClickListener(this);
        mFavoriteIV.setOnClickListener(this);

        // The toolbar starts hidden for portrait, and onConfigurationChanged shows it in
        // landscape. It is still made the support action bar so that bindVideoInfo can set its
        // title, which requires this call to come first.
        toolbar.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        videoView.setMeasureBasedOnAspectRatioEnabled(true);
        videoView.setScaleType(ScaleType.FIT_CENTER);

        bindVideoInfo();

        //check if video already downloaded
        File videoFile = new File(getDownloadDirectory() + "/" + video.getVideoId());
        // A file named after the videoId in the download directory means the video plays offline.
        // Only the network branch wires the download icon's click, so a file found here leaves the
        // icon without a listener.
        if (videoFile.exists()) {
            playVideo(videoFile.getAbsolutePath());
        } else {
            downloadIcon.setOnClickListener(this);
            loadVideoUrl();
        }
        // The interstitial is created only when remote config enables ads. playVideoAt checks
        // mInterstitialAd for null and isLoaded before showing it.
        if (FirebaseRemoteConfig.getInstance().getBoolean(CommonConsts.REMOTE_CONFIG_ARE_ADS_ENABLED)) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(adUnitId);
            requestNewAd();
        }
        //Handle title and hashtags in description
        HashTagHelper.Creator.create(getResources().getColor(R.color.accent), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {
                // A tapped hashtag in the title opens DailymotionVideosActivity for that tag,
                // leaving this player on the back stack.
                DailymotionVideosActivity.start(FBVideoPlayerActivity.this, hashTag);
            }
        }).handle(titleText);
        HashTagHelper.Creator.create(getResources().getColor(R.color.accent), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {
                // Description hashtags open DailymotionVideosActivity the same way as title
                // hashtags.
                DailymotionVideosActivity.start(FBVideoPlayerActivity.this, hashTag);
            }
        }).handle(descriptionText);
    }

    /**
     * Uses the app-specific external files directory when external storage is mounted, and
     * internal files otherwise. Every existence check for a downloaded video in this class goes
     * through this path, except the one in onClick.
     */
    private String getDownloadDirectory() {
        String directory;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalDir = getExternalFilesDir(null);
            // getExternalFilesDir can return null even when the state reads mounted, so internal
            // storage is the fallback there too.
            directory = externalDir != null ?
                    externalDir.getAbsolutePath()
                    : getFilesDir().getAbsolutePath();
        } else {
            directory = getFilesDir().getAbsolutePath();
        }
        return directory;
    }

    /**
     * Both queries keep only videos older than the current one and sort them newest first, so
     * position 0 is always the next older video. For example, with a current createdTime of 500
     * and stored videos at 700, 400 and 300, the list is [400, 300] and Next plays 400. The online
     * query is asynchronous, so its results can be empty until Realm finishes loading, and
     * playVideoAt would then find no item.
     */
    private void setupAdapter() {
        if (showOfflineVideo) {
            adapter = new RealmVideosAdapterMinimal(this, realm.where(VineVideoModel.class)
                    .equalTo("isDownloaded", true)
                    .lessThan("createdTime", video.getCreatedTime())
                    .findAllSorted("createdTime", Sort.DESCENDING),
                    true, new OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    AnalyticsUtils.reportEvent("FB_Player_Next_Click", "Video Selected from List Playing Offline Video");
                    playVideoAt(position);
                }
            }, this, this, this);
        } else {
            adapter = new RealmVideosAdapterMinimal(this, realm.where(VineVideoModel.class)
                    .equalTo("provider", "FB")
                    .lessThan("createdTime", video.getCreatedTime())
                    .findAllSortedAsync("createdTime", Sort.DESCENDING),
                    true, new OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    AnalyticsUtils.reportEvent("FB_Player_Next_Click", "Video Selected From List While Playing Video");
                    playVideoAt(position);
                }
            }, this, this, this);
        }
    }

    /**
     * The description is hidden when null, empty or identical to the title. The title is hidden
     * when null or empty. The heart and download icons show this video's state.
     */
    private void bindVideoInfo() {
        if (video.isFavourite()) {
            mFavoriteIV.setImageResource(R.drawable.ic_favorite_accent_24dp);
        } else {
            mFavoriteIV.setImageResource(R.drawable.ic_favorite_black_24dp);
        }
        // Re-evaluated on every bind, because playVideoAt can switch to a video whose download
        // state differs.
        if (new File(getDownloadDirectory() + "/" + video.getVideoId()).exists()) {
            downloadIcon.setImageResource(R.drawable.ic_offline_pin_acccent_24dp);
        } else {
            downloadIcon.setImageResource(R.drawable.ic_file_download_white_24dp);
        }
        // Shows the 720 thumbnail as a placeholder until the player has frames to draw.
        videoView.setPreviewImage(Uri.parse(video.getThumb().getThumbnail720Url()));
        authorText.setText(video.getUser());
        if (video.getVideoDescription() != null &&
                !video.getVideoDescription().equals("") && !video.getVideoDescription().equals(video.getVideoTitle())) {
            descriptionText.setText(video.getVideoDescription());
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
        }
        if (video.getVideoTitle() != null && !video.getVideoTitle().equals("")) {
            titleText.setText(video.getVideoTitle());
        } else {
            titleText.setVisibility(View.GONE);
        }
        // Works only because onCreate called setSupportActionBar before the first bind.
        getSupportActionBar().setTitle(video.getVideoTitle());
        // The fade-in replays on every bind, so switching videos visibly refreshes the text.
        authorText.startAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        titleText.startAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        descriptionText.startAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
    }

    private void initViews() {
        videoView = (EMVideoView) findViewById(R.id.video_view);
        VideoControls videoControls = videoView.getVideoControls();
        // Keeps the Next button in the controls. VideoButtonListener maps it to playVideoAt(0).
        videoControls.setNextButtonRemoved(false);
        videoControls.setButtonListener(new VideoButtonListener());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.video_title_text);
        descriptionText = (TextView) findViewById(R.id.video_description_text);
        textContainer = findViewById(R.id.text_container_ll);
        authorText = (TextView) findViewById(R.id.author_name_tv);
        downloadIcon = (ImageView) findViewById(R.id.download_file_iv);
        // Overwrites the static field with this instance's icon.
        mFavoriteIV = (ImageView) findViewById(R.id.favorite_iv);
        adView = (NativeExpressAdView) findViewById(R.id.nativ_ad);
        // Called right after adView is assigned, since loadAds uses it.
        loadAds();
        shareIcon = (ImageView) findViewById(R.id.share_iv);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress_indicator);
        recyclerView = (RecyclerView) findViewById(R.id.videos_fragment_recycler_view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_post_viewer_fragment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share_video) {
            shareVideo();
        } else if (item.getItemId() == android.R.id.home) {
            showInterstitialAdAndFinish();
        }
        // Returns true for every item, including ones not matched above, so none of them reach the
        // default handling.
        return true;
    }

    private void shareVideo() {
        videoView.pause();
        String videoUrl;
        if (video.getProvider().equals("FB")) {
            videoUrl = "https://www.facebook.com/" + video.getVideoId();
        } else if (video.getProvider().equals("YT")) {
            videoUrl = "https://www.youtube.com/" + video.getVideoId();
        } else {
            videoUrl = "https://www.dailymotion.com/" + video.getVideoId();
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, videoUrl + "\n\n" + video.getVideoTitle() + "\n\n(Shared via " + appName + " \nDownload App: " + appUrl + ")");
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    private void loadVideoUrl() {
        // A logged-in Facebook token lets the Graph API supply the stream. Without one, the app's
        // backend resolves the URL by videoId.
        if (AccessToken.getCurrentAccessToken() != null) {
            loadVideoFromGraphApi();
        } else {
            VideosAPI service = PslAPIServiceGenerator.createService(VideosAPI.class);
            Call<GetVideoUrlResponse> callable = service.getVideoUrl(video.getVideoId());
            callable.enqueue(new retrofit2.Callback<GetVideoUrlResponse>() {
                @Override
                public void onResponse(Call<GetVideoUrlResponse> call, Response<GetVideoUrlResponse> response) {
                    if (isActive()) {
                        try {
                            // The backend reply must be an HTTP success with a body whose code
                            // string equals "200". Anything else skips to the next video in the
                            // list.
                            if (response.isSuccessful() && response.body() != null && response.body().getCode().equals("200")) {
                                String videoUrl = response.body().getSource();
                                playVideo(videoUrl);
                            } else {
                                Toast.makeText(FBVideoPlayerActivity.this, "Error while playing video. Loading Next Video", Toast.LENGTH_SHORT).show();
                                playVideoAt(0);
                            }
                        } catch (Exception e) {
                            Toast.makeText(FBVideoPlayerActivity.this, "Error while playing video. Loading Next Video", Toast.LENGTH_SHORT).show();
                            playVideoAt(0);
                            ErrorUtils.reportError(e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetVideoUrlResponse> call, Throwable t) {
                    // The failure is reported even when the activity is no longer active; only the
                    // UI work is skipped.
                    ErrorUtils.reportError(t);
                    if (isActive()) {
                        Toast.makeText(FBVideoPlayerActivity.this, "Error while playing video. Loading Next Video", Toast.LENGTH_SHORT).show();
                        playVideoAt(0);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Only when Chartboost does not handle the back press does the normal back handling run,
        // followed by the interstitial-and-finish step.
        if (!Chartboost.onBackPressed()) {
            super.onBackPressed();
            showInterstitialAdAndFinish();
        }
    }

    /**
     * Requests "<videoId>/" with fields=source, expecting the playable stream URL in "source". A
     * Graph error, or a response without "source", finishes the activity.
     */
    private void loadVideoFromGraphApi() {
        Bundle params = new Bundle();
        params.putString("fields", "source");
        // The Graph path is the bare video id with a trailing slash, so the request targets that
        // video object.
        String reqURL = video.getVideoId() + "/";

        GraphRequest getPublicVideoRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), reqURL, params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (isActive()) {
                    if (response.getError() == null) {
                        try {
                            String videoUrl = response.getJSONObject().get("source").toString();
                            playVideo(videoUrl);
                            // playVideo already sets both flags; they are applied again here after
                            // a Graph response.
                            videoView.setHovered(true);
                            videoView.setKeepScreenOn(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorAndFinish();
                        }
                    } else {
                        showErrorAndFinish();
                        // The Graph error message goes into the reported exception so that
                        // failures can be told apart.
                        ErrorUtils.reportError(new RuntimeException("Error Occurred While Getting Video URL from GraphAPI " + response.getError().getErrorMessage()));
                    }
                }
            }
        });

        getPublicVideoRequest.executeAsync();
    }

    /**
     * Shared end point for Graph failures and player errors: a short toast, then the activity
     * closes.
     */
    private void showErrorAndFinish() {
        Toast.makeText(this, "Problem while playing the video", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void playVideo(String videoUrl) {
        // Keeps the screen awake for the whole playback.
        videoView.setHovered(true);
        videoView.setKeepScreenOn(true);
        // Playback begins as soon as the source is prepared, through onPrepared.
        videoView.setOnPreparedListener(this);
        // Accepts either a local absolute path from the download directory or a remote stream URL.
        videoView.setVideoPath(videoUrl);

        //Setup additional features based on api version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A new listener is created on every playVideo call. setFullscreen attaches whichever
            // one is current.
            systemUiListener = new SystemUiVisibilityListener();
        }
        // A video started while the device is in landscape goes straight to fullscreen.
        enterFullscreenIfLandscape();

        //Listen to the controls visibility events so we can properly sync the system UI (11+) and video controls
        if (videoView.getVideoControls() != null) {
            videoView.getVideoControls().setVisibilityListener(new ControlsVisibilityListener());
        }

        // Any player error is reported, then the activity closes instead of moving to the next
        // video. The listener returns false.
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError() {
                ErrorUtils.reportError(new RuntimeException("Error while playing FB Video"));
                if (isActive()) {
                    showErrorAndFinish();
                }
                return false;
            }
        });

        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                //Play next video when current video is finished
                if (isActive()) {
                    AnalyticsUtils.reportEvent("FB_Player_Next_Click", "Next Video Played Automatically in FB Player");
                    // Position 0 is the next older video, because setupAdapter sorts by
                    // createdTime descending.
                    playVideoAt(0);
                }
            }
        });
    }

    /**
     * Does nothing except finish when position is outside the current list. Otherwise it makes the
     * chosen row current and rebuilds the list below it. For example, with a current video at 500
     * and a list of [400, 300, 200], tapping position 1 plays 300, and the new list is [200], so
     * 400 no longer appears.
     */
    private void playVideoAt(int position) {
        //Plays the video at passed position index.
        if (adapter != null && adapter.getData() != null &&
                adapter.getData().size() > 0 && adapter.getData().size() > position) {
            // Pauses the old stream before the model and view state switch to the new video.
            videoView.pause();
            video = adapter.getData().get(position);
            // Must follow the assignment of video, because the new query uses its createdTime as
            // the bound.
            setupAdapter();//refresh Adapter Data
            recyclerView.setAdapter(adapter);//Reinit with next video list after current video
            // A downloaded video plays from its file, as the first one does in onCreate.
            File videoFile = new File(getDownloadDirectory() + "/" + video.getVideoId());
            if (videoFile.exists()) {
                playVideo(videoFile.getAbsolutePath());
            } else {
                loadVideoUrl();
            }
            // Runs after playback starts so the icons, texts and preview reflect the new video.
            bindVideoInfo();
            // Between videos, an interstitial shows only when remote config enables it for this
            // player and one is already loaded. Another is requested right away for the next
            // switch.
            if (FirebaseRemoteConfig.getInstance().getBoolean(CommonConsts.REMOTE_CONFIG_IS_FB_PLAYER_NEXT_VIDEO_ENABLED)
                    && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                loadNewInterstitialAd();
            }
        } else {
            //If List is finished
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Only enters fullscreen; leaving it is done by exitFullscreen in portrait and in onDestroy.
     */
    private void enterFullscreenIfLandscape() {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreen(true);
        }
    }

    @Override
    public void onPrepared() {
        // Starts playback automatically once the video is prepared.
        videoView.start();
    }

    //Based on version getFullscreenUiFlags() and SystemUiVisibilityListener are used along with this method
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setFullscreen(boolean enabled) {
        // Below API 14 this does nothing. On later versions it either applies the fullscreen flags
        // or clears them all with SYSTEM_UI_FLAG_VISIBLE, and it re-attaches the visibility
        // listener each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int uiOptions = enabled ? getFullscreenUiFlags() : View.SYSTEM_UI_FLAG_VISIBLE;

                decorView.setSystemUiVisibility(uiOptions);
                decorView.setOnSystemUiVisibilityChangeListener(systemUiListener);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private int getFullscreenUiFlags() {
        // Dims the bars and hides the navigation bar on every supported version. Only API 16+ adds
        // the layout flags and SYSTEM_UI_FLAG_FULLSCREEN, the bit that SystemUiVisibilityListener
        // tests.
        int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        return flags;
    }

    /**
     * Dispatches by view id. The favourite click goes to the static listener set through
     * setFavoriteClicListener, or to this activity when no list screen has set one.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mFavoriteIV.getId()) {
            (favouriteClickListener != null ? favouriteClickListener : this).onFavouriteClick(video.getVideoId());
        } else if (v.getId() == downloadIcon.getId()) {
            // Reassigns the field to a Realm from the application context, which is the instance
            // onDestroy later closes.
            realm = GlobalApplication.getRealmInstance(getApplicationContext());
            // Builds the path from getExternalFilesDir directly, without getDownloadDirectory's
            // internal-storage fallback.
            final File videoFile = new File(getExternalFilesDir(null).getPath() + "/" + video.getVideoId());
            // An existing download asks for confirmation, then deletes the file and clears the
            // downloaded and in-progress flags. Otherwise a download starts and the video is
            // marked in progress.
            if (videoFile.exists()) {
                DialogUtils.showOkCancelDialog(this, getString(R.string.please_confirm), getString(R.string.are_you_sure_to_delete_the_video), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        videoFile.delete();
                        downloadIcon.setImageResource(R.drawable.ic_file_download_white_24dp);
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Expects a stored row with this videoId; findFirst returns null
                                // when there is none.
                                VineVideoModel video = realm.where(VineVideoModel.class)
                                        .equalTo("videoId", FBVideoPlayerActivity.this.video.getVideoId()).findFirst();
                                // update IsDownloadingInProgress
                                video.setDownloadInProgress(false);
                                video.setDownloaded(false);
                                realm.copyToRealmOrUpdate(video);
                            }
                        });
                    }
                }, null);
            } else {
                //Start Downloading Service
                DownloadVideoService.startVideoDownloadAction(this, video);

                //Mark the video as downloading
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Same lookup by the current videoId, done inside the transaction so the
                        // flag change is written atomically.
                        VineVideoModel video = realm.where(VineVideoModel.class)
                                .equalTo("videoId", FBVideoPlayerActivity.this.video.getVideoId()).findFirst();
                        // update IsDownloadingInProgress
                        video.setDownloadInProgress(true);
                        realm.copyToRealmOrUpdate(video);
                    }
                });
            }
        } else if (v.getId() == shareIcon.getId()) {
            shareVideo();
        }
    }

    @Override
    public void onDownloadClick(int position) {
        //Not Implemented
    }

    @Override
    public void onFavouriteClick(int position) {
        //Not Implemented
    }

    /**
     * Flips the stored favourite flag of the video with this id and sets the heart to match.
     */
    @Override
    public void onFavouriteClick(final String id) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Requires the id to exist in Realm. For example, a stored value of false becomes
                // true and the heart turns to the accent icon.
                VineVideoModel stored = realm.where(VineVideoModel.class).equalTo("videoId", id).findFirst();
                stored.setFavourite(!stored.getFavourite());
                realm.copyToRealmOrUpdate(stored);
                // The heart reflects whichever id was passed; onClick always passes the current
                // video's id.
                mFavoriteIV.setImageResource(stored.getFavourite() ? R.drawable.ic_favorite_accent_24dp : R.drawable.ic_favorite_black_24dp);
            }
        });
    }

    @Override
    public void onShareClick(int position) {
        //Not Implemented
    }

    private void exitFullscreen() {
        // Clears every system UI flag through setFullscreen, bringing back the status and
        // navigation bars.
        setFullscreen(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only when the manifest lets this activity handle orientation changes itself;
        // otherwise Android recreates it and onCreate runs again.
        videoView.showControls();//Make sure controls are shown when orientation changes
        //auto hide fullscreen only if landscape, or return if portrait
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape shows the video alone. The text panel is hidden, the toolbar is shown for
            // navigation, and the native ad is destroyed rather than just hidden.
            enterFullscreenIfLandscape();
            textContainer.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            adView.destroy();
            adView.setVisibility(View.GONE);
        } else {
            exitFullscreen();
            textContainer.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
            // Returning to portrait brings the text back and requests a new native ad.
            loadAds();
        }

        // Called after the views are adjusted.
        super.onConfigurationChanged(newConfig);
    }

    private void loadAds() {
        // When remote config disables ads, the native slot stays hidden. Otherwise a failed load
        // destroys and hides the view, but only while the activity is active.
        if (FirebaseRemoteConfig.getInstance().getBoolean(CommonConsts.REMOTE_CONFIG_ARE_ADS_ENABLED)) {
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (isActive()) {
                        adView.destroy();
                        adView.setVisibility(View.GONE);
                    }
                }
            });
            adView.loadAd(adBuilder.build());
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the system UI before the window goes away.
        exitFullscreen();
        Chartboost.onDestroy(this);
        // Closes the Realm that the field holds at this point, unless it is already closed.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Dismisses a showing dialog before passing the result to the Facebook callback manager,
        // if one is set.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    //region Inner classes
    class ControlsVisibilityListener implements VideoControlsVisibilityListener {
        @Override
        public void onControlsShown() {

        }

        @Override
        public void onControlsHidden() {
            // When the controls auto-hide in landscape, the system bars are hidden again so the
            // video fills the screen.
            enterFullscreenIfLandscape();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // A cleared fullscreen bit means the system bars came back, for example after the user
            // swiped them in. The controls then show, plus the toolbar in landscape; otherwise the
            // toolbar hides.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                videoView.showControls();

                //Make sure the user can see the ToolBar
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    toolbar.setVisibility(View.VISIBLE);
                }
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    class VideoButtonListener implements VideoControlsButtonListener {
        @Override
        public boolean onPlayPauseClicked() {
            // Returning false leaves the default action for this button to the controls.
            return false;
        }

        @Override
        public boolean onPreviousClicked() {
            return false;
        }

        @Override
        public boolean onNextClicked() {
            // Next skips to the next older video, and returns true because the press has been
            // handled here.
            AnalyticsUtils.reportEvent("FB_Player_Next_Click", "Next Button Clicked In Facebook Player");
            playVideoAt(0);
            return true;
        }

        @Override
        public boolean onRewindClicked() {
            return false;
        }

        @Override
        public boolean onFastForwardClicked() {
            return false;
        }
    }


}
