/*
 * Shows one photo full screen. start wraps the Photo with Parceler into the intent, and onCreate
 * unwraps it and hands it to PhotoDetailActivityFragment. An interstitial ad is set up and
 * requested only when remote config enables ads.
 */
package renvezo.com.pslvideos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvezo.android_video_apps_common.utils.CommonConsts;

import org.parceler.Parcels;

import renvezo.com.pslvideos.models.Photo;

public class PhotoDetailActivity extends PSLVideosBaseActivity {

    public static void start(Context context, Photo photo) {
        Intent intent = new Intent(context, PhotoDetailActivity.class);
        intent.putExtra(CommonConsts.KEY_PHOTO_OBJECT, Parcels.wrap(photo));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra set by start must be present, since getExtras returns null for an intent with
        // no extras.
        Photo photo = Parcels.unwrap(getIntent().getExtras().getParcelable(CommonConsts.KEY_PHOTO_OBJECT));

        // The fragment is replaced on every creation, including when the activity is recreated.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, PhotoDetailActivityFragment.newInstance(photo))
                .commit();

        if (FirebaseRemoteConfig.getInstance().getBoolean(CommonConsts.REMOTE_CONFIG_ARE_ADS_ENABLED)) {
            // When ads are disabled, no interstitial is created here.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.photo_gallery_interstitial_ad));
            requestNewAd();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showInterstitialAdAndFinish();
    }
}
