package renvezo.com.pslvideos;

import android.content.Context;
import android.content.Intent;

import com.renvezo.android_video_apps_common.utils.CommonConsts;

/**
 * The YouTube player for a video given only by its id.
 */
public class YoutubeSingleVideoPlayerActivity extends YoutubeLiveActivity {

    public static void start(Context context, String videoId) {
        Intent starter = new Intent(context, YoutubeSingleVideoPlayerActivity.class);
        starter.putExtra(CommonConsts.VIDEO_ID_KEY, videoId);
        context.startActivity(starter);
    }
}
