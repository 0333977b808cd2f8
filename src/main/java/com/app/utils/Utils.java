package com.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's shared helpers, all static. */
public class Utils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPref(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static boolean getPref(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static long getPref(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void setPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean isPrefExist(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static boolean isPrefValid(Context context, String key) {
        return IsValidString(String.valueOf(prefs(context).getAll().get(key)));
    }

    public static void delPref(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static boolean IsValidString(String value) {
        return value != null && value.trim().length() > 0 && !value.equals("null");
    }
}
