/*
 * Static get and save helpers around the app's default SharedPreferences. Each call looks the
 * store up again through prefs(). Each write uses apply(), so the new value is readable at once
 * while the disk write happens in the background.
 */
package com.renvezo.android_video_apps_common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences, the store the settings screen uses too.
 */
public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void clearAllPrefs(Context context) {
        // Removes every key in the default store, including any that the settings screen wrote.
        prefs(context).edit().clear().apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false, and the integer overload likewise reads a missing key as
        // 0.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // Reading a key that was stored with a different type throws ClassCastException.
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInteger(Context context, String key) {
        return getInteger(context, key, 0);
    }

    public static int getInteger(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void saveInteger(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
