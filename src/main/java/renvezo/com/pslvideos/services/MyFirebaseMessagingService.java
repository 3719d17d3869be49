package renvezo.com.pslvideos.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvezo.android_video_apps_common.utils.CommonConsts;
import com.renvezo.android_video_apps_common.utils.NotificationUtils;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import renvezo.com.pslvideos.GlobalApplication;
import renvezo.com.pslvideos.MainActivity;
import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.WebViewActivity;
import renvezo.com.pslvideos.models.VineVideoModel;
import renvezo.com.pslvideos.utils.GeneratePictureStyleNotification;

/**
 * Turns FCM messages into notifications. A video message whose video is not stored yet triggers a
 * fetch of the latest videos, and the notification is retried once when that fetch broadcasts
 * success. The message waits for the fetch's end, so the service is not stopped before the retry.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private BroadcastReceiver receiver;
    private final Semaphore fetchEnded = new Semaphore(0);

    @Override
    public void onCreate() {
        super.onCreate();

        // Retries the video notification once the latest videos have been fetched
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The download action is registered too, but only the end of a latest-videos fetch is
                // acted on. The retry uses the title, body, url and videoId fields saved by the
                // last video message, and fetches no more.
                if (intent.getAction().equals(GetLatestVideosService.GET_LATEST_VIDEOS_TASK)
                        && !intent.getBooleanExtra(GetLatestVideosService.IS_TASK_STARTED_KEY, true)) {
                    boolean isTaskCompletedSuccessfurly = intent.getBooleanExtra(GetLatestVideosService.IS_TASK_COMPLETED_SUCCESSFULLY_KEY, false);
                    if (isTaskCompletedSuccessfurly)
                        showVideoNotification(title, body, url, videoId, false);
                    fetchEnded.release();
                }
            }

        };
        IntentFilter filter = new IntentFilter(GetLatestVideosService.GET_LATEST_VIDEOS_TASK);
        filter.addAction(DownloadVideoService.ACTION_DOWNLOAD_VIDEO);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // A notification payload takes precedence. Otherwise the title and body come from the
            // "Title" and "Body" data keys. Either way the data map is copied into a HashMap.
            handleNotification(remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody(),
                    new HashMap<String, String>(remoteMessage.getData())
            );
        } else if (remoteMessage.getData() != null) {
            handleNotification(remoteMessage.getData().get(CommonConsts.NOTIFICATION_TITLE),
                    remoteMessage.getData().get(CommonConsts.NOTIFICATION_BODY),
                    new HashMap<String, String>(remoteMessage.getData())
            );
        }
    }

    /**
     * Shows the notification matching the type given in the received FCM data.
     *
     * @param messageBody FCM message body received.
     */
    private void handleNotification(String title, String messageBody, HashMap<String, String> extras) {
        // This MainActivity intent is used only for basic notifications.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(CommonConsts.KEY_NOTIFICATION_DATA, extras);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        if (extras != null && extras.size() > 0) {
            // Dispatch order: "t_url" means video, and nothing is shown without "v_id". Otherwise
            // "t" equal to "nArticle" means article, "appR" means app promotion, and anything else
            // gets a basic notification.
            if (extras.containsKey(CommonConsts.THUMB_URL_KEY)) {
                url = extras.get(CommonConsts.THUMB_URL_KEY);
                videoId = extras.get(CommonConsts.V_ID_KEY);
                if (videoId != null) {
                    // Title and body are stored so the broadcast receiver can retry after the
                    // fetch.
                    this.title = title;
                    this.body = messageBody;
                    showVideoNotification(title, messageBody, url, videoId, true);
                }
            } else if (CommonConsts.NOTIFICATION_TYPE_NEWS_ARTICLE.equals(extras.get(CommonConsts.NOTIFICATION_TYPE_KEY))) {
                showArticleNotification(title, messageBody, extras);
            } else if (CommonConsts.KEY_APP_DOWNLOAD.equals(extras.get(CommonConsts.NOTIFICATION_TYPE_KEY))) {
                showAppNotification(title, messageBody, extras);
            } else {
                showBasicNotification(title, messageBody, pendingIntent);
            }
        } else {
            showBasicNotification(title, messageBody, pendingIntent);
        }
    }

    /**
     * Opens the data's "url" in WebViewActivity. The id is the current time cast to int, which
     * keeps the low 32 bits, so each notification gets a new id instead of replacing the previous
     * one. The request code follows the url, so each article keeps its own intent.
     */
    private void showArticleNotification(String title, String messageBody, HashMap<String, String> extras) {
        Intent intent = WebViewActivity.generateStartIntent(this, title, extras.get(CommonConsts.NOTIFICATION_KEY_URL));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Objects.hashCode(extras.get(CommonConsts.NOTIFICATION_KEY_URL)), intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder b = NotificationUtils.initBasicBuilder(this, title == null ? getString(R.string.app_name) + " Alert" : title, messageBody, R.mipmap.ic_launcher, R.mipmap.ic_launcher, true, pendingIntent);
        b.addAction(R.drawable.ic_chrome_reader_mode_black_18dp, getString(R.string.read_more), pendingIntent);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            b.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        b.setWhen(0);
        mNotifyMgr.notify((int) System.currentTimeMillis(), b.build());
    }

    /**
     * Shown only when "PN" is a non-empty package name. Both the notification tap and its action
     * open that package's store listing.
     */
    private void showAppNotification(String title, String messageBody, HashMap<String, String> extras) {
        String packageName = extras.get(CommonConsts.NOTIFICATION_KEY_PACKAGE_NAME);
        if (packageName != null && !packageName.equals("")) {
            Intent intent = null;
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            } catch (ActivityNotFoundException anfe) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder b = NotificationUtils.initBasicBuilder(this, title == null ? getString(R.string.app_name) + " Alert" : title, messageBody, R.mipmap.ic_launcher, R.mipmap.ic_launcher, true, pendingIntent);
            b.addAction(R.drawable.ic_file_download_white_24dp, getString(R.string.download), pendingIntent);
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                b.setPriority(NotificationCompat.PRIORITY_MAX);
            }
            b.setWhen(0);
            mNotifyMgr.notify((int) System.currentTimeMillis(), b.build());
        }
    }

    String url;
    String videoId;
    String title, body;

    /**
     * A stored Facebook video is shown at once. Otherwise, when fetch is set, the 20 latest videos
     * are requested, and the receiver calls this method again on success. onMessageReceived runs
     * on a worker thread and the service is stopped when it returns, so this waits for the fetch's
     * end. The version code falls back to 0 if the package lookup fails.
     */
    private void showVideoNotification(String title, String messageBody, String url, String videoId, boolean fetch) {
        VineVideoModel model = findFbVideoInLocaleDatabase(this, videoId);
        if (model != null) {
            GeneratePictureStyleNotification g = new GeneratePictureStyleNotification(this, title == null ? getString(R.string.app_name) + " Alert" : title, messageBody, url, model);
            g.execute();
        } else if (fetch) {
            int versionCode;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionCode = 0;
            }
            GetLatestVideosService.getLatestTotalVideos(
                    this, "",
                    "", versionCode,
                    20);
            try {
                fetchEnded.tryAcquire(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches only rows whose provider is "FB". It returns an unmanaged copy, so the result does
     * not depend on the Realm instance it was read from.
     */
    public static VineVideoModel findFbVideoInLocaleDatabase(Context context, String videoId) {
        Realm realm = GlobalApplication
                .getRealmInstance(context);
        VineVideoModel model = realm.where(VineVideoModel.class)
                .equalTo("videoId", videoId).equalTo("provider", "FB").findFirst();
        if (model != null)
            return realm.copyFromRealm(model);
        else return null;
    }

    private void showBasicNotification(String title, String messageBody,
                                     PendingIntent pendingIntent) {
        // Uses a fixed fallback title rather than the app name used by the other notification
        // types.
        NotificationUtils.showNotification(this, title == null ? "CricVideos Alert" : title, messageBody, R.mipmap.ic_launcher, R.mipmap.ic_launcher, true, pendingIntent, 0);
    }

}
