/*
 * Acts as the app's main screen, swapping one of four fragments into the container from a bottom
 * navigation bar. onCreate subscribes to the "PSL" messaging topic and reads the base URL and live
 * video data from the Firebase database. On first run it sends signed-out users to login and
 * schedules a daily reminder, then shows remote-config dialogs and acts on notification extras.
 * onResume refreshes remote config and records whether the app was opened close to the reminder
 * time. The live video listener added in onCreate copies the current live video url and title into
 * preferences until onDestroy removes it.
 */
package renvezo.com.pslvideos;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.github.javiersantos.appupdater.AppUpdater;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvezo.android_video_apps_common.utils.AppUtils;
import com.renvezo.android_video_apps_common.utils.CommonConsts;
import com.renvezo.android_video_apps_common.utils.DialogUtils;
import com.renvezo.android_video_apps_common.utils.PrefUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import renvezo.com.pslvideos.fragments.LiveScoreFragment;
import renvezo.com.pslvideos.fragments.MatchesFragment;
import renvezo.com.pslvideos.fragments.PointsFragment;
import renvezo.com.pslvideos.fragments.VideosPagerContainer;
import renvezo.com.pslvideos.models.LiveVideoMetaModel;
import renvezo.com.pslvideos.services.ReminderService;
import renvezo.com.pslvideos.utils.Consts;

public class MainActivity extends PSLVideosBaseActivity {

    private Toolbar toolbar;
    private ShareActionProvider shareActionProvider;
    /**
     * Database node holding the base URL; it is read once in onCreate to update Consts.BASE_URL.
     */
    private DatabaseReference baseUrlRef;
    /**
     * Node watched for the live video url and title; the listener is added in onCreate and removed
     * in onDestroy.
     */
    private DatabaseReference liveVideoMetaRef;
    private AHBottomNavigation bottomNavigation;

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs on every resume. Values read in onCreate come from the config already
        // activated earlier, because onResume runs after onCreate.
        fetchRemoteConfig();

        Calendar calendar = Calendar.getInstance();
        // The stored reminder time is applied to today's date, with 20 and 0 passed as fallbacks.
        // These values are saved on first run in onCreate.
        calendar.set(Calendar.HOUR_OF_DAY, PrefUtils.getInteger(this, CommonConsts.KEY_DAILY_NOTIFICATION_HOUR_OF_DAY, 20));
        calendar.set(Calendar.MINUTE, PrefUtils.getInteger(this, CommonConsts.KEY_DAILY_NOTIFICATION_MINUTE, 0));

