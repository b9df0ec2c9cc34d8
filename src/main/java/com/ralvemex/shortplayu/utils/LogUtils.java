/*
 * Only logError writes anything, to the Android error log under a tag prefixed with McgLog_;
 * logPair and logObject discard their arguments.
 */
package com.ralvemex.shortplayu.utils;

import android.util.Log;

public class LogUtils {

    public static void logPair(String tag, String message) {
    }

    public static void logObject(Object value) {
    }

    public static void logError(String tag, String message) {
        Log.e("McgLog_" + tag, message);
    }
}
