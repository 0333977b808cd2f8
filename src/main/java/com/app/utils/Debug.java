package com.app.utils;

import android.util.Log;

/** The app's log: every call site logs an error-level line under its tag. */
public class Debug {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