        // The flag is true only when the reminder time is still ahead and AppUtils.hoursBetween
        // reports fewer than three hours between now and then.
        if (calendar.after(Calendar.getInstance())
                && AppUtils.hoursBetween(Calendar.getInstance().getTime(), calendar.getTime()) < 3) {
            PrefUtils.saveBoolean(this, CommonConsts.KEY_IS_APP_OPENED_RECENTLY, true);
        } else {
            PrefUtils.saveBoolean(this, CommonConsts.KEY_IS_APP_OPENED_RECENTLY, false);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);

        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        shareActionProvider =
                (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

        // Share intent
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The share text is the fixed invitation message resource, so it is the same on every
        // share.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invitation_message_with_link));

        shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                // Each share target choice logs a share event tagged "MainActivity" to Answers.
                Answers.getInstance().logShare(new ShareEvent()
                        .putMethod("MainActivity"));
                return false;
            }
        });

        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(intent);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is acted on; the method returns false for every item.
        if (item.getItemId() == R.id.ic_settings) {
            AppSettingsActivity.start(this);
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Subscribes this device to messages sent to the "PSL" topic.
        FirebaseMessaging.getInstance().subscribeToTopic("PSL");

        // mRemoteConfig is inherited, and it is configured here when unset so later calls in this
        // method can read from it.
        if (mRemoteConfig == null) {
            configureRemoteConfig();
        }

        // Keeps the teams node cached locally and in sync with the database.
        FirebaseDatabase.getInstance().getReference().child(CommonConsts.FIREBASE_TEAMS).keepSynced(true);

        baseUrlRef = FirebaseDatabase.getInstance()
                .getReference()
                .child(CommonConsts.FIREBASE_LOCATION_BASE_URL);


        baseUrlRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String url = (String) dataSnapshot.getValue();
                // Only a non-empty value that differs from the current one replaces the static
                // Consts.BASE_URL. A missing or empty node keeps the current value.
                if (url != null && !url.equals("")) {
                    if (!Consts.BASE_URL.equals(url)) {
                        Consts.BASE_URL = url;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // First run defaults to true, so a fresh install enters this block unless login was
        // deferred; the flag is cleared before anything else, so the block runs at most once.
        boolean isFirstRun = PrefUtils.getBoolean(this, CommonConsts.KEY_IS_FIRST_RUN, true);
        boolean loginLater = PrefUtils.getBoolean(this, CommonConsts.LOGIN_LATER_KEY);

        if (isFirstRun && !loginLater) {
            PrefUtils.saveBoolean(this, CommonConsts.KEY_IS_FIRST_RUN, false);
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                Toast.makeText(this, "Login Required!", Toast.LENGTH_SHORT).show();
                PSLLoginActivity.start(this);
                // finish does not end onCreate, so the reminder below is still scheduled and the
                // rest of this method still runs.
                finish();
            }

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 0);

            ReminderService.createDailyReminder(this, calendar);

            // The saved hour and minute are read back by onResume; with the fixed time above they
            // are 20 and 0.
            PrefUtils.saveInteger(this, CommonConsts.KEY_DAILY_NOTIFICATION_HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            PrefUtils.saveInteger(this, CommonConsts.KEY_DAILY_NOTIFICATION_MINUTE, calendar.get(Calendar.MINUTE));
        }

        final String newAppPackageName = FirebaseRemoteConfig.getInstance().getString(CommonConsts.REMOTE_CONFIG_NEW_APP_URL);

        // The dialog appears only when remote config supplies a non-empty package name; its
        // positive button opens that package in Google Play.
        if (newAppPackageName != null && !newAppPackageName.equals("")) {
            DialogUtils.showOkCancelDialog(this,
                    FirebaseRemoteConfig.getInstance().getString(CommonConsts.REMOTE_CONFIG_NEW_APP_DIALOG_TITLE_URL),
                    FirebaseRemoteConfig.getInstance().getString(CommonConsts.REMOTE_CONFIG_NEW_APP_DIALOG_MESSAGE_URL),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.openAppInGooglePlay(MainActivity.this, newAppPackageName);
                        }
                    },
                    null);
        }

        configureRatThisAppDialog();

        AppUpdater appUpdater = new AppUpdater(this);
        // The remote frequency is a long and is narrowed to int for showEvery.
        appUpdater.setIcon(R.mipmap.ic_launcher)
                .showEvery((int) mRemoteConfig.getLong(CommonConsts.APP_UPDATE_DIALOG_FREQENCY_KEY))
                .start();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The first tab is loaded only on a fresh start; after recreation the restored fragment
        // stays.
        if (savedInstanceState == null) {
            selectTab(0);
        }

        if (getIntent().getExtras() != null) {
            HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra(CommonConsts.KEY_NOTIFICATION_DATA);

            // When there is no serialized map, every extra is copied into one. Bundle.getString
            // returns null for extras that are not strings, so such keys map to null.
            if (data == null) {
                data = new HashMap<>(getIntent().getExtras().keySet().size());
                for (String key : getIntent().getExtras().keySet()) {
                    data.put(key, getIntent().getExtras().getString(key));
                }
            }

            // Only a non-empty map is handled.
            if (data.size() > 0) {
                handleNotificationData(data);
            }
        }


        setupBottomNavigation();

        liveVideoMetaRef = FirebaseDatabase.getInstance().getReference().child(CommonConsts.FIREBASE_LOCATION_LIVE_VIDEO_META_URL);
        // The listener stays registered for the activity's lifetime; onDestroy removes it, so this
        // must run before onDestroy can succeed.
        liveVideoMetaRef.addValueEventListener(liveVideoListener);
        liveVideoMetaRef.keepSynced(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        liveVideoMetaRef.removeEventListener(liveVideoListener);
    }

    ValueEventListener liveVideoListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Store the current live video url and title when they change. A missing node or field
            // clears its preference.
            LiveVideoMetaModel videoMeta = dataSnapshot.getValue(LiveVideoMetaModel.class);
            if (videoMeta == null) {
                videoMeta = new LiveVideoMetaModel();
            }

            String key = PrefUtils.getString(MainActivity.this, CommonConsts.VIDEO_ID_KEY, "");

            // Preferences are written only when the stored value differs from the database value.
            if (!key.equals(videoMeta.getLiveVideoUrl())) {
                PrefUtils.putString(MainActivity.this, CommonConsts.VIDEO_ID_KEY, videoMeta.getLiveVideoUrl());
            }

            String videoTitle  = PrefUtils.getString(MainActivity.this, CommonConsts.LIVE_VIDEO_TITLE, "");

            if (!videoTitle.equals(videoMeta.getLiveVideoTitle())) {
                PrefUtils.putString(MainActivity.this, CommonConsts.LIVE_VIDEO_TITLE, videoMeta.getLiveVideoTitle());
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Positions 0 to 3 each replace the container's fragment and log a tab event; any other
     * position does nothing. Position 3 does not touch the toolbar, so it keeps whatever
     * visibility it had before.
     */
    private void selectTab(int position) {
        switch (position) {
            case 0:
                toolbar.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, MatchesFragment.newInstance())
                        .commit();
                Answers.getInstance().logCustom(new CustomEvent("Schedule Bottom Tab Selected"));
                break;

            case 1:

                toolbar.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, VideosPagerContainer.newInstance())
                        .commit();
                Answers.getInstance().logCustom(new CustomEvent("Videos Bottom Tab Selected"));
                break;

            case 2:
                toolbar.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, PointsFragment.newInstance())
                        .commit();
                Answers.getInstance().logCustom(new CustomEvent("Points Bottom Tab Selected"));
                break;

            case 3:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, LiveScoreFragment.newInstance())
                        .commit();
                Answers.getInstance().logCustom(new CustomEvent("Live Bottom Tab Selected"));
                break;
        }
    }

    private void setupBottomNavigation() {
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        // Force the titles to be displayed (against Material Design guidelines!)
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.schedule, R.drawable.ic_schedule_white_24dp, R.color.primary);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.points_table, R.drawable.ic_info_outline_black_24dp, R.color.primary);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(getString(R.string.videos), R.drawable.ic_ondemand_video_white_24dp, R.color.primary);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.live, R.drawable.ic_live_tv_white_24dp, R.color.primary);

        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);

        // The adapter builds the bar from the bottom_navigation_menu resource, with colors from
        // the tab_colors array.
        int[] tabColors = getApplicationContext().getResources().getIntArray(R.array.tab_colors);
        AHBottomNavigationAdapter navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.bottom_navigation_menu);
        navigationAdapter.setupWithBottomNavigation(bottomNavigation, tabColors);

        // Change colors
        bottomNavigation.setColored(true);
        bottomNavigation.setAccentColor(Color.parseColor("#FAFAFA"));
        bottomNavigation.setInactiveColor(Color.parseColor("#dedede"));

        // Force to tint the drawable (useful for font with icon for example)
        bottomNavigation.setForceTint(true);


        // selectTab also runs when the tab is already selected, so reselecting a tab replaces its
        // fragment with a new instance.
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                selectTab(position);
                return true;
            }
        });
    }

    /**
     * Checks run in order and the first match wins: the invite markers are looked for among the
     * values, and the later cases are looked for among the keys.
     */
    private void handleNotificationData(HashMap<String, String> data) {
        if (data.containsValue("gInvite")) {
            sendGoogleInvite();
        } else if (data.containsValue("fInvite")) {

            showFacebookInvite();
        } else if (data.containsValue("yLive")) {
            String url = data.get(CommonConsts.NOTIFICATION_KEY_URL);

            Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
            Matcher matcher = pattern.matcher(url != null ? url : "");

            if (matcher.find()) {
                String videoId = matcher.group();
                try {
                    // Tries the YouTube app scheme first; if no app handles it, the original URL
                    // opens in a viewer, but only when it is http or https.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId)));
                } catch (ActivityNotFoundException ex) {
                    if (isWebUrl(url)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }

                // The activity finishes only when an id was found; with no match it stays open and
                // nothing is launched.
                finish();
            }
        } else if (data.containsKey(CommonConsts.KEY_APP_DOWNLOAD)) {
            String packageName = data.get(CommonConsts.NOTIFICATION_KEY_PACKAGE_NAME);
            if (packageName != null && !packageName.equals("")) {
                AppUtils.openAppInGooglePlay(this, packageName);
            }
        } else if (data.containsKey(CommonConsts.KEY_RATE_APP_ON_GOOGLE_PLAY)) {
            AppUtils.openAppInGooglePlay(this, getPackageName());
        } else if (data.containsKey(CommonConsts.NOTIFICATION_TYPE_NEWS_ARTICLE)) {
            String articleUrl = data.get(CommonConsts.NOTIFICATION_KEY_URL);
            if (isWebUrl(articleUrl)) {
                WebViewActivity.start(this, data.get(CommonConsts.NOTIFICATION_TITLE), articleUrl);
            }
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void sendGoogleInvite() {
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setCallToActionText("Install Now")
                .build();
        // Request code 101 marks the result of the invitation activity.
        startActivityForResult(intent, 101);
    }

    private void showFacebookInvite() {
        String appLinkUrl, previewImageUrl;

        // The app link is built from the facebook_app_id string resource.
        appLinkUrl = "https://fb.me/" + getString(R.string.facebook_app_id);
        previewImageUrl = "https://lh5.googleusercontent.com/LFdtEhe-gGzJRsGexgV7hgRjgwkHfbtxPT_P4ZqliSplyeCFI15fbfT-Ahix8WXPN7U3KCPxkF6nRMc=w2560-h1238-rw";

        // The dialog is shown only when the Facebook SDK reports it can be shown; otherwise the
        // method does nothing.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    private void fetchRemoteConfig() {
        // With 3600 seconds, a fetch within an hour of the last one is served from the cache.
        long cacheExpiration = 3600; // 1 hour in seconds.

        if (mRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            // Developer mode sets the expiration to zero, so every fetch goes to the server.
            cacheExpiration = 0;
        }

        mRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Fetched values take effect only once activated; until then the
                            // getString and getBoolean calls keep returning the previously
                            // activated values.
                            mRemoteConfig.activateFetched();
                        } else {
                            FirebaseException exception = (FirebaseException) task.getException();
                            Log.i("", "");
                        }
                    }
                });
    }

    /**
     * Depends on setupBottomNavigation having run in onCreate; before that bottomNavigation is
     * null.
     */
    public void hideBottomNavigation() {
        bottomNavigation.setVisibility(View.GONE);
    }

    public void showBottomNavigation() {
        bottomNavigation.setVisibility(View.VISIBLE);
    }
}
