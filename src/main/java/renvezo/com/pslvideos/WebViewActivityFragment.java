/*
 * Shows a web page in a WebView that allows JavaScript, with a native ad shown only when remote
 * config enables ads. The URL comes from the arguments set by newInstance. onCreateView first
 * loads the live video address from remote config. If a URL argument exists, it then loads that,
 * prefixing relative paths with the Facebook address. onDestroy blanks the page and releases the
 * WebView and the ad.
 */
package renvezo.com.pslvideos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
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

import renvezo.com.pslvideos.fragments.PslBaseFragment;

public class WebViewActivityFragment extends PslBaseFragment {

    /**
     * Can be rewritten in onCreateView to an absolute address.
     */
    private String url;
    private WebView webView;
    private NativeExpressAdView adView;

    public WebViewActivityFragment() {
    }

    public static WebViewActivityFragment newInstance(String url) {
        Bundle arguments = new Bundle();
        arguments.putString(CommonConsts.URL_KEY, url);
        WebViewActivityFragment fragment = new WebViewActivityFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString(CommonConsts.URL_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_web_view, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("", "");
            }
        });
        adView = (NativeExpressAdView) view.findViewById(R.id.nativ_ad);

        // The ad view is hidden when ads are off, and it is also hidden after a failed load.
        if (FirebaseRemoteConfig.getInstance().getBoolean(CommonConsts.REMOTE_CONFIG_ARE_ADS_ENABLED)) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (isActive()) {
                        adView.destroy();
                        adView.setVisibility(View.GONE);
                    }
                }
            });
            adView.loadAd(adRequestBuilder.build());
        } else {
            adView.setVisibility(View.GONE);
        }

        // Pages may run scripts and may open windows from script without a user gesture.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        String facebookVideoLink = FirebaseRemoteConfig.getInstance().getString(CommonConsts.REMOTE_CONFIG_LIVE_VIDEO_URL);
        // When a URL argument exists, its load below replaces this page.
        webView.loadUrl(facebookVideoLink);
        // Only the relative paths of Facebook live streams get Facebook's address.
        if (url != null && url.startsWith("/")) {
            url = "https://www.facebook.com" + url;
        }
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Blanking the page stops playback. onPause pauses this WebView only, not the others in
        // the process.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.onPause();
            // Nulling the field releases the WebView and makes a repeated call skip this block.
            webView = null;
        }
        if (adView != null) {
            adView.destroy();
        }
    }
}
