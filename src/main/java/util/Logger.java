/*
 * Sends SDK messages to Android's log at info, debug or error level, all under TAG.
 */
package util;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public final class Logger {
    public static final String TAG = "53KF";

    public static void log(String message) {
        // String.valueOf writes a null message as the text "null" instead of throwing.
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
