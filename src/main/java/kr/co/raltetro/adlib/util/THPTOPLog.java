package kr.co.raltetro.adlib.util;

import android.util.Log;

/**
 * The library's log: debug lines and stack traces under one tag.
 */
public class THPTOPLog {
    private static final String TAG = "adlib";

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logDebug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void printStackTrace(Throwable t) {
        Log.e(TAG, "", t);
    }
}
