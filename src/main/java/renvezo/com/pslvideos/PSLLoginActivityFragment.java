/*
 * Runs the sign-in screen, where the user can skip sign-in, sign in with Facebook, or sign in
 * anonymously through signInAnonymously. A Facebook login result arrives through onActivityResult
 * and is passed to callbackManager, which calls the callback registered on the button. On success,
 * a progress dialog is shown and the Facebook access token is exchanged for a Firebase credential.
 * Both Firebase sign-in paths end in saveUserInformation, which stores the user locally and in the
 * database, dismisses the shared progressDialog and opens MainActivity. Each path must therefore
 * set the dialog before it reaches saveUserInformation.
 */
package renvezo.com.pslvideos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.FirebaseDatabase;
import com.renvezo.android_video_apps_common.utils.CommonConsts;
import com.renvezo.android_video_apps_common.utils.DialogUtils;
import com.renvezo.android_video_apps_common.utils.PrefUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import renvezo.com.pslvideos.models.PslUser;
import renvezo.com.pslvideos.utils.AnalyticsUtils;
import renvezo.com.pslvideos.utils.ErrorUtils;
import renvezo.com.pslvideos.utils.FirebasePrefUtils;

public class PSLLoginActivityFragment extends Fragment {
    /**
     * Receives login results forwarded from onActivityResult. It is created in onCreateView before
     * the button's callback is registered against it.
     */
    private CallbackManager callbackManager;
    private FirebaseAuth firebaseAuth;
    /**
     * Set by whichever sign-in path starts, and dismissed either by that path's failure branch or
     * by saveUserInformation.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_v = inflater.inflate(R.layout.content_psllogin, container, false);
        root_v.findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flag lets the auth listener in PSLVideosBaseActivity skip sending a
                // signed-out user back to the login screen.
                PrefUtils.saveBoolean(getActivity(), CommonConsts.LOGIN_LATER_KEY, true);
                MainActivity.start(getActivity());
                // Finishing removes the login screen, so pressing Back from MainActivity does not
                // return here.
                getActivity().finish();
            }
        });

        callbackManager = CallbackManager.Factory.create();

        FacebookSdk.sdkInitialize(getActivity());
        LoginButton loginButton = (LoginButton) root_v.findViewById(R.id.facebook_login_button_in_dialog);
        // Binding the button to this fragment sends the Facebook login activity's result to this
        // fragment's onActivityResult, which passes it to callbackManager.
        loginButton.setFragment(this);
        loginButton.setReadPermissions(Arrays.asList("public_profile,email"));
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(),
                        "Facebook Login Cancelled!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                ErrorUtils.reportError(new RuntimeException("Error while doing Login with FB in FBVideoPlayerActivity. Error: " + exception.getMessage()));
                DialogUtils.showOkDialog(getActivity(), "Error", "Sorry a problem occurred while logging in.\n\n" + exception.getLocalizedMessage());
            }

            public void handleLoginResult(LoginResult loginResult) {
                if (loginResult == null) {
                    Toast.makeText(getActivity(),
                            "Error while doing Login!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The analytics event records whether a token came back, but sign-in goes on in
                // both cases.
                if (loginResult.getAccessToken() != null) {
                    Answers.getInstance().logLogin(new LoginEvent()
                            .putMethod("FB")
                            .putSuccess(true));
                } else {
                    Answers.getInstance().logLogin(new LoginEvent()
                            .putMethod("FB")
                            .putSuccess(false));
                }
                // The dialog stays up until signInWithFacebook fails or saveUserInformation
                // completes.
                progressDialog = ProgressDialog.show(getActivity(), "Authenticating", "Please wait for a moment!");
                // The SDK's current token, not the one held in loginResult, is the one exchanged
                // for the Firebase credential.
                signInWithFacebook(AccessToken.getCurrentAccessToken());
            }
        });
        return root_v;
    }

    private void signInWithFacebook(AccessToken accessToken) {
        // The Facebook token string is wrapped as a Firebase credential, and Firebase signs in the
        // user linked to it.
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            // The dialog is dismissed only if one was set.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // saveUserInformation takes over dismissing the dialog and leaving
                            // this screen.
                            saveUserInformation();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // callbackManager is null until onCreateView runs. Without this forwarding, the Facebook
        // callback registered there never fires.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void signInAnonymously() {
        // The dialog is indeterminate. The failure branch below or saveUserInformation dismisses
        // it.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.setting_up_anonymous_account), true);
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.signInAnonymously()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d("", "signInAnonymously:onComplete:" + task.isSuccessful());

                        if (task.isSuccessful()) {
                            // Analytics errors are swallowed, so they cannot stop the user from
                            // being saved.
                            try {
                                Answers.getInstance().logLogin(new LoginEvent()
                                        .putMethod("Anonymous")
                                        .putSuccess(true));
                            } catch (Exception e) {

                            }
                            saveUserInformation();
                        }
                        if (!task.isSuccessful()) {
                            progressDialog.dismiss();
                            Log.d("", "signInAnonymously", task.getException());
                            Toast.makeText(getActivity(), "Authentication failed, Please Try Again",
                                    Toast.LENGTH_SHORT).show();
                            // The failure is both shown to the user and reported as an event that
                            // carries the task's exception text.
                            AnalyticsUtils.reportEvent("LOGIN_FAILED", "anonymous", "Login Failed: " + task.getException());
                        }
                    }
                });
    }

    /**
     * Builds a PslUser from the current Firebase user, stores it locally and merges it into
     * users/<uid>. Every path on a screen still attached dismisses progressDialog, so a dialog must
     * already be showing when this is called.
     */
    public void saveUserInformation() {
        // Reads the user just signed in by either path. If there is none, the screen still moves
        // on to MainActivity.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        PslUser pslUser = new PslUser();
        if (firebaseUser != null) {
            pslUser.setEmail(firebaseUser.getEmail());
            pslUser.setName(firebaseUser.getDisplayName());
            pslUser.setUid(firebaseUser.getUid());

            // For non-anonymous users, the photo and provider id come from the provider data entry
            // at index 1, so that list must hold at least two entries.
            if (!firebaseUser.isAnonymous()) {
                pslUser.setProfileImageLink(firebaseUser.getProviderData().get(1).getPhotoUrl().toString());
                pslUser.setProvider(firebaseUser.getProviderData().get(1).getProviderId());
            } else {
                pslUser.setProvider(CommonConsts.ANONYMOUS_PROVIDER);
            }
            // The user is stored in preferences before the database write, so the local copy
            // exists even if the write fails.
            FirebasePrefUtils.storeUserInfoInPrefs(getActivity(), pslUser);
            ObjectMapper oMapper = new ObjectMapper();

            // Jackson turns the PslUser into a map with one entry per serialized property, and
            // updateChildren writes each entry as a separate child.
            HashMap<String, Object> postValues = (HashMap<String, Object>) oMapper.convertValue(pslUser, Map.class);
            // updateChildren sets only the listed keys under users/<uid> and leaves any other
            // children of that node as they are.
            FirebaseDatabase.getInstance().getReference().child(CommonConsts.FIREBASE_LOCATION_USERS).child(firebaseUser.getUid()).updateChildren(postValues).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // A screen destroyed meanwhile, e.g. by a rotation, took its dialog with it and
                    // has nothing left to finish.
                    if (!isAdded()) {
                        return;
                    }
                    progressDialog.dismiss();
                    // Success and failure both open MainActivity. After a failed write, the user
                    // exists only in preferences.
                    if (task.isSuccessful()) {
                        MainActivity.start(getActivity());
                        getActivity().finish();
                    } else {
                        MainActivity.start(getActivity());
                        getActivity().finish();
                    }
                }
            });
        } else {
            // With no signed-in user nothing is saved, and progressDialog must already be set to
            // be dismissed here.
            progressDialog.dismiss();
            MainActivity.start(getActivity());
            getActivity().finish();
        }
    }
}
