/*
 * Base fragment that keeps an optional banner and the layout that holds it. requestNewAd builds a
 * new default request on each call, loads the banner and sets a listener that shows the container
 * when an ad arrives and hides it when loading fails. isActive guards those callbacks so they do
 * not touch views once the host activity is gone or finishing. onResume and onDestroy resume and
 * destroy the banner when one is set.
 */
package com.renvezo.android_video_apps_common.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class BaseFragment extends Fragment {

    public AdView mAdView;
    private InterstitialAd mInterstitialAd;
    public LinearLayout mAdViewContainer;

    public boolean isActive() {
        // getActivity is null when the fragment is detached, so both conditions must hold before
        // views are touched.
        return (getActivity() != null && !getActivity().isFinishing());
    }

    public static void sendEvent(String category, String action, String label) {
    }

    public static void sendEvent(String category, String action) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null)
            mAdView.resume();
    }


    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    public void requestNewAd() {
        //request new add for adViewBanner
        AdRequest adRequest = new AdRequest.Builder().build();
        if (mAdView != null) {
            mAdView.loadAd(adRequest);

            // GONE on failure removes the container from layout entirely, so no empty space
            // remains; a later successful load makes it VISIBLE again.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (isActive() && mAdViewContainer != null) {
                        mAdViewContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (isActive() && mAdViewContainer != null) {
                        mAdViewContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        //request new add for interstitial ad
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd(adRequest);
        }
    }
}
