/*
 * Logging helpers that write to Logcat under one tag, plus a check that reads the debuggable flag
 * of the running app.
 */
package com.norvavex.bronline.game.core.utils

import android.content.pm.ApplicationInfo
import android.util.Log
import com.norvavex.bronline.game.core.JNIActivity

private const val TAG = "Crashlytics"

fun crashlyticsLog(message: String) {
    Log.i(TAG, message)
}

fun crashlyticsRecordNewException(message: String) {
    // The new Exception puts a stack trace of this call into the log entry.
    Log.e(TAG, message, Exception(message))
}

/** Debuggable builds are the non-public ones. */
fun isNotPublicBuildType(): Boolean =
    JNIActivity.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
