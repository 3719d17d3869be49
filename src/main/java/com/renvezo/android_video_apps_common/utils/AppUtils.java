/*
 * Static helpers for the app's screens. Date helpers subtract epoch milliseconds and truncate,
 * except for the months helper, which counts calendar month boundaries. The layout-manager helpers
 * choose grid column counts from tablet resource flags and orientation. Other helpers open a store
 * page, format durations, hide the keyboard and check connectivity, and an inner item decoration
 * spaces list items without doubling the gaps between them.
 */
package com.renvezo.android_video_apps_common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renvezo.android_video_apps_common.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AppUtils {

    /**
     * Integer division truncates toward zero: 36 hours gives 1, and a dateTo earlier than dateFrom
     * gives a negative count. The divisor, 86,400,000, fits in an int.
     */
    public static int daysBetween(Date dateFrom, Date dateTo) {
        return (int)( (dateTo.getTime() - dateFrom.getTime()) / (1000 * 60 * 60 * 24));
    }

    public static int minutesBetween(Date dateFrom, Date dateTo) {
        return (int)( (dateTo.getTime() - dateFrom.getTime()) / (1000 * 60 ));
    }

    public static int hoursBetween(Date dateFrom, Date dateTo) {
        return (int)( (dateTo.getTime() - dateFrom.getTime()) / (1000 * 60 * 60));
    }

    public static int weeksBetween(Date dateFrom, Date dateTo) {
        // Whole days divided by 7, truncated again: 13 days gives 1 week, and 6 days gives 0.
        return (int)( (dateTo.getTime() - dateFrom.getTime()) / (1000 * 60 * 60 * 24)) / 7;
    }

    /**
     * Counts month boundaries and ignores the day of the month, so the last day of one month to
     * the first day of the next gives 1. Calendar.MONTH is zero-based: a November start (10) with
     * a February end (1) one year later gives 1*12 + 1 - 10 = 3.
     */
    public static int getMonthsBetweenDates(Date dateFrom, Date dateTo){
        Calendar startCalendar = new GregorianCalendar();
        startCalendar.setTime(dateFrom);
        Calendar endCalendar = new GregorianCalendar();
        endCalendar.setTime(dateTo);

        int diffYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
        return diffYear * 12 + endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
    }


    @NonNull
    public static GridLayoutManager getLayoutManagerBaseOnScreenSizeAndOrientation(Context context) {
        GridLayoutManager layoutManager;
        // Tablets in landscape get 2 columns and every other case gets 1; phones always get 1,
        // whatever the orientation.
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            if (context.getResources().getBoolean(R.bool.is_820_tablet)) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutManager = new GridLayoutManager(context, 2);
                } else {
                    // On the is_820_tablet branch, any orientation other than landscape, including
                    // undefined, falls here.
                    layoutManager = new GridLayoutManager(context, 1);
                }
            } else {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutManager = new GridLayoutManager(context, 2);
                } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    layoutManager = new GridLayoutManager(context, 1);
                } else {
                    layoutManager = new GridLayoutManager(context, 1);
                }
            }
        } else {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutManager = new GridLayoutManager(context, 1);
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutManager = new GridLayoutManager(context, 1);
            } else {
                layoutManager = new GridLayoutManager(context, 1);
            }
        }
        return layoutManager;
    }

    @NonNull
    public static GridLayoutManager getLayoutManagerBaseOnScreenSizeAndOrientation(Context context, int spanCount) {
        GridLayoutManager layoutManager;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            if (context.getResources().getBoolean(R.bool.is_820_tablet)) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutManager = new GridLayoutManager(context, spanCount + 1);
                } else {
                    layoutManager = new GridLayoutManager(context, spanCount);
                }
            } else {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutManager = new GridLayoutManager(context, spanCount + 1);
                } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    layoutManager = new GridLayoutManager(context, spanCount);
                } else {
                    layoutManager = new GridLayoutManager(context, spanCount);
                }
            }
        } else {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutManager = new GridLayoutManager(context, spanCount);
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutManager = new GridLayoutManager(context, spanCount);
            } else {
                layoutManager = new GridLayoutManager(context, spanCount);
            }
        }
        return layoutManager;
    }

    public static void openAppInGooglePlay(Context context, String packageName) {
        try {
            // Tries the market: scheme first; if no installed app handles it, the https store page
            // is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            // An ActivityNotFoundException from this second start is not caught and reaches the
            // caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds and truncates each: 3725.9 gives 01:02:05.
     * When hours are zero the leading "00:" is dropped, so 125 gives 02:05. A null argument throws
     * on unboxing.
     */
    public static String convertFacebookVideoLength(Double seconds) {
        Double hours = seconds / 3600;
        Double minutes = (seconds % 3600) / 60;
        Double secondsCalculate = seconds % 60;

        String completeTime = String.format("%02d:%02d:%02d", hours.intValue(), minutes.intValue(), secondsCalculate.intValue());
        if (completeTime.startsWith("00:")) {
            completeTime = completeTime.substring(3, completeTime.length());
        }
        return completeTime;
    }

    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to close.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static boolean isOnline(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline here.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * A non-static inner class, so constructing it needs an AppUtils instance.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
            // Only the first item gets top spacing; every item gets bottom spacing, so with
            // spacing 8 each gap between items is 8, not 16.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = spacing;
            } else {
                outRect.top = 0;
            }
        }
    }
}
