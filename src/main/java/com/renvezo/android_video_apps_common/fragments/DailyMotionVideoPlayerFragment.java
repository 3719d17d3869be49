/*
 * Shows one Dailymotion video inside the fragment. newInstance stores the video id in the
 * arguments. onCreateView builds a WebView that loads the embed page for that id with autoplay.
 * onDestroyView swaps the page out so playback ends with the view.
 */
package com.renvezo.android_video_apps_common.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvezo.android_video_apps_common.utils.CommonConsts;

/**
 * Plays one Dailymotion video through its embed page in a WebView.
 */
public class DailyMotionVideoPlayerFragment extends Fragment {

    private WebView webView;

    /**
     * Use this factory rather than the constructor, because the framework keeps the arguments
     * Bundle when it recreates the fragment, so the id is not lost.
     */
    public static DailyMotionVideoPlayerFragment newInstance(String videoId) {
        Bundle args = new Bundle();
        args.putString(CommonConsts.VIDEO_ID_KEY, videoId);
        DailyMotionVideoPlayerFragment fragment = new DailyMotionVideoPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page and link loads inside this WebView instead of handing
        // them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://www.dailymotion.com/embed/video/" + getArguments().getString(CommonConsts.VIDEO_ID_KEY) + "?autoplay=1");
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Blanking the page stops playback.
        webView.loadUrl("about:blank");
    }
}
