/*
 * Robolectric tests that drive the app's activities through full lifecycles against the Firebase,
 * Facebook and backend set up by TestSupport. Activities are started with launch(), which runs
 * setup and idles the main looper, and what each started is read with next(). Each launched
 * controller is kept in controllers so tearDown can end its lifecycle, and the remote config keys
 * are reset after each test. Before every test the user is signed out of Firebase and Facebook, so
 * a test runs as a signed-out user unless it signs in or sets login_later_key.
 */
package renvezo.com.pslvideos;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.FetchedAppSettingsManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvezo.android_video_apps_common.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renvezo.com.pslvideos.fragments.LiveScoreFragment;
import renvezo.com.pslvideos.fragments.MatchesFragment;
import renvezo.com.pslvideos.fragments.PointsFragment;
import renvezo.com.pslvideos.fragments.VideosPagerContainer;
import renvezo.com.pslvideos.services.ReminderService;
import renvezo.com.pslvideos.utils.Consts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Launch and first run, login and logout, remote config, the live video metadata and the
 * notification data handed to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest {

    /**
     * The remote config keys newAppDialogOpensStoreListing sets; tearDown passes null for each
     * after every test.
     */
    private static final String[] REMOTE_KEYS = {"new_app_package_name", "new_app_url_dialog_title",
            "new_app_url_dialog_message"};

    /**
     * Every controller made through launch or the rotation test, so tearDown can finish all of
     * them.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Application app;

    @Before
    public void signedOutNewUser() {
        app = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().signOut();
        AccessToken.setCurrentAccessToken(null);
        // Lets the sign-out work queued on the main looper finish before the test starts.
        TestSupport.idle();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Moves each activity through pause, stop and destroy in the order the lifecycle
            // requires.
            controller.pause().stop().destroy();
        }
        for (String key : REMOTE_KEYS) {
            TestSupport.setRemoteConfig(key, null);
        }
    }

    // First run of a new user.
    @Test
    public void firstRunSubscribesSetsReminderAndSendsToLogin() throws Exception {
        // A different value first, so the later check shows that the launch itself set BASE_URL.
        Consts.BASE_URL = "http://old.example/";
        // Cleared so the topic check sees only what this launch subscribed to.
        TestSupport.clearTopicQueue();

        MainActivity main = launch(MainActivity.class, null);

        // A signed-out user without login_later_key gets a toast, the login screen and a finishing
        // MainActivity.
        assertEquals("Login Required!", ShadowToast.getTextOfLatestToast());
        assertEquals(PSLLoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The topic name is checked exactly as queued.
        assertTrue(TestSupport.topicQueue().contains("S!PSL"));
        // The remote config default for the rate dialog is in place after the first launch.
        assertEquals(10, main.mRemoteConfig.getLong("rate_dialog_criteria_launch_times"));
        // BASE_URL now holds the remote config default base_url, not the value set above.
        assertEquals("http://localhost:8080/", Consts.BASE_URL);
        assertReminderAt20();
    }

    // "later" on the login screen, then the main screen's tabs and menus.
    @Test
    public void laterOpensMainScreenWithTabsAndMenus() throws Exception {
        // Registers one ACTION_SEND text/plain target labelled "Messages" for the share submenu.
        installShareTarget("Messages");

        PSLLoginActivity login = launch(PSLLoginActivity.class, null);
        login.findViewById(R.id.later).performClick();
        // "Later" stores login_later_key, which lets MainActivity open without a signed-in user.
        assertTrue(PrefUtils.getBoolean(app, "login_later_key"));
        // MainActivity is built from the intent the login screen started.
        MainActivity main = launch(MainActivity.class, next(login));

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertTrue(shown(main) instanceof MatchesFragment);
        AHBottomNavigation tabs = (AHBottomNavigation) main.findViewById(R.id.bottom_navigation);
        assertEquals(4, tabs.getItemsCount());
        String[] labels = {"Schedule", "Videos", "Points Table", "Live"};
        Class<?>[] screens = {MatchesFragment.class, VideosPagerContainer.class, PointsFragment.class,
                LiveScoreFragment.class};
        // The screen starts on tab 0, so visiting 1, 2, 3 first and 0 last makes every call switch
        // screens, including the return to the first.
        for (int i : new int[]{1, 2, 3, 0}) {
            tabs.setCurrentItem(i);
            TestSupport.idle();
            assertEquals(labels[i], tabs.getItem(i).getTitle(main));
            // The label is used as the assertion message, so a failure names the tab.
            assertEquals(labels[i], screens[i], shown(main).getClass());
        }

        MenuItem shareItem = toolbar.getMenu().findItem(R.id.menu_item_share);
        ((MenuBuilder) toolbar.getMenu()).performItemAction(shareItem, 0);
        assertEquals("Messages", shareItem.getSubMenu().getItem(0).getTitle().toString());
        // Choosing that entry starts ACTION_SEND carrying the invitation text.
        shareItem.getSubMenu().performIdentifierAction(shareItem.getSubMenu().getItem(0).getItemId(), 0);
        Intent share = next(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.invitation_message_with_link), share.getStringExtra(Intent.EXTRA_TEXT));

        // The settings item starts AppSettingsActivity.
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.ic_settings));
        assertEquals(AppSettingsActivity.class.getName(), next(main).getComponent().getClassName());
    }

    // Facebook sign-in, from the login button's result on.
    @Test
    public void facebookSignInStoresUserAndOpensMainScreen() throws Exception {
        PSLLoginActivity login = launch(PSLLoginActivity.class, null);
        login.findViewById(R.id.facebook_login_button_in_dialog).performClick();
        // The Facebook button starts its activity for a result; that intent is kept so the result
        // can be built from its request.
        Intent facebookLogin = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;

        // A token for user "42" with public_profile and email; declined permissions and both dates
        // are null.
        AccessToken token = new AccessToken("fb-token", "1234567890", "42", Arrays.asList("public_profile", "email"),
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null);
        // Delivers the login result to the screen, whose Facebook callback goes on to sign in to
        // Firebase.
        Shadows.shadowOf(login).receiveResult(facebookLogin, Activity.RESULT_OK,
                facebookResult(facebookLogin, "createTokenResult", token));
        // Lets the Firebase sign-in and the users/<uid> write complete.
        TestSupport.idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, PrefUtils.getString(app, "user_uid", null));
        assertEquals("facebook.com", PrefUtils.getString(app, "user_provider", null));
        // TestSupport.read returns the node as a Map of its children.
        Map<?, ?> stored = (Map<?, ?>) TestSupport.read("users/" + uid);
        assertEquals("facebook.com", stored.get("provider"));
        // The email in the database matches the one stored in preferences.
        assertEquals(PrefUtils.getString(app, "user_email", null), stored.get("email"));
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        // After a successful sign-in the login screen opens MainActivity and finishes.
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookCancelAndErrorLeaveUserOnLoginScreen() throws Exception {
        PSLLoginActivity login = launch(PSLLoginActivity.class, null);
        View loginButton = login.findViewById(R.id.facebook_login_button_in_dialog);

        loginButton.performClick();
        // A cancelled result with no data shows the "Facebook Login Cancelled!" toast.
        Shadows.shadowOf(login).receiveResult(Shadows.shadowOf(login).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertEquals("Facebook Login Cancelled!", ShadowToast.getTextOfLatestToast());

        loginButton.performClick();
        // A second click starts a new request, so the error result is built from this new intent.
        Intent facebookLogin = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        // An error result with "Permission denied" shows an "Error" dialog containing that
        // message.
        Shadows.shadowOf(login).receiveResult(facebookLogin, Activity.RESULT_OK,
                facebookResult(facebookLogin, "createErrorResult", "Permission denied", null));
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Permission denied"));

        // Neither case signs anyone in to Firebase or closes the screen.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
    }

    // Anonymous sign-in.
    @Test
    public void anonymousSignInStoresUserAndOpensMainScreen() {
        PSLLoginActivity login = launch(PSLLoginActivity.class, null);
        PSLLoginActivityFragment fragment = (PSLLoginActivityFragment) login.getSupportFragmentManager()
                .findFragmentById(R.id.fragment);

        // Calls the fragment's anonymous sign-in directly, without a button.
        fragment.signInAnonymously();
        TestSupport.idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("anonymous", PrefUtils.getString(app, "user_provider", null));
        assertEquals(uid, PrefUtils.getString(app, "user_uid", null));
        // The users/<uid> record also stores "anonymous" as its provider.
        assertEquals("anonymous", ((Map<?, ?>) TestSupport.read("users/" + uid)).get("provider"));
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void rotationWhileUserIsSavedKeepsTheNewLoginScreen() {
        // Built here instead of through launch() so the controller can recreate the activity; it
        // is still added for tearDown.
        ActivityController<PSLLoginActivity> controller = Robolectric.buildActivity(PSLLoginActivity.class).setup();
        controllers.add(controller);
        TestSupport.idle();
        ((PSLLoginActivityFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment))
                .signInAnonymously();
        // Signed in and stored locally; the users/<uid> write is pending when the screen rotates
        while (PrefUtils.getString(app, "user_uid", null) == null) {
            // One task at a time, because idling would also finish the pending database write.
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // recreate replaces the activity as a configuration change does.
        controller.recreate();
        TestSupport.idle();
        // Once the pending write completes, the recreated login screen is not finishing.
        assertFalse(controller.get().isFinishing());
    }

    // Logout, after which the signed-out user is sent back to the login screen.
    @Test
    public void logoutClearsEverythingAndReturnsToLogin() {
        // A signed-in user with a stored provider, so MainActivity should not redirect.
        FirebaseAuth.getInstance().signInAnonymously();
        PrefUtils.putString(app, "user_provider", "anonymous");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted so the test can check that logout removes it.
        notifications.notify(7, new Notification());
        MainActivity main = launch(MainActivity.class, null);
        // A signed-in user is not sent to the login screen.
        assertNull(next(main));

        PSLVideosBaseActivity.logout(main);
        TestSupport.idle();

        // Logout cancels all notifications, signs out of Firebase and clears the stored provider.
        assertEquals(0, Shadows.shadowOf(notifications).size());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(PrefUtils.getString(app, "user_provider", null));
        assertSentToLogin(main);
    }

    @Test
    public void loginScreenIsForcedOnlyOnSignedOutUsersWithoutLoginLater() {
        // AboutActivity also sends a signed-out user without login_later_key to the login screen.
        AboutActivity about = launch(AboutActivity.class, null);
        assertSentToLogin(about);

        PSLLoginActivity login = launch(PSLLoginActivity.class, null);
        // The login screen itself never redirects.
        assertNull(next(login));

        // With login_later_key set, AboutActivity stays open.
        PrefUtils.saveBoolean(app, "login_later_key", true);
        about = launch(AboutActivity.class, null);
        assertNull(next(about));
        assertFalse(about.isFinishing());

        // A signed-in user's first run skips the login screen but still sets the reminder.
        PrefUtils.saveBoolean(app, "login_later_key", false);
        FirebaseAuth.getInstance().signInAnonymously();
        MainActivity main = launch(MainActivity.class, null);
        assertNull(next(main));
        assertFalse(main.isFinishing());
        assertReminderAt20();
    }

    // Remote config fetched on resume; the "new app" dialog.
    @Test
    public void newAppDialogOpensStoreListing() {
        // Values the MainActivity launch below reads for the new app dialog.
        TestSupport.setRemoteConfig("new_app_package_name", "com.example.newapp");
        TestSupport.setRemoteConfig("new_app_url_dialog_title", "New app");
        TestSupport.setRemoteConfig("new_app_url_dialog_message", "Try our new app");
        // Set so MainActivity stays open instead of redirecting to login.
        PrefUtils.saveBoolean(app, "login_later_key", true);

        MainActivity main = launch(MainActivity.class, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New app", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Try our new app", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the market listing for the configured package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The market URI is built from new_app_package_name.
        assertEquals(Uri.parse("market://details?id=com.example.newapp"), next(main).getData());

        // A value changed on the server after the launch is active once onResume has fetched it.
        System.setProperty("remoteconfig.new_app_url_dialog_title", "Changed");
        launch(MainActivity.class, null);
        assertEquals("Changed", FirebaseRemoteConfig.getInstance().getString("new_app_url_dialog_title"));
    }

    // The live video metadata mirrored into preferences.
    @Test
    public void liveVideoMetaIsMirroredIntoPreferences() {
        // Mirroring starts at launch; login_later_key keeps MainActivity open.
        PrefUtils.saveBoolean(app, "login_later_key", true);
        launch(MainActivity.class, null);
        // The preferences hold the values the database starts with.
        assertEquals("Xq3vLm8TbN0", PrefUtils.getString(app, "video_id_key", null));
        assertEquals("Lahore Lions vs Karachi Kings - Live", PrefUtils.getString(app, "live_video_title", null));

        // The finally block writes back the starting values, so the node is the same for later
        // tests.
        try {
            updateLiveMeta("Zz9newId", "Final - Live");
            assertEquals("Zz9newId", PrefUtils.getString(app, "video_id_key", null));
            assertEquals("Final - Live", PrefUtils.getString(app, "live_video_title", null));
            // A missing field or node clears what it mirrored
            updateLiveMeta("Zz9newId", null);
            assertNull(PrefUtils.getString(app, "live_video_title", null));
            // null values in updateChildren delete those children, so both nulls remove the node
            // and the mirrored video id too.
            updateLiveMeta(null, null);
            assertNull(PrefUtils.getString(app, "video_id_key", null));
        } finally {
            updateLiveMeta("Xq3vLm8TbN0", "Lahore Lions vs Karachi Kings - Live");
        }
    }

    // Notification data at launch, a live YouTube video.
    @Test
    public void liveVideoNotificationOpensYouTubeAndFinishes() {
        PrefUtils.saveBoolean(app, "login_later_key", true);

        // A yLive notification with a watch URL whose v parameter is followed by another
        // parameter.
        MainActivity main = launch(MainActivity.class, notification("t", "yLive",
                "url", "https://www.youtube.com/watch?v=abc123&t=5"));

        // Only the v value is taken, so "&t=5" is dropped from the YouTube app URI.
        assertEquals(Uri.parse("vnd.youtube://abc123"), next(main).getData());
        // MainActivity finishes after handing off the live video.
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationDataOpensStoreListingsArticlesAndInvites() {
        PrefUtils.saveBoolean(app, "login_later_key", true);

        // appR opens the store listing of the package given in PN.
        assertEquals(Uri.parse("market://details?id=com.example.game"),
                opened(notification("appR", "1", "PN", "com.example.game")).getData());
        // An empty PN opens nothing.
        assertNull(opened(notification("appR", "1", "PN", "")));
        HashMap<String, String> rate = new HashMap<>();
        rate.put("rApp", "1");
        // rApp opens the store listing of the app's own package.
        assertEquals(Uri.parse("market://details?id=renvezo.com.pslvideos"),
                opened(new Intent(app, MainActivity.class).putExtra("key_notification_data", rate)).getData());
        // nArticle opens WebViewActivity and passes Title and url as extras.
        Intent article = opened(notification("nArticle", "1", "Title", "Final report", "url", "https://news.example/final"));
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("Final report", article.getStringExtra("Title"));
        assertEquals("https://news.example/final", article.getStringExtra("url"));
        assertNull(opened(notification("nArticle", "1", "url", "ftp://news.example/final")));
        // A channel URL carries no video id, so nothing opens and MainActivity stays.
        MainActivity channel = launch(MainActivity.class, notification("t", "yLive", "url", "https://www.youtube.com/channel/x"));
        assertNull(next(channel));
        assertFalse(channel.isFinishing());
        // yLive without a url opens nothing.
        assertNull(opened(notification("t", "yLive")));

        ShadowActivity.IntentForResult invite = Shadows.shadowOf(launch(MainActivity.class,
                notification("t", "gInvite"))).getNextStartedActivityForResult();
        // gInvite starts the app invite activity for a result with request code 101.
        assertEquals(101, invite.requestCode);
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.intent.getAction());
    }

    @Test
    public void withoutYouTubeOrStoreAppLinksOpenInBrowser() {
        PrefUtils.saveBoolean(app, "login_later_key", true);
        // With checkActivities on, intents that nothing resolves fail to start, so the YouTube and
        // market links cannot open.
        Shadows.shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browse");
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // Registers a browser only for https VIEW intents.
        packages.addIntentFilterForActivity(browser, web);

        MainActivity main = launch(MainActivity.class, notification("t", "yLive", "url", "https://youtu.be/embed/abc123"));
        // The link falls back to a browser as given, unchanged.
        assertEquals(Uri.parse("https://youtu.be/embed/abc123"), next(main).getData());
        assertTrue(main.isFinishing());
        // The store link falls back to the Play web listing for the same package.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.game"),
                opened(notification("appR", "1", "PN", "com.example.game")).getData());
    }

    @Test
    public void facebookInviteShowsDialogOnlyWhenItCan() throws Exception {
        PrefUtils.saveBoolean(app, "login_later_key", true);
        Intent invite = notification("t", "fInvite");
        // Without Facebook app settings the invite dialog cannot be shown, so no activity is
        // started.
        assertNull(Shadows.shadowOf(launch(MainActivity.class, invite)).getNextStartedActivityForResult());

        // The app settings Facebook serves when the invite dialog has a web fallback.
        Method parse = FetchedAppSettingsManager.class.getDeclaredMethod("parseAppSettingsFromJSON", String.class, JSONObject.class);
        parse.setAccessible(true);
        parse.invoke(null, FacebookSdk.getApplicationId(), new JSONObject("{android_dialog_configs: {data: [{"
                + "name: 'com.facebook.platform.action.request.APPINVITES_DIALOG|APP_INVITES_DIALOG',"
                + "url: 'https://m.facebook.com/dialog/app_invite', versions: [20140701]}]}}"));
        // The package also gets a signature and the INTERNET permission before the second launch.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0123")};
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);

        // Now the invite starts FacebookActivity with the dialog fragment action.
        Intent dialog = Shadows.shadowOf(launch(MainActivity.class, invite)).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("FacebookDialogFragment", dialog.getAction());
    }

    /**
     * Checks the daily reminder: the next alarm fires at 20:00, repeats every day and starts
     * ReminderService, and preferences store hour 20 and minute 0.
     */
    private void assertReminderAt20() {
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(
                (AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(ReminderService.class.getName(),
                Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(20, PrefUtils.getInteger(app, "daily_notification_hour_of_day"));
        // The -1 default means a missing minute cannot pass as 0.
        assertEquals(0, PrefUtils.getInteger(app, "daily_notification_minute", -1));
    }

    /**
     * The login intent must carry exactly NEW_TASK and CLEAR_TASK, so any other flag fails the
     * check, and the caller must be finishing.
     */
    private void assertSentToLogin(Activity from) {
        Intent login = next(from);
        assertEquals(PSLLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(from.isFinishing());
    }

    /**
     * Takes key, value pairs as string extras, so notification("t", "yLive") gives extra t =
     * yLive; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private Intent notification(String... keysAndValues) {
        Intent intent = new Intent(app, MainActivity.class);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    /**
     * What MainActivity opens when launched with the intent, or null.
     */
    private Intent opened(Intent intent) {
        return next(launch(MainActivity.class, intent));
    }

    /**
     * Runs create through resume and then idles, so toasts and started activities are recorded
     * before the activity is returned; a null intent gets Robolectric's default launch intent.
     */
    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        TestSupport.idle();
        return controller.get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call gives the next one, or
     * null when none is left.
     */
    private static Intent next(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static Fragment shown(MainActivity main) {
        // Whatever fragment currently fills R.id.container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The result FacebookActivity hands back for the login request it was started with, made by
     * the SDK's own LoginClient.Result factory (package-private).
     */
    private static Intent facebookResult(Intent facebookLogin, String factory, Object... values) throws Exception {
        // The login request FacebookActivity was started with, read from the intent's bundle.
        Parcelable request = facebookLogin.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The factory takes the request first, then the values: createErrorResult receives
        // (request, "Permission denied", null).
        Object[] args = new Object[values.length + 1];
        args[0] = request;
        System.arraycopy(values, 0, args, 1, values.length);
        for (Method method : Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethods()) {
            // The factories are overloaded, so the name alone is not enough and the parameter
            // count must match too.
            if (method.getName().equals(factory) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) method.invoke(null, args));
            }
        }
        // Fails the test with the factory name when nothing matches.
        throw new AssertionError(factory);
    }

    private void installShareTarget(String label) throws Exception {
        ComponentName target = new ComponentName("com.example.messages", "com.example.messages.Share");
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        ActivityInfo activity = packages.addActivityIfNotPresent(target);
        // The label is set on the ActivityInfo and written back so the submenu shows it.
        activity.nonLocalizedLabel = label;
        packages.addOrUpdateActivity(activity);
        packages.addIntentFilterForActivity(target, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
    }

    /**
     * Writes both fields in one updateChildren call; a null value deletes its field. Idling lets
     * the app's listener mirror the change into preferences.
     */
    private static void updateLiveMeta(String id, String title) {
        Map<String, Object> values = new HashMap<>();
        values.put("liveVideoUrl", id);
        values.put("liveVideoTitle", title);
        FirebaseDatabase.getInstance().getReference().child("youtube_live_video_meta").updateChildren(values);
        TestSupport.idle();
    }
}
