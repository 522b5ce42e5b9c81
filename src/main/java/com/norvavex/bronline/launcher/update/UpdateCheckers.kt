/*
 * Stateless helpers used around the update: a free-space test in megabytes, an external-storage
 * test and a speed label.
 */
package com.norvavex.bronline.launcher.update

import android.app.Activity
import android.content.Context
import android.os.Environment
import com.norvavex.bronline.launcher.download.UpdateManagerWorker
import java.util.Locale

object MemorySpaceChecker {
    /** freeSpace is in bytes; without it the update folder is measured. */
    fun isEnoughFreeSpace(context: Context, requiredMb: Double, freeSpace: Long?): Boolean {
        val free = freeSpace ?: UpdateManagerWorker.updateDir(context).usableSpace
        // 524,288,000 free bytes is 500.0 MB, which is enough for 500.0 but not for 500.1.
        return free / (1024.0 * 1024.0) >= requiredMb
    }
}

object ExternalStorageChecker {
    /**
     * Requires both mounted external storage and a resolvable app-specific external folder.
     */
    fun isExternalStorageAvailable(activity: Activity): Boolean =
        Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED &&
            activity.getExternalFilesDir(null) != null
}

object SpeedFormatter {
    fun format(speedMinLimitMBs: Double, speedMaxLimitMBs: Double, withExtraLimit: Boolean): String =
        if (withExtraLimit) {
            // Locale.US keeps a decimal point whatever the device locale, so 1.5 and 3 give
            // "1.50-3.00 MB/s".
            String.format(Locale.US, "%.2f-%.2f MB/s", speedMinLimitMBs, speedMaxLimitMBs)
        } else {
            String.format(Locale.US, "%.2f MB/s", speedMinLimitMBs)
        }
}
