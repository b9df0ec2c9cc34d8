/*
 * The context is ignored here, while the SDK uses it to locate the installed APK.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for ByteDance's Hume channel SDK, which reads a channel name written into the installed
 * APK. A build run here has no such APK block, so there is no channel: the empty string.
 */
public class HumeSDK {

    public static String getChannel(Context context) {
        return "";
    }
}
