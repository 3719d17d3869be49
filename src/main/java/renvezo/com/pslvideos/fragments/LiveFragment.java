/*
 * Shows a live stream page in a WebView, with the URL taken from remote config, next to a native
 * express ad. The ad loads only when the remote config ads flag is on. On a load failure it is
 * destroyed and hidden while isActive() holds, and it is destroyed again when the view is torn
 * down.
 */
package renvezo.com.pslvideos.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvezo.android_video_apps_common.utils.CommonConsts;

import renvezo.com.pslvideos.R;

public class LiveFragment extends PslBaseFragment {

    public LiveFragment() {
        // Required empty public constructor
    }

    public static LiveFragment newInstance(){

        Bundle args = new Bundle();

        LiveFragment fragment = new LiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment for the host's options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_web_view, container, false);
        WebView webView = (WebView)view.findViewById(R.id.webview);
        final NativeExpressAdView nativeAdView = (NativeExpressAdView) view.findViewById(R.id.nativ_ad);
        final boolean adsStatus = FirebaseRemoteConfig.getInstance().getBoolean(CommonConsts.REMOTE_CONFIG_ARE_ADS_ENABLED);
        if (adsStatus) {
            AdRequest.Builder builder = new AdRequest.Builder();
            nativeAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // The failure callback arrives asynchronously, so the view is touched only
                    // while isActive() holds.
                    if (isActive()) {
                        nativeAdView.destroy();
                        nativeAdView.setVisibility(View.GONE);
                    }
                }
            });
            nativeAdView.loadAd(builder.build());
        } else {
            nativeAdView.setVisibility(View.GONE);
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser. JavaScript, and windows opened by script, are both enabled.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The URL is read from remote config each time the view is created.
        webView.loadUrl(FirebaseRemoteConfig.getInstance().getString(CommonConsts.REMOTE_CONFIG_LIVE_VIDEO_URL));
        return view;
    }

    /**
     * Destroys the ad view found in the layout, even if the failure handler has already destroyed
     * it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((NativeExpressAdView) getView().findViewById(R.id.nativ_ad)).destroy();
    }
}
