/*
 * Tests, under Robolectric, how the app handles push messages, the daily new-videos reminder and
 * the settings screen, using shadows of the notification, alarm and activity managers to inspect
 * what each call leaves behind. Push tests either call onMessageReceived directly on a created
 * service or go through push and runFetchUntilStopped, which start the service and the fetch it
 * triggers. Several tests use TestSupport.startBackend to point the app at a test server, and
 * TestSupport.idle or waitUntil so queued and background work finishes before assertions run.
 * tearDown destroys any messaging service and clears both Facebook and Firebase sign-in, so no
 * test starts with another test's login state.
 */
package renvezo.com.pslvideos;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.zzaq;
import com.google.firebase.messaging.RemoteMessage;
import com.renvezo.android_video_apps_common.utils.NotificationUtils;
import com.renvezo.android_video_apps_common.utils.PrefUtils;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import io.realm.Realm;
import renvezo.com.pslvideos.fragments.AppSettingsFragment;
import renvezo.com.pslvideos.models.VineSharingUrls;
import renvezo.com.pslvideos.models.VineThumb;
import renvezo.com.pslvideos.models.VineVideoModel;
import renvezo.com.pslvideos.services.MyFirebaseMessagingService;
import renvezo.com.pslvideos.services.ReminderService;
import renvezo.com.pslvideos.utils.Consts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages, the daily reminder and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingReminderSettingsTest {

    /** Consts.BASE_URL as the process started, before any test points it at the backend. */
    private static final String STARTING_BASE_URL = Consts.BASE_URL;

    /**
     * Shared application context, used for preferences, system services and the shadow's record of
     * started services and activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by messagingService, so tearDown has something to destroy only in tests that
     * created the service that way.
     */
    private ServiceController<MyFirebaseMessagingService> messaging;

    /**
     * Runs after every test, including failed ones, so sign-in state and pending work do not leak
     * into the next test.
     */
    @After
    public void tearDown() {
        // The system stops the messaging service after each message, which unregisters its receiver
        if (messaging != null) {
            messaging.destroy();
        }
        // Clearing the token matters because the settings tests decide which Facebook entries are
        // visible from whether a current token exists.
        AccessToken.setCurrentAccessToken(null);
        FirebaseAuth.getInstance().signOut();
        // Drains work queued by the sign-out and the destroy before the next test begins.
        TestSupport.idle();
    }

    // ---- push messages ----

    @Test
    public void videoMessageForStoredVideoShowsPictureNotificationThatOpensIt() throws Exception {
        // The backend must be running first, because the thumbnail URL is built from the base
        // address it returns.
        String base = TestSupport.startBackend();
        final VineVideoModel video = new VineVideoModel("fb-stored-1", "Last-ball six", "", "125",
                "PSL Official", new VineThumb("", "", base + "thumbs/v01.jpg"), new Date(), "FB",
                new VineSharingUrls(), false, false, false, null);
        // Storing the video before the message arrives takes the branch that notifies straight
        // away, without the fetch used in the next test.
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(video);
            }
        });

        // Passing null as the title builds a data-only message, so the notification's title comes
        // from the "Title" data key.
        messagingService().onMessageReceived(message(null, null,
                "t_url", base + "thumbs/v01.jpg", "v_id", "fb-stored-1", "Title", "Six!", "Body", "Watch it"));
        // The picture is loaded from the backend, so the notification may appear only after
        // background work, hence waiting rather than asserting at once.
        TestSupport.waitUntil(() -> notifications().size() == 1);

        Notification n = notifications().get(0);
        assertEquals("Six!", text(n, Notification.EXTRA_TITLE));
        // A picture extra shows that the big-picture style was built from the downloaded
        // thumbnail.
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertOpensFbVideo(n, "fb-stored-1");

        // No list screen has run: the player's heart toggles the stored favourite itself
        FBVideoPlayerActivity player = Robolectric.buildActivity(FBVideoPlayerActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        // The player is built from the exact intent saved in the notification, so clicking the
        // heart acts on the video that intent carries.
        player.findViewById(R.id.favorite_iv).performClick();
        assertTrue(TestSupport.video("fb-stored-1").isFavourite());
    }

    /**
     * Unlike the first test, this one goes through push, so the service runs as a real delivered
     * message and stops itself afterwards.
     */
    @Test
    public void videoMessageForUnstoredVideoFetchesLatestThenNotifiesOnce() throws Exception {
        // A process started by a push has run no screen: it asks the app's default server
        assertEquals("http://localhost:8080/", STARTING_BASE_URL);
        // The backend is started only after the base-URL check, since starting it changes
        // Consts.BASE_URL.
        String base = TestSupport.startBackend();
        Intent fetch = runFetchUntilStopped(push("t_url", base + "thumbs/v04.jpg",
                "v_id", "101000000000004", "Title", "Top 10 sixes"));
        // The fetch service receives a total of 20 in its intent, as checked here.
        assertEquals(20, fetch.getIntExtra("total", 0));
        TestSupport.waitUntil(() -> notifications().size() == 1);
        Notification n = notifications().get(0);
        assertEquals("Top 10 sixes", text(n, Notification.EXTRA_TITLE));
        assertOpensFbVideo(n, "101000000000004");

        // Still not stored after the fetch: nothing is shown and no further fetch starts
        notificationManager().cancelAll();
        // Id 100999 is still absent from storage after the fetch, so no notification appears and
        // runNextStartedService then finds no second fetch.
        runFetchUntilStopped(push("t_url", base + "thumbs/v04.jpg", "v_id", "100999", "Title", "Old"));
        TestSupport.idle();
        assertTrue(notifications().isEmpty());
        assertNull(TestSupport.runNextStartedService());
    }

    @Test
    public void messageTypesGiveArticleAppPromotionAndBasicNotifications() throws Exception {
        // One created service receives every message below, and deliver clears notifications
        // between them so each check sees only its own.
        MyFirebaseMessagingService service = messagingService();

        // A notification payload's title and body win over the data's
        Notification article = single(deliver(service, message("Big news", "Read it now",
                "t", "nArticle", "url", "https://example.org/a1", "Title", "Data title", "Body", "Data body")));
        assertEquals("Big news", text(article, Notification.EXTRA_TITLE));
        assertEquals("Read it now", text(article, Notification.EXTRA_TEXT));
        assertEquals("Read more", article.actions[0].title.toString());
        Intent web = shadowOf(article.contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/a1", web.getStringExtra("url"));
        // A second article with a different url must carry that url, so each article's intent has
        // to hold its own url.
        Notification second = single(deliver(service, message(null, null, "t", "nArticle", "url", "https://example.org/a2")));
        assertEquals("https://example.org/a2", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("url"));

        Notification promo = single(deliver(service, message(null, null,
                "t", "appR", "PN", "com.example.game", "Title", "Try our game")));
        assertEquals("Download", promo.actions[0].title.toString());
        Intent store = shadowOf(promo.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.game", store.getDataString());

        // An empty PN gives an empty list: no promotion notification is shown without a package
        // name.
        assertTrue(deliver(service, message(null, null, "t", "appR", "PN", "")).isEmpty());

        Notification basic = single(deliver(service, message(null, null,
                "t", "rApp", "Title", "Rate us", "Body", "Enjoying the app?")));
        assertEquals("Rate us", text(basic, Notification.EXTRA_TITLE));
        Intent main = shadowOf(basic.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The whole data map travels to MainActivity as a serializable HashMap, so the activity
        // can read the message type from it.
        HashMap<?, ?> data = (HashMap<?, ?>) main.getSerializableExtra("key_notification_data");
        assertEquals("rApp", data.get("t"));
    }

    // ---- daily reminder ----

    @Test
    public void dailyReminderFiresNewVideosNotificationAndIsCancelled() throws Exception {
        // Only the hour and minute are set; seconds and milliseconds stay as they are, so the
        // check compares the exact millisecond value passed in.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 20);
        at.set(Calendar.MINUTE, 0);
        ReminderService.createDailyReminder(app, at);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        // The alarm repeats every day at the chosen time.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The shadow records its heuristic window, which shows the alarm was set without an
        // explicit window length.
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarm.getWindowLengthMs());

        alarms().fireAlarm(alarm);
        // The alarm's pending intent starts ReminderService, which must be run by hand before its
        // notification exists.
        TestSupport.runNextStartedService();
        Notification n = single(notifications());
        assertEquals("PSL Videos", text(n, Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.new_videos_reminder_message), text(n, Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Deleting must cancel the same pending intent that was scheduled, or the alarm would stay
        // in the shadow's list.
        ReminderService.deleteDailyReminder(app);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void onlyAVisitInTheHoursBeforeTheReminderSuppressesIt() throws Exception {
        // Opening MainActivity in the helper needs the backend, and login_later_key lets it open
        // without forcing a login screen.
        TestSupport.startBackend();
        PrefUtils.saveBoolean(app, "login_later_key", true);
        Calendar now = Calendar.getInstance();
        // Minutes past 59 or below 0 roll the reminder time over to the next or previous hour
        assertFalse(reminderShownAfterVisit(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE) + 2));
        assertTrue(reminderShownAfterVisit(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE) - 1));
    }

    /** Opens the app with the reminder set at this time, then fires the reminder. */
    private boolean reminderShownAfterVisit(int hour, int minute) throws Exception {
        // Both preferences are written before the activity starts, so the visit is recorded
        // against this reminder time.
        PrefUtils.saveInteger(app, "daily_notification_hour_of_day", hour);
        PrefUtils.saveInteger(app, "daily_notification_minute", minute);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Clearing notifications and started services keeps the result free of anything the
        // activity itself showed or started.
        notificationManager().cancelAll();
        shadowOf(app).clearStartedServices();
        // The service is started directly instead of through an alarm, so only the visit check
        // decides whether a notification appears.
        app.startService(ReminderService.startActionShowNewVideosNotification(app));
        TestSupport.runNextStartedService();
        return !notifications().isEmpty();
    }

    // ---- settings ----

    @Test
    public void settingsShowThumbnailSizeAndFacebookEntriesByLoginState() throws Exception {
        // A fresh install with only an anonymous user and no Facebook token is expected to show
        // High as the thumbnail summary.
        AppSettingsFragment settings = openSettings();
        ListPreference thumbnails = (ListPreference) settings.findPreference("thumbnail_size");
        assertEquals("High", thumbnails.getSummary().toString());
        // callChangeListener returns true when the listener accepts the value; the listener also
        // updates the summary, so "1" maps to Low.
        assertTrue(thumbnails.callChangeListener("1"));
        assertEquals("Low", thumbnails.getSummary().toString());
        assertFalse(settings.findPreference("logout_from_facebook").isVisible());
        assertTrue(settings.findPreference("pref_link_account").isVisible());

        AccessToken.setCurrentAccessToken(facebookToken());
        // Settings are reopened because entry visibility is checked when the screen opens, not
        // when the token changes.
        settings = openSettings();
        assertTrue(settings.findPreference("logout_from_facebook").isVisible());
        assertFalse(settings.findPreference("pref_link_account").isVisible());
    }

    @Test
    public void reminderSwitchPicksTimeAndSetsOrDeletesReminder() throws Exception {
        AppSettingsFragment settings = openSettings();
        // A reminder is scheduled first so the first click, which turns the switch off, has an
        // alarm to delete.
        ReminderService.createDailyReminder(app, Calendar.getInstance());
        SwitchPreferenceCompat reminder = (SwitchPreferenceCompat) settings.findPreference("new_videos_reminder");

        reminder.performClick();
        assertFalse(reminder.isChecked());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Turning the switch on opens a time picker instead of scheduling immediately; idle lets
        // the dialog fragment attach.
        reminder.performClick();
        TestSupport.idle();
        assertTrue(reminder.isChecked());
        // The picker is added with an empty tag, so it is found by that tag.
        TimePickerDialog picker = (TimePickerDialog) settings.getActivity().getFragmentManager().findFragmentByTag("");
        View dialog = picker.getDialog().getWindow().getDecorView();
        // The picker shows 12-hour time: "8" with "00" is the default 8:00 PM, which becomes hour
        // 20 in the alarm and the preferences.
        assertEquals("8", TestSupport.text(dialog, com.wdullaer.materialdatetimepicker.R.id.hours));
        assertEquals("00", TestSupport.text(dialog, com.wdullaer.materialdatetimepicker.R.id.minutes));
        dialog.findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        TestSupport.idle();

        assertEquals("App will show new videos reminder daily at 08:00 PM", ShadowToast.getTextOfLatestToast());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(20, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, trigger.get(Calendar.MINUTE));
        assertEquals(20, PrefUtils.getInteger(app, "daily_notification_hour_of_day"));
        // Reading with -1 as the default tells a stored minute of 0 apart from a missing
        // preference.
        assertEquals(0, PrefUtils.getInteger(app, "daily_notification_minute", -1));

        // Turned on again but the picker is cancelled: no time, so the switch goes back off
        reminder.performClick();
        // The first click turns the switch off and the second turns it on again, opening a new
        // picker.
        reminder.performClick();
        TestSupport.idle();
        picker = (TimePickerDialog) settings.getActivity().getFragmentManager().findFragmentByTag("");
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.cancel).performClick();
        TestSupport.idle();
        // Cancelling the picker leaves no time chosen, so the switch is set back to off and no
        // alarm is scheduled.
        assertFalse(reminder.isChecked());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void settingsEntriesOpenAboutLibrariesAndInvites() throws Exception {
        AppSettingsFragment settings = openSettings();
        // The shadow records every activity the settings screen starts, read in order by
        // getNextStartedActivity.
        ShadowActivity screen = shadowOf(settings.getActivity());

        settings.findPreference("about_developer").performClick();
        // The About screen is built from the intent the entry started, then its texts are joined
        // one per line.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, screen.getNextStartedActivity()).setup().get();
        String page = String.join("\n", TestSupport.texts(about.findViewById(R.id.fragment)));
        // (?s) lets the dot match newlines, so the three phrases must appear in this order
        // anywhere on the page; the page is the failure message.
        assertTrue(page, page.matches("(?s).*Version 1\\.0.*Privacy Policy.*Connect with us.*"));

        settings.findPreference("libraries_used").performClick();
        LibrariesActivity libraries = Robolectric.buildActivity(LibrariesActivity.class, screen.getNextStartedActivity()).setup().get();
        assertEquals("Libraries Used", libraries.getSupportActionBar().getTitle());

        settings.findPreference("pref_link_account").performClick();
        assertEquals(LinkAnonymousActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        settings.findPreference("invite_friends").performClick();
        Intent share = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.invitation_message_with_link), share.getStringExtra(Intent.EXTRA_TEXT));

        settings.findPreference("google_invite").performClick();
        ShadowActivity.IntentForResult invite = screen.getNextStartedActivityForResult();
        // A request started from a fragment may have the hosting activity's bits above the low 16,
        // which hold the code the fragment asked for, 101 here.
        assertEquals(101, invite.requestCode & 0xffff);
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.intent.getAction());
    }

    @Test
    public void logoutCancelsNotificationsSignsOutAndClearsPreferences() throws Exception {
        // With a current token, the logout entry is visible when settings open.
        AccessToken.setCurrentAccessToken(facebookToken());
        AppSettingsFragment settings = openSettings();
        PrefUtils.putString(app, "user_provider", "facebook.com");
        // A notification is shown so the test can confirm that logout cancels existing
        // notifications.
        NotificationUtils.showNotification(app, "t", "b", R.mipmap.ic_launcher, R.mipmap.ic_launcher, true, null, 1);

        settings.findPreference("logout_from_facebook").performClick();
        TestSupport.idle();

        // Logout must cancel notifications, sign out of Firebase and Facebook, remove
        // user_provider and send the user to the login screen.
        assertTrue(notifications().isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(PrefUtils.getString(app, "user_provider", null));
        assertEquals(PSLLoginActivity.class.getName(),
                shadowOf(settings.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    private static RemoteMessage message(String title, String body, String... data) {
        Bundle bundle = new Bundle();
        // Steps two at a time, so each key is followed by its value.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        // A non-null title adds the notification payload keys, which makes the message carry a
        // notification with this title and body as well as the data.
        if (title != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        return new RemoteMessage(bundle);
    }

    /**
     * Delivers a data message as firebase-messaging 20.0.1 does: the library queues it and starts
     * the service, whose onStartCommand runs onMessageReceived on the library's own thread and
     * stops the service when it returns.
     */
    private ServiceController<MyFirebaseMessagingService> push(String... data) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // Clearing first means getNextStartedService returns the service the library started for
        // this message.
        shadowOf(app).clearStartedServices();
        zzaq.zza().zza(app, message);
        // startCommand passes flags 0 and start id 1, running the same path the system would on
        // delivery.
        return Robolectric.buildService(MyFirebaseMessagingService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /**
     * Runs the fetch that the message started, then, as the system does, destroys the service
     * once it has stopped itself. Returns the fetch's intent.
     */
    private Intent runFetchUntilStopped(ServiceController<MyFirebaseMessagingService> service) throws Exception {
        // A one-element array holds the result, because a lambda can only assign through an
        // effectively final reference.
        Intent[] fetch = new Intent[1];
        // The assignment inside the condition keeps the first non-null intent, so polling stops
        // once a fetch has run.
        TestSupport.waitUntil(() -> (fetch[0] = TestSupport.runNextStartedService()) != null);
        // Destroying only after the service has stopped itself lets the message handling finish
        // first.
        TestSupport.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        return fetch[0];
    }

    private MyFirebaseMessagingService messagingService() {
        // The service is created but not started, so tests call onMessageReceived on it directly
        // and tearDown destroys it.
        messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create();
        return messaging.get();
    }

    /** Clears the shown notifications, delivers the message and returns what it shows. */
    private List<Notification> deliver(MyFirebaseMessagingService service, RemoteMessage message) {
        // Cancelling first makes the returned list hold only what this message shows.
        notificationManager().cancelAll();
        service.onMessageReceived(message);
        // Draining queued work lets notifications built after the call appear before the list is
        // read.
        TestSupport.idle();
        return notifications();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    /**
     * Fails the test unless exactly one notification is given, then returns it.
     */
    private static Notification single(List<Notification> notifications) {
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }

    /**
     * String.valueOf turns a missing extra into the text "null", so a missing title fails a
     * comparison instead of throwing.
     */
    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    private static void assertOpensFbVideo(Notification n, String videoId) {
        // The saved intent is the one inside the pending intent, so it shows what tapping the
        // notification opens.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FBVideoPlayerActivity.class.getName(), opens.getComponent().getClassName());
        // The video travels as a parcelable under V_D_K, and its id must match the message's v_id.
        assertEquals(videoId, ((VineVideoModel) opens.getParcelableExtra("V_D_K")).getVideoId());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static AccessToken facebookToken() {
        // The expiry is one hour (3600000 ms) ahead, so the token counts as current for the whole
        // test.
        return new AccessToken("token", "0000000000000000", "user-1", Collections.<String>emptyList(),
                Collections.<String>emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), new Date());
    }

    /** Opens settings as the app does, for a signed-in user. */
    private AppSettingsFragment openSettings() {
        // An anonymous sign-in gives the settings screen a signed-in user without a Facebook
        // token.
        FirebaseAuth.getInstance().signInAnonymously();
        // Starting through AppSettingsActivity.start records the app's own intent, which is then
        // used to build the activity, so any extras it adds are kept.
        AppSettingsActivity.start(app);
        AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Idling lets the settings fragment attach and build its preferences before they are
        // looked up.
        TestSupport.idle();
        return (AppSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }
}
