/* Stand-in for Google Mobile Ads' AdListener (play-services-ads cannot run here): the callbacks the
   app overrides, all doing nothing by default. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
