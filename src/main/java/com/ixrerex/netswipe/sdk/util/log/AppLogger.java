/*
 * Two static log methods gated by one public flag that is checked on every call, so switching it
 * takes effect at once.
 */
package com.ixrerex.netswipe.sdk.util.log;

import android.util.Log;

/**
 * The SDK's log: lines go to the Android log only while ENABLED is set
 * (NetswipeScanSDK.setDebugLog). debug is for the UI, log for the remote calls.
 */
public class AppLogger {
    public static boolean ENABLED = false;

    public static void debug(String tag, String message) {
        if (ENABLED) {
            // String.valueOf lets a null message be logged as the text "null".
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void log(String tag, String message) {
        if (ENABLED) {
            // Info level, so the remote-call lines can be filtered apart from the UI debug lines.
            Log.i(tag, String.valueOf(message));
        }
    }
}
