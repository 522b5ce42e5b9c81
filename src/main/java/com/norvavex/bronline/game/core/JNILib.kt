/*
 * Cancels by unique work name, so the name must match the one the download work was enqueued
 * under.
 */
package com.norvavex.bronline.game.core

import androidx.work.WorkManager

object JNILib {
    /** Stops the content download that runs under WorkManager, if any. */
    @JvmStatic
    fun cancelDownloadResources() {
        WorkManager.getInstance(JNIActivity.getContext()).cancelUniqueWork("UpdateManagerInBackground")
    }
}
