package renvezo.com.pslvideos.utils;

import com.renvezo.android_video_apps_common.utils.PrefUtils;

/**
 * The app's preference helpers, on the same store as PrefUtils.
 */
public class BasePrefUtils extends PrefUtils {
}
