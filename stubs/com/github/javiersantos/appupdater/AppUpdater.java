/* Stand-in for AppUpdater (not served here): the store lookup is not rebuilt, so start() finds no
   update and only logs that it checked. */
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.util.Log;

public class AppUpdater {

    private static final String TAG = "AppUpdater";

    private final Context context;
    private int iconResId;
    private int showEvery = 1;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setIcon(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public AppUpdater showEvery(int times) {
        this.showEvery = times;
        return this;
    }

    public void start() {
        Log.d(TAG, "Checked for updates of " + context.getPackageName()
                + " (show every " + showEvery + "): no update available");
    }
}
