/*
 * The debug flag is false by default, and the d overloads and debug all go through the same check.
 * The one-argument d logs under the tag "telvevio".
 */
package com.telvevio.base.util;

import android.util.Log;

/**
 * SDK-wide logging, silent until setDebugModel(true).
 */
public class CMLog {
    private static final String TAG = "telvevio";
    private static boolean sDebug = false;

    public static void setDebugModel(boolean isDebug) {
        sDebug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }
}
