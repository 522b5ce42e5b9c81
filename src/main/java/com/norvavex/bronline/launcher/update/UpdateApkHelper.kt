/*
 * Downloads launcher.apk from the update server into the cache folder and starts the system
 * package installer on it. The installer's OK or cancel result is passed to the constructor
 * callbacks. The companion compares the installed version code with the compatible client version
 * stored by the last update check.
 */
package com.norvavex.bronline.launcher.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.norvavex.bronline.game.core.JNIJSONTransport
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.launcher.download.UpdateManagerWorker
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Fetches launcher.apk from the update server and hands it to the package installer. */
class UpdateApkHelper(
    private val fragment: Fragment,
    private val thisActivity: Activity,
    resultCodeCanceledCallback: () -> Unit,
    resultCodeOkCallback: () -> Unit,
) {
    /**
     * Registration must happen no later than the fragment's onCreate, so this helper has to be
     * built then, or registerForActivityResult throws IllegalStateException.
     */
    private val installLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> resultCodeOkCallback()
                Activity.RESULT_CANCELED -> resultCodeCanceledCallback()
            }
        }

    fun tryUpdateApk(activity: Activity) {
        // Tied to the fragment's lifecycle: once that ends, the coroutine is cancelled and the
        // installer is not launched.
        fragment.lifecycleScope.launch {
            val apk = File(thisActivity.cacheDir, "launcher.apk")
            try {
                withContext(Dispatchers.IO) {
                    // No timeouts are passed, so both default to 0 and wait indefinitely.
                    val connection = UpdateManagerWorker.open(activity, "launcher.apk")
                    try {
                        // Overwrites any launcher.apk already in the cache.
                        connection.inputStream.use { input -> apk.outputStream().use { input.copyTo(it) } }
                    } finally {
                        connection.disconnect()
                    }
                }
            } catch (e: IOException) {
                // The failure is only logged, and neither callback runs.
                crashlyticsRecordNewException("UpdateApkHelper launcher.apk download failed: $e")
                return@launch
            }
            crashlyticsLog("UpdateApkHelper launcher.apk downloaded, starting its installation")
            // The authority must match a FileProvider whose paths cover the cache folder, or
            // getUriForFile throws IllegalArgumentException.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", apk)
            // With EXTRA_RETURN_RESULT the installer reports RESULT_OK or RESULT_CANCELED back to
            // installLauncher.
            @Suppress("DEPRECATION")
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                .setData(uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_RETURN_RESULT, true)
            installLauncher.launch(intent)
        }
    }

    /**
     * Before any update check the stored version is 0, so every installed version passes.
     */
    companion object {
        /** The installed launcher is at least the client version the update check asked for. */
        @JvmStatic
        fun isLauncherVersionActual(context: Context): Boolean =
            context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode >=
                JNIJSONTransport.getCompatibleClientVersion()
    }
}
