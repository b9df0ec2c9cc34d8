package com.ralvemex.shortplayu.utils;

import android.util.Log;

public class LogUtils {

    /**
     * logPair and logObject discard their input; only logError writes.
     */
    public static void logPair(String str, String str2) {
    }

    public static void logObject(Object obj) {
    }

    public static void logError(String str, String str2) {
        Log.e("McgLog_" + str, str2);
    }
}
