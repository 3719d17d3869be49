/*
 * Wraps Crashlytics Answers: each call builds a CustomEvent named by event and logs it at once,
 * with detail under "Detail" and, in the three-argument form, action under "Action".
 */
package renvezo.com.pslvideos.utils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * Reports custom analytics events.
 */
public class AnalyticsUtils {

    public static void reportEvent(String event, String detail) {
        Answers.getInstance().logCustom(new CustomEvent(event).putCustomAttribute("Detail", detail));
    }

    public static void reportEvent(String event, String action, String detail) {
        Answers.getInstance().logCustom(new CustomEvent(event)
                .putCustomAttribute("Action", action)
                .putCustomAttribute("Detail", detail));
    }
}
