/*
 * An AsyncTask: doInBackground downloads and decodes the picture on a worker thread, and
 * onPostExecute builds and posts the notification on the main thread. As with any AsyncTask, an
 * instance runs only once. The notification id and the PendingIntent request code both come from
 * the hash of the video id, so a second notification for the same video replaces the first and
 * updates its intent extras.
 */
package renvezo.com.pslvideos.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.app.NotificationCompat;

import com.renvezo.android_video_apps_common.utils.NotificationUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import renvezo.com.pslvideos.FBVideoPlayerActivity;
import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.models.VineVideoModel;

/**
 * Loads a video's picture off the main thread, then shows a big-picture notification that opens
 * the video in FBVideoPlayerActivity. A picture that can't be loaded leaves a plain notification.
 */
public class GeneratePictureStyleNotification extends AsyncTask<Void, Void, Bitmap> {

    private final Context context;
    private final String title;
    private final String body;
    private final String imageUrl;
    private final VineVideoModel video;

    public GeneratePictureStyleNotification(Context context, String title, String body, String imageUrl, VineVideoModel video) {
        // Only the application context is kept, so a task that outlives its caller does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
        this.video = video;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try {
            // Any failure here, such as a malformed or null URL or a connection error, is reported
            // and gives a null picture.
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            InputStream in = connection.getInputStream();
            // decodeStream returns null for bytes that are not an image, and that null also leads
            // to a plain notification.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            ErrorUtils.reportError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap picture) {
        Intent intent = FBVideoPlayerActivity.getStartIntent(context, video,
                context.getString(R.string.app_name), context.getString(R.string.app_link),
                context.getString(R.string.fb_player_native_ad_id),
                context.getString(R.string.facebook_video_player_interstitial_ad_unit));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this video but replaces its
        // extras with those of the new intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, video.getVideoId().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = NotificationUtils.initBasicBuilder(context, title, body,
                R.mipmap.ic_launcher, R.mipmap.ic_launcher, true, pendingIntent);
        // Without a picture the builder keeps the basic style set by initBasicBuilder.
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(body));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(video.getVideoId().hashCode(), builder.build());
    }
}
