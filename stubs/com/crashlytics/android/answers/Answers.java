/* Stand-in for Crashlytics Answers (not served here): events are not sent anywhere, they are
   written to the log with tag "Answers" and their attributes, e.g.
   "logShare: ShareEvent{method=MainActivity}". */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        log("logCustom", event);
    }

    public void logShare(ShareEvent event) {
        log("logShare", event);
    }

    public void logLogin(LoginEvent event) {
        log("logLogin", event);
    }

    public void logSearch(SearchEvent event) {
        log("logSearch", event);
    }

    public void logContentView(ContentViewEvent event) {
        log("logContentView", event);
    }

    private void log(String kind, AnswersEvent<?> event) {
        Log.i(TAG, kind + ": " + event);
    }
}
