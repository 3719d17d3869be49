/*
 * Shows the app's preference screen and reacts to it. It sets summaries and visibility from stored
 * values and the Facebook login state. When the reminder switch changes, it schedules or removes a
 * daily new-videos reminder through ReminderService. Tapped items launch the about, libraries,
 * share, logout and invite actions. The reminder switch and the time picker work together: the
 * picked time is saved through PrefUtils, and cancelling the picker turns the switch back off.
 * Google invites use request code 101, which onActivityResult checks.
 */
package renvezo.com.pslvideos.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.renvezo.android_video_apps_common.utils.CommonConsts;
import com.renvezo.android_video_apps_common.utils.PrefUtils;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import renvezo.com.pslvideos.AboutActivity;
import renvezo.com.pslvideos.LibrariesActivity;
import renvezo.com.pslvideos.PSLVideosBaseActivity;
import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.services.ReminderService;

public class AppSettingsFragment extends PreferenceFragmentCompat {

    private ListPreference thumbnailSizePreference;
    private Preference logoutPreference;
    /**
     * Kept as a field so the picker's cancel listener can turn the switch back off.
     */
    private SwitchPreferenceCompat reminderPreference;

    public AppSettingsFragment() {
        // Required empty public constructor
    }


    public static AppSettingsFragment newInstance() {
        Bundle args = new Bundle();
        AppSettingsFragment fragment = new AppSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // With readAgain false, defaults from the XML are written only if they have never been
        // applied, so saved choices aren't overwritten. This must run before the stored values are
        // read below.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.app_preferences, false);
        addPreferencesFromResource(R.xml.app_preferences);

        thumbnailSizePreference = (ListPreference) findPreference("thumbnail_size");
        // The stored value is a 1-based string index into the resolutions array: a value of "2"
        // gives index 1, the second label. A non-numeric value throws NumberFormatException.
        int prefIndex = Integer.valueOf(thumbnailSizePreference.getValue()) - 1;
        String[] prefText = getResources().getStringArray(R.array.thumbnail_resolutions_array);
        thumbnailSizePreference.setSummary(prefText[prefIndex]);
        thumbnailSizePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object sizeValue) {
                // The new value is mapped the same way before it is saved; returning true lets the
                // change be stored.
                preference.setSummary(getResources().getStringArray(R.array.thumbnail_resolutions_array)[Integer.valueOf((String) sizeValue) - 1]);
                return true;
            }
        });

        logoutPreference = findPreference("logout_from_facebook");

        // Without a current Facebook access token there is no session to log out of, so the logout
        // item is hidden.
        if (AccessToken.getCurrentAccessToken() == null) {
            logoutPreference.setVisible(false);
        }

        // The thumbnail item is hidden whatever its value, after its summary has been set.
        findPreference("thumbnail_size").setVisible(false);

        findPreference("pref_link_account").setVisible(false);

        reminderPreference = (SwitchPreferenceCompat) findPreference("new_videos_reminder");
        reminderPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final boolean newState = (boolean) newValue;

                if (newState) {

                    // The picker opens at 20:00 in 12-hour mode. Returning true below stores the
                    // switch as on before any time is picked; cancelling the picker turns it off.
                    TimePickerDialog picker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {

                            // Only the hour and minute are replaced, so the calendar keeps today's
                            // date and the current seconds and milliseconds when it is handed to
                            // ReminderService.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);

                            // hh:mm a gives a 12-hour time: hourOfDay 20 and minute 0 show as
                            // 08:00 PM in an English locale.
                            Toast.makeText(getActivity(), "App will show new videos reminder daily at "
                                    + new SimpleDateFormat("hh:mm a")
                                    .format(calendar.getTime()), Toast.LENGTH_SHORT).show();

                            ReminderService.createDailyReminder(getActivity(), calendar);

                            // The chosen time is saved in shared preferences under the common
                            // keys, separately from the reminder scheduled above.
                            PrefUtils.saveInteger(getActivity(), CommonConsts.KEY_DAILY_NOTIFICATION_HOUR_OF_DAY, hourOfDay);
                            PrefUtils.saveInteger(getActivity(), CommonConsts.KEY_DAILY_NOTIFICATION_MINUTE, minute);


                        }
                    }, 20, 0, 0, false);
                    picker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // setChecked stores the off state without calling this change
                            // listener, so deleteDailyReminder isn't reached. No reminder was
                            // created, because no time was set.
                            reminderPreference.setChecked(false);
                        }
                    });
                    // The picker takes the activity's framework FragmentManager rather than the
                    // support one.
                    picker.show(getActivity().getFragmentManager(), "");
                } else {
                    // Turning the switch off removes the scheduled reminder at once; the saved
                    // hour and minute are left in place.
                    ReminderService.deleteDailyReminder(getActivity());
                }
                return true;
            }
        });

        // This sets the final visibility of the link-account item: it is shown only when no access
        // token exists.
        if (AccessToken.getCurrentAccessToken() != null) {
            findPreference("pref_link_account").setVisible(false);
        } else {
            findPreference("pref_link_account").setVisible(true);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {

        // A switch on a String throws NullPointerException for a null key, so every preference on
        // this screen must have a key.
        switch (preference.getKey()) {
            case "about_developer": {
                AboutActivity.start(getActivity());
                break;
            }

            case "libraries_used": {
                startActivity(new Intent(getActivity(), LibrariesActivity.class));
                break;
            }

            case "invite_friends": {

                // Without a chooser, the system picks the target app or asks the user. If no app
                // handles text/plain sends, startActivity throws ActivityNotFoundException.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invitation_title));
                sharingIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        getString(R.string.invitation_message_with_link)
                );
                sharingIntent.setType("text/plain");

                startActivity(sharingIntent);
                break;
            }


            case "logout_from_facebook": {
                PSLVideosBaseActivity.logout(getActivity());
                break;
            }

            case "google_invite":{
                startGoogleInvite();
                break;
            }

            default: {
                break;
            }
        }

        // The handled cases still fall through to the base class, whose result is returned.
        return super.onPreferenceTreeClick(preference);


    }

    private void startGoogleInvite() {
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setCallToActionText("Install Now")
                .build();
        // Request code 101 is how onActivityResult recognises this result.
        startActivityForResult(intent, 101);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful invite flow yields invitation ids; other results are ignored.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String id : ids) {
                }
            }

        }
    }

}
