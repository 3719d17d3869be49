/*
 * Plays a single Dailymotion video full screen in landscape, with a toolbar that each touch hides
 * or shows. start packs the video model, app name, app link and interstitial ad unit id into the
 * launch intent. onCreate reads those extras back and adds the player fragment for the video id.
 * The share menu sends the video's short URL, and choosing a share target logs an analytics event.
 * On back, an interstitial ad is shown if one has loaded; otherwise the activity finishes.
 */
package renvezo.com.pslvideos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvezo.android_video_apps_common.BaseActivity;
import com.renvezo.android_video_apps_common.fragments.DailyMotionVideoPlayerFragment;
import com.renvezo.android_video_apps_common.utils.CommonConsts;
import com.renvezo.android_video_apps_common.utils.PrefUtils;

import renvezo.com.pslvideos.models.VineVideoModel;

public class DailymotionVideoPlayerActivity extends BaseActivity implements ShareActionProvider.OnShareTargetSelectedListener{

    /**
     * Extra key under which start stores the Parcelable video model and onCreate reads it back.
     */
    public static final String VIDEO_OBJECT = "VIDEO";
    private VineVideoModel videoModel;
    private Toolbar toolbar;
    private View toolbarContainer;
    private ActionBar actionBar;
    /**
     * Tracks the toolbar's current state so each touch can flip it; it starts true because the
     * toolbar is laid out visible.
     */
    private boolean toolbarVisible = true;
    private ShareActionProvider shareActionProvider;
    private int viewCounter;
    private boolean interstitialShown = false;

    /**
     * Callers should launch through this method: onCreate and getDefaultIntent expect the video,
     * app name and app URL extras, and the ad setup expects the ad unit id extra. For example,
     * with appName "X" and appUrlKey "Y", the share title later becomes "Via X (Y)".
     */
    public static void start(Context context, VineVideoModel videoModel, String appName, String appUrlKey, String adUnitIdKey ) {
        Intent starter = new Intent(context, DailymotionVideoPlayerActivity.class);
        starter.putExtra(VIDEO_OBJECT, videoModel);
        starter.putExtra(CommonConsts.APP_NAME_KEY, appName);
        starter.putExtra("app_url_key", appUrlKey);
        starter.putExtra(CommonConsts.ADMOB_INTERSTITIAL_ID_KEY, adUnitIdKey);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the stored view count from preferences under VIDEO_VIDEO_COUNTER_KEY.
        viewCounter = PrefUtils.getInteger(this, CommonConsts.VIDEO_VIEW_COUNTER_KEY);

        // Make app full screen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_video_player);

        sendScreenName(getLocalClassName());

        // The title, share URL and player fragment all read this model, so an intent without the
        // VIDEO extra leaves it null and onCreate fails on the next use.
        videoModel = getIntent().getParcelableExtra(VIDEO_OBJECT);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarContainer = findViewById(R.id.toolbar_container);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(videoModel.getVideoTitle());

        // The interstitial is only created when the remote ads flag is on; otherwise
        // mInterstitialAd, a field inherited from BaseActivity, stays unset, and
        // displayInterstitial goes straight to finish. The unit id is set before requestNewAd
        // runs.
        if (FirebaseRemoteConfig.getInstance().getBoolean(CommonConsts.REMOTE_CONFIG_ARE_ADS_ENABLED)) {
            mInterstitialAd = new InterstitialAd(this);
            // set the ad unit ID
            mInterstitialAd.setAdUnitId(getIntent().getStringExtra(CommonConsts.ADMOB_INTERSTITIAL_ID_KEY));
            requestNewAd();
        }

        // On recreation the fragment manager restores the existing player fragment, so a new one
        // is added only on a fresh start; without this check a second player would stack in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, DailyMotionVideoPlayerFragment.newInstance(videoModel.getVideoId()))
                    .commit();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN toggles the toolbar, so one tap flips it once rather than once per move
        // or up event. The event is still passed on, which lets the player fragment receive the
        // touch too.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (toolbarVisible) {
                hideToolbar();
                toolbarVisible = false;
            } else {
                showToolbar();
                toolbarVisible = true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void hideToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Moving the container up by its bottom edge places it fully above the screen. For
            // example, a container whose bottom is at 56 px is translated to -56.
            toolbarContainer.animate()
                    .translationY(-toolbarContainer.getBottom())
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
        } else {
            // Before ICE_CREAM_SANDWICH there is no view animate(), so the container is removed
            // from layout instead of sliding.
            toolbarContainer.setVisibility(View.GONE);
        }
    }

    private void showToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Translating back to 0 restores the container to its laid-out position, undoing
            // hideToolbar on either path.
            toolbarContainer.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        } else {
            toolbarContainer.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_player, menu);


        MenuItem item = menu.findItem(R.id.action_share_dailymotion_video);
        // The provider comes from the share item in menu_video_player, so it is only available
        // once this menu has been inflated.
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // Set default share intent
        shareActionProvider.setShareIntent(getDefaultIntent());
        shareActionProvider.setOnShareTargetSelectedListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share_dailymotion_video) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the share intent for the current video.
     */
    public Intent getDefaultIntent() {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // The title reads the app name and app URL extras from the launch intent, so both must be
        // set by start.
        intent.putExtra(Intent.EXTRA_TITLE, "Via " + getIntent().getStringExtra(CommonConsts.APP_NAME_KEY) + " (" + getIntent().getStringExtra("app_url_key") + ")");

        // Only the model's short URL is shared, as the plain-text body.
        String urlToShare = videoModel.getSharingUrls().getShortUrl();

        intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
        return intent;
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider provider, Intent intent) {
        // The event label appends the short URL directly to the fixed text, with no separator.
        sendEvent(CommonConsts.GoogleAnalyticsConsts.CATEGORY_MENU_ITEM,
                CommonConsts.GoogleAnalyticsConsts.ACTION_CLICK,
                "Dailymotion Video Share Clicked" + videoModel.getSharingUrls().getShortUrl());
        return true;
    }
    @Override
    public void onBackPressed() {
        // The superclass back handling runs before the ad check.
        super.onBackPressed();
            displayInterstitial();
    }

    /**
     * Call to display interstitial ad.
     */
    public void displayInterstitial() {
        // Shows the ad only when one exists and has finished loading; in every other case,
        // including ads disabled, the activity finishes.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            finish();
        }
    }
}
