/*
 * Screen listing the videos for one hashtag. start() puts the tag into the intent, and onCreate
 * reads it back to title the toolbar and to build the VideosFragment that fills the container.
 */
package renvezo.com.pslvideos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.renvezo.android_video_apps_common.utils.CommonConsts;

import renvezo.com.pslvideos.fragments.VideosFragment;

/**
 * Lists the videos of one hashtag or category, titled by it.
 */
public class DailymotionVideosActivity extends PSLVideosBaseActivity {

    public static void start(Context context, String hashTag) {
        Intent starter = new Intent(context, DailymotionVideosActivity.class);
        starter.putExtra(CommonConsts.CATEGORY_KEY, hashTag);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_libraries);
        // A null tag leaves the toolbar untitled and is passed to VideosFragment as it is.
        String hashTag = getIntent().getStringExtra(CommonConsts.CATEGORY_KEY);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(hashTag);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing one, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, VideosFragment.newInstance(hashTag))
                    .commit();
        }
    }
}
