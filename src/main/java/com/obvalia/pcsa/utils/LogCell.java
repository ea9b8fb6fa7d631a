/*
 * Thin static wrappers over android.util.Log: the one-argument forms use the fixed PCSA tag, and
 * the others use the caller's tag.
 */
package com.obvalia.pcsa.utils;

import android.util.Log;

/**
 * The application's log: every line goes to android.util.Log.
 */
public class LogCell {

    private static final String LOG_TAG = "PCSA";

    public enum ErrorType {
        GENERAL_ERROR, GENERAL_INFO
    }

    public static void DebugMessage(String msg) {
        Log.d(LOG_TAG, msg);
    }

    public static void DebugMessage(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void ErrorMessage(String msg, ErrorType type) {
        if (type == ErrorType.GENERAL_ERROR) {
            Log.e(LOG_TAG, msg);
        } else {
            // Any type other than GENERAL_ERROR, null included, logs at info level.
            Log.i(LOG_TAG, msg);
        }
    }

    public static void LogException(String tag, Exception e) {
        // String.valueOf turns a null message into the text "null"; the stack trace comes from the
        // throwable argument.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
