/* Part of the Google Mobile Ads stand-in (play-services-ads cannot run here): the banner view
   shared by AdView and NativeExpressAdView. No ad ever fills, so loadAd posts onAdFailedToLoad
   with ERROR_CODE_NO_FILL to the listener on the main looper and the view stays empty. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

class BaseAdView extends FrameLayout {

    static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable failure = new Runnable() {
        @Override
        public void run() {
            // The listener is read here, so one set after loadAd still hears the result.
            if (adListener != null) {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        }
    };
    private AdListener adListener;
    private String adUnitId;
    private AdSize adSize;

    BaseAdView(Context context) {
        super(context);
    }

    BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.removeCallbacks(failure);
        handler.post(failure);
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Drops a load result that has not been delivered yet.
     */
    public void destroy() {
        handler.removeCallbacks(failure);
    }
}
