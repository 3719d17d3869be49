/*
 * Screen that plays a YouTube video in a WebView under a titled toolbar. start() puts the video id
 * and title into the intent, and onCreate reads both back. It then loads the embed URL for that id
 * with autoplay. YoutubeSingleVideoPlayerActivity reuses this onCreate but sets no title extra.
 */
package renvezo.com.pslvideos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvezo.android_video_apps_common.utils.CommonConsts;

/**
 * Plays one YouTube video, live or recorded, through its embed page in a WebView under a toolbar
 * with the given title.
 */
public class YoutubeLiveActivity extends PSLVideosBaseActivity {

    public static void start(Context context, String videoId, String title) {
        Intent starter = new Intent(context, YoutubeLiveActivity.class);
        starter.putExtra(CommonConsts.VIDEO_ID_KEY, videoId);
        // The "Title" key is a literal here and in onCreate, so the two must stay in step.
        starter.putExtra("Title", title);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getIntent().getStringExtra("Title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The WebView comes from the layout, so R.layout.activity_youtube_player must contain an
        // R.id.webview.
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra(CommonConsts.VIDEO_ID_KEY) + "?autoplay=1");
    }
}
