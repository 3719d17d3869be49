/* Stand-in for the Chartboost SDK (not served here): the ad network is not rebuilt, so starting it
   only records the ids, the lifecycle calls do nothing and back is never consumed by an ad. */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public final class Chartboost {

    private static final String TAG = "Chartboost";

    public enum CBFramework {
        CBFrameworkUnity
    }

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.d(TAG, "started with app id " + appId + " (no ads are served)");
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * True only when an ad on screen took the back press; no ad is ever shown here.
     */
    public static boolean onBackPressed() {
        return false;
    }
}
