/*
 * Shared base for this app's screens. It configures remote config and the rate-this-app dialog,
 * starts Chartboost when remote config supplies its ids, and watches Firebase auth between onStart
 * and onStop. When the signed-in user disappears, the listener ends any Facebook session. Unless
 * the user chose to sign in later, it also reopens the login screen as a fresh task. logout signs
 * out of Firebase, which can fire that listener in a running screen.
 */
package renvezo.com.pslvideos;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;

import com.chartboost.sdk.Chartboost;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.kobakei.ratethisapp.RateThisApp;
import com.renvezo.android_video_apps_common.BaseActivity;
import com.renvezo.android_video_apps_common.utils.CommonConsts;
import com.renvezo.android_video_apps_common.utils.PrefUtils;

import java.io.IOException;

import renvezo.com.pslvideos.utils.BasePrefUtils;
import renvezo.com.pslvideos.utils.FirebasePrefUtils;

public class PSLVideosBaseActivity extends BaseActivity {

    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authStateListener;

    protected void configureRemoteConfig() {
        // The settings and the instance are created once and then reused, but the defaults and
        // settings are reapplied on every call.
        if (remoteConfigSettings == null)
            remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();

        if (mRemoteConfig == null)
            mRemoteConfig = FirebaseRemoteConfig.getInstance();

        mRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        mRemoteConfig.setConfigSettings(remoteConfigSettings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // If either id from remote config is an empty string, Chartboost is not started.
        String appId = FirebaseRemoteConfig.getInstance().getString(CommonConsts.REMOTE_CONFIG_CHARBOOST_APP_ID);
        String signatureId = FirebaseRemoteConfig.getInstance().getString(CommonConsts.REMOTE_CONFIG_CHARBOOST_SIGNATURE_ID);
        if (!appId.equals("") && !signatureId.equals("")) {
            Chartboost.startWithAppId(this, appId, signatureId);
            Chartboost.onCreate(this);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // A new listener is built on every start and removed in onStop, so only one is registered
        // while the screen is visible.
        firebaseAuth = FirebaseAuth.getInstance();
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() == null) {
                    // Facebook is logged out and preferences cleared only when the SDK is
                    // initialized and still holds a token.
                    if (FacebookSdk.isInitialized() && AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                        PrefUtils.clearAllPrefs(PSLVideosBaseActivity.this);
                    }
                    if (!PrefUtils.getBoolean(PSLVideosBaseActivity.this, CommonConsts.LOGIN_LATER_KEY)) {
                        Intent intent = new Intent(PSLVideosBaseActivity.this, PSLLoginActivity.class);
                        // Clearing the task removes every screen behind the login screen, so
                        // pressing Back cannot reach them.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        };
        // The login screen never registers the listener, so a signed-out state there does not
        // relaunch it.
        if (!(this instanceof PSLLoginActivity)) {
            firebaseAuth.addAuthStateListener(authStateListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the same condition as onStart, so removal happens only where a listener was added.
        if (authStateListener != null && !(this instanceof PSLLoginActivity)) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }

    protected void configureRatThisAppDialog() {
        // Remote values below 1 fall back to defaults. For example, 0 install days becomes 7 and 0
        // launches becomes 10.
        int installDays = (int) mRemoteConfig.getLong(CommonConsts.RATE_DIALOG_CRITERIA_INSTALL_DAYS_KEY);
        installDays = installDays < 1 ? 7 : installDays;

        int launchTimes = (int) mRemoteConfig.getLong(CommonConsts.RATE_DIALOG_CRITERIA_LAUNCH_TIMES_KEY);
        launchTimes = launchTimes < 1 ? 10 : launchTimes;

        RateThisApp.Config config = new RateThisApp.Config(installDays, launchTimes);
        RateThisApp.init(config);
    }

    public static void logout(final Context context) {
        NotificationManager nMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
        String provider = FirebasePrefUtils.getProvider(context);
        // A null stored provider leaves Firebase sign-in and preferences untouched. Only the
        // notifications are cleared and the instance id reset.
        if (provider != null) {
            FirebaseAuth.getInstance().signOut();
            BasePrefUtils.clearAllPrefs(context);
            // The condition holds only for the Facebook provider, so Google and anonymous
            // sign-outs skip the Facebook logout.
            if (!provider.equals(CommonConsts.GOOGLE_PROVIDER) && provider.equals(CommonConsts.FACEBOOK_PROVIDER)) {
                if (AccessToken.getCurrentAccessToken() != null)
                    LoginManager.getInstance().logOut();
            }
        }
        // Deleting the instance id and then calling getToken for a replacement are blocking calls,
        // so they run on a separate thread. An IOException is only printed.
        new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    FirebaseInstanceId.getInstance().getToken();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
