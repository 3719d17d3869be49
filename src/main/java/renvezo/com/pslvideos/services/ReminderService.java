/*
 * Shows a daily reminder notification that opens MainActivity, unless a preference flag is set.
 * createDailyReminder schedules a repeating daily alarm that starts this service, and
 * deleteDailyReminder cancels it. Both build their PendingIntent from the same intent and request
 * code 1001001.
 */
package renvezo.com.pslvideos.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renvezo.android_video_apps_common.utils.CommonConsts;
import com.renvezo.android_video_apps_common.utils.NotificationUtils;
import com.renvezo.android_video_apps_common.utils.PrefUtils;

import java.util.Calendar;

import renvezo.com.pslvideos.MainActivity;
import renvezo.com.pslvideos.R;

public class ReminderService extends IntentService {
    public ReminderService() {
        super("ReminderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // MainActivity sets the flag when the app was opened near the reminder time.
        if (!PrefUtils.getBoolean(this, CommonConsts.KEY_IS_APP_OPENED_RECENTLY)) {
            // The notification id is 1001001 on every run, so each reminder replaces the previous
            // one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1001001, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationUtils.showNotification(this, getString(R.string.app_name), getString(R.string.new_videos_reminder_message), R.mipmap.ic_launcher, R.mipmap.ic_launcher, true, pendingIntent, 1001001);
        }
    }

    /**
     * Returns the intent without starting anything. The fixed action and component let the
     * PendingIntents in create and delete match, so cancel finds the alarm.
     */
    public static Intent startActionShowNewVideosNotification(Context context) {
        Intent intent = new Intent(context, ReminderService.class);
        intent.setAction("com.example.viralvines.services.action.NEW_VIDEOS");
        intent.setExtrasClassLoader(context.getClassLoader());
        return intent;
    }

    public static void deleteDailyReminder(Context ctx) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
        PendingIntent pIntent = PendingIntent.getService(ctx, 1001001, startActionShowNewVideosNotification(ctx), PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pIntent);
    }

    public static void createDailyReminder(Context context, Calendar calendar) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        PendingIntent pIntent = PendingIntent.getService(context, 1001001, startActionShowNewVideosNotification(context), PendingIntent.FLAG_CANCEL_CURRENT);
        // Cancelling first leaves only one daily alarm, even when this is called repeatedly.
        alarmManager.cancel(pIntent);
        long startTime = calendar.getTimeInMillis();
        // From KitKat onward the system may shift the daily alarm to batch it, while older
        // versions repeat at the exact time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, pIntent);
        else
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, pIntent);
    }

}
