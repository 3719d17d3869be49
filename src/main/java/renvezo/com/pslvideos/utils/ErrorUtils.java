package renvezo.com.pslvideos.utils;

import android.util.Log;

/**
 * Reports errors that the app recovers from.
 */
public class ErrorUtils {

    public static void reportError(Throwable throwable) {
        Log.e("ErrorUtils", "Reported error", throwable);
    }
}
