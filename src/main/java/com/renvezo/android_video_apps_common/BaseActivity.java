/*
 * Gives activities shared ad and lifecycle handling. onCreate hides the soft keyboard, sets the
 * opening animation and builds one AdRequest that later banner and interstitial loads reuse.
 * onPause, onResume and onDestroy pause, resume and destroy whichever ad views a subclass has
 * assigned. Between onStart and onStop a Facebook access token tracker calls
 * PrefUtils.clearAllPrefs when the token becomes null, and activeState records whether the
 * activity is started. Ads can only be requested after onCreate, because the shared request does
 * not exist before it.
 */
package com.renvezo.android_video_apps_common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.chartboost.sdk.Chartboost;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.google.ads.mediation.chartboost.ChartboostAdapter;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.renvezo.android_video_apps_common.utils.PrefUtils;

public class BaseActivity extends AppCompatActivity {

    public FirebaseRemoteConfig mRemoteConfig;
    public FirebaseRemoteConfigSettings remoteConfigSettings;
    /**
     * These three fields are never assigned in this class, so every use below first checks for
     * null and skips that ad when a subclass has left it unset.
     */
    public InterstitialAd mInterstitialAd;
    protected AdView mAdView;
    protected com.facebook.ads.AdView mFbAdView;
    // 1 while started, 0 once stopped
    private int activeState;

    /**
     * Built once in onCreate and passed to every banner and interstitial load, so requestNewAd and
     * loadNewInterstitialAd must not run before onCreate.
     */
    private AdRequest adRequest;

    /**
     * activeState starts at 0, so this is false until the first onStart and false again after each
     * onStop.
     */
    public boolean isActive() {
        return activeState == 1;
    }

    /**
     * A new tracker is made on each onStart and stopped on the matching onStop, so only one
     * listens while the activity is visible.
     */
    private AccessTokenTracker accessTokenTracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard from opening by itself when the window first appears, even if a
        // text field has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Opening pair of animations; onPause sets the matching pair for leaving the screen.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        // Mediation extras for the Chartboost adapter, attached to the shared request below.
        Bundle extras = new ChartboostAdapter.ChartboostExtrasBundleBuilder()
                .setFramework(Chartboost.CBFramework.CBFrameworkUnity, "5.5").build();

        // Facebook adapter extras that stop the AdChoices icon from expanding.
        Bundle fbExtras = new FacebookAdapter.FacebookExtrasBundleBuilder().
                setNativeAdChoicesIconExpandable(false).build();

        // The emulator and the one listed device get test ads instead of live ones; every other
        // device gets live ads.
        adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("53F86A814A922C1997BDF2566210AAB4")
                .addNetworkExtrasBundle(ChartboostAdapter.class, extras)
                .addNetworkExtrasBundle(FacebookAdapter.class, fbExtras)
                .build();
    }

    public void sendEvent(String category, String action, String label) {
    }

    protected void sendEvent(String category, String action) {

    }

    protected void sendEvent(String category) {

    }

    protected void sendAction(String action) {

    }

    protected void sendNewsShareAction(String heading) {

    }


    @Override
    public void onStart() {
        super.onStart();
        activeState = 1;
        //track facebook logout state and clear preferences if FB is not logged in
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                       AccessToken currentAccessToken) {
                // A null current token means the user is logged out, so preferences are cleared
                // then; a change to another non-null token leaves them untouched.
                if (currentAccessToken == null)
                    PrefUtils.clearAllPrefs(BaseActivity.this.getApplicationContext());
            }
        };
        accessTokenTracker.startTracking();
    }

    @Override
    public void onStop() {
        super.onStop();
        activeState = 0;
        // Safe to dereference here because onStart, which creates the tracker, always runs before
        // onStop.
        accessTokenTracker.stopTracking();
    }


    @Override
    protected void onPause() {
        // Pauses the banner before the superclass pause.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        // Sets the closing animation pair, the reverse of the one set in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    public void sendScreenName(String screenName) {

    }

    /**
     * Loads the banner with the shared request, then, if there is an interstitial, gives it a
     * fresh listener, replacing any earlier one, and loads it too.
     */
    public void requestNewAd() {
        if (mAdView != null)
            mAdView.loadAd(adRequest);

        //request new add for interstitial ad
        if (mInterstitialAd != null) {
            // Each callback only defers to AdListener's default behavior, so the load itself does
            // nothing beyond a plain load.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }


                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    //ad open
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Ad received
                }
            });
        }
        // Runs even when the interstitial is null; loadNewInterstitialAd does its own null check.
        loadNewInterstitialAd();
    }

    /**
     * Reloads the interstitial with the shared request and keeps its current listener, unlike
     * requestNewAd.
     */
    public void loadNewInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the banner that onPause paused.
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    public void onDestroy() {

        // Destroys both the AdMob banner and the Facebook banner before the superclass teardown;
        // the Facebook banner gets no pause or resume here.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mFbAdView != null) {
            mFbAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Finishes at once when no interstitial exists or none is loaded. A loaded ad is shown first,
     * over the closing activity.
     */
    public void showInterstitialAdAndFinish() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}
