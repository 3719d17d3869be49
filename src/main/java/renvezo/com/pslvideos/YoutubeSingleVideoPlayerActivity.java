package renvezo.com.pslvideos;

import android.content.Context;
import android.content.Intent;

/**
 * The YouTube player for a video given only by its id.
 */
public class YoutubeSingleVideoPlayerActivity extends YoutubeLiveActivity {

    public static void start(Context context, String videoId) {
        Intent starter = new Intent(context, YoutubeSingleVideoPlayerActivity.class);
        starter.putExtra("video_id_key", videoId);
        context.startActivity(starter);
    }
}
