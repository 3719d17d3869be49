/*
 * Static helpers that build an AlertDialog on the given context and show it at once. The OK-only
 * and no-internet variants both go through showOkDialog.
 */
package com.renvezo.android_video_apps_common.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Shows the app's simple alert dialogs.
 */
public class DialogUtils {

    /**
     * Either listener may be null, and that button then only dismisses the dialog. The context
     * must be able to show a window, such as an Activity.
     */
    public static void showOkCancelDialog(Context context, String title, String message,
                                          DialogInterface.OnClickListener okListener,
                                          DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }

    /**
     * The OK button has no listener, so tapping it only closes the dialog.
     */
    public static void showOkDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The title is fixed and the caller supplies only the body text.
     */
    public static void showInternetNotAvailableDialog(Context context, String message) {
        showOkDialog(context, "No Internet Connection", message);
    }
}
