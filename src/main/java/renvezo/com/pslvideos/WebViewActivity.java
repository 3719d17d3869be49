/*
 * Opens a screen with a toolbar title that shows a web page in WebViewActivityFragment. start
 * launches it directly, and generateStartIntent returns the same intent for callers that launch it
 * themselves. Both set the title and URL extras that onCreate reads.
 */
package renvezo.com.pslvideos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.renvezo.android_video_apps_common.utils.CommonConsts;

public class WebViewActivity extends PSLVideosBaseActivity {

    /**
     * A null url is passed through unchanged; the fragment then loads only the remote-config page.
     */
    public static void start(Context context, String title, String url) {
        Intent starter = new Intent(context, WebViewActivity.class);
        starter.putExtra(CommonConsts.URL_KEY, url);
        starter.putExtra("Title", title);

        context.startActivity(starter);
    }

    public static Intent generateStartIntent(Context context, String title, String url) {
        Intent starter = new Intent(context, WebViewActivity.class);

        starter.putExtra("Title", title);

        starter.putExtra(CommonConsts.URL_KEY, url);

        return starter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String title = getIntent().getStringExtra("Title");
        String url = getIntent().getStringExtra(CommonConsts.URL_KEY);

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, WebViewActivityFragment.newInstance(url))
                    .commit();
        }
    }
}
