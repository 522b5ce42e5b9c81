/*
 * A WorkManager job that downloads the update files missing from the update folder. doWork reads
 * its settings from inputData, fetches update.json, works out which files are pending and streams
 * each one through downloadFile, publishing cumulative progress to the shared progress flow. An
 * I/O failure goes to the shared error flow and ends as retry or failure; cancellation is reported
 * there too and rethrown. The update check and UpdateApkHelper also use the companion's open,
 * fetchUpdateInfo, pendingFiles and updateDir, so all of them use the same server and folder.
 */
package com.norvavex.bronline.launcher.download

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.norvavex.bronline.analytics.AdjustEventTokenResolver
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.launcher.App
import com.norvavex.bronline.launcher.data.UpdateManagerProgress
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Downloads the files of the update server's update.json that the app's external files folder lacks. */
class UpdateManagerWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    class UpdateFile(val path: String, val size: Long)

    /**
     * Subclasses IOException so network-error handlers also catch bad statuses, while the status
     * code stays available for the error text.
     */
    class HttpStatusException(val code: Int) : IOException("HTTP $code")

    companion object {
        private const val BUFFER_SIZE = 16 * 1024

        /**
         * Paths are appended by plain concatenation, so the stored or default address must end
         * with a separator.
         */
        fun serverAddress(context: Context): String = Preferences.getString(
            context, Preferences.UPDATE_SERVER_ADDRESS_KEY, Preferences.UPDATE_DEFAULT_SERVER_ADDRESS
        )

        /** Opens path on the update server; a reply other than 200 throws HttpStatusException. */
        fun open(context: Context, path: String, connectionTimeout: Int = 0, downloadTimeout: Int = 0): HttpURLConnection {
            // Reading responseCode performs the request, so connecting and the status check both
            // happen here, after the timeouts are set; a timeout of 0 means waiting indefinitely.
            val connection = URL(serverAddress(context) + path).openConnection() as HttpURLConnection
            connection.connectTimeout = connectionTimeout
            connection.readTimeout = downloadTimeout
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect()
                throw HttpStatusException(connection.responseCode)
            }
            return connection
        }

        fun fetchUpdateInfo(context: Context, connectionTimeout: Int = 0, downloadTimeout: Int = 0): JSONObject {
            val connection = open(context, "update.json", connectionTimeout, downloadTimeout)
            return try {
                // Reads the whole body as text; a body that isn't a JSON object throws
                // JSONException, which the update check catches separately from IOException.
                JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            } finally {
                connection.disconnect()
            }
        }

        /** A file is pending when it is missing, or with checkResources when its size differs. */
        fun pendingFiles(info: JSONObject, dir: File, checkResources: Boolean): List<UpdateFile> {
            // A missing "files" key, or an entry with no path or size, throws JSONException.
            val files = info.getJSONArray("files")
            return (0 until files.length()).map { i ->
                val file = files.getJSONObject(i)
                UpdateFile(file.getString("path"), file.getLong("size"))
            }.filter { file ->
                val local = File(dir, file.path)
                // A missing local file is always pending. An existing 900-byte file whose expected
                // size is 1000 is pending only when checkResources is on.
                !local.exists() || (checkResources && local.length() != file.size)
            }
        }

        /**
         * Monotonic milliseconds, so elapsed times ignore wall-clock changes.
         */
        private fun nowMs() = System.nanoTime() / 1_000_000

        /**
         * Uses the external app folder, or internal storage when that is unavailable; the update
         * check, the free-space test and the worker all resolve the folder this way.
         */
        fun updateDir(context: Context): File = context.getExternalFilesDir(null) ?: context.filesDir
    }

    /**
     * Runs on the IO dispatcher because the network and file work below blocks.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val component = App.appComponent()
        val progressFlow = component.updateManagerCallbackData().progressFlow
        val connectionTimeout = inputData.getInt("connectionTimeout", 0)
        val downloadTimeout = inputData.getInt("downloadTimeout", 0)
        // Used only for the percentage, which stays 0 when this is 0.
        val totalBytes = inputData.getLong("totalUpdateSizeBytes", 0L)
        val startedAt = nowMs()
        try {
            val info = fetchUpdateInfo(applicationContext, connectionTimeout, downloadTimeout)
            val dir = updateDir(applicationContext)
            // Counts across all files of this run, so with a total of 200 MB and 50 MB fetched the
            // percent is 25.
            var downloaded = 0L
            for (file in pendingFiles(info, dir, inputData.getBoolean("isEnabledCheckResources", false))) {
                downloadFile(file.path, File(dir, file.path), connectionTimeout, downloadTimeout) { bytes ->
                    downloaded += bytes
                    // Capped at 100 because the total comes from input and may be smaller than
                    // what is actually fetched.
                    val percent = if (totalBytes > 0) (downloaded * 100 / totalBytes).toInt().coerceAtMost(100) else 0
                    // tryEmit on the buffered DROP_OLDEST flow never suspends the download.
                    progressFlow.tryEmit(UpdateManagerProgress(file.path, downloaded, percent))
                }
            }
            if (inputData.getBoolean("isEnabledSendingOfCDNMetric", false)) {
                // Elapsed milliseconds of the whole run, including the fetch of update.json, plus
                // the bytes downloaded.
                val json = JSONObject().put("time", nowMs() - startedAt).put("bytes", downloaded)
                component.analyticEngine().reportEvent(AdjustEventTokenResolver.EVENT_CUS_DOWNLOAD_TIME, json.toString())
            }
            Result.success()
        } catch (e: IOException) {
            crashlyticsRecordNewException("UpdateManagerWorker download failed: $e")
            component.updateManagerErrorCallbackData().errorFlow.tryEmit(e.toString())
            // Files already renamed into place are no longer pending, so a retried run continues
            // with the files still missing.
            if (inputData.getBoolean("isEnabledRecovery", false)) Result.retry() else Result.failure()
        } catch (e: CancellationException) {
            // A cancelled download, too, ends the screen's wait and returns it to the start prompt.
            component.updateManagerErrorCallbackData().errorFlow.tryEmit(e.toString())
            // Rethrown so the coroutine completes as cancelled.
            throw e
        }
    }

    /**
     * Fetches path into target through a temporary file, so a broken download leaves no file of
     * the wrong size. downloadSpeedLimit (bytes per second, 0 for none) spaces out the reads.
     */
    private suspend fun downloadFile(
        path: String,
        target: File,
        connectionTimeout: Int,
        downloadTimeout: Int,
        onBytes: (Int) -> Unit
    ) {
        val speedLimit = inputData.getInt("downloadSpeedLimit", 0)
        val connection = open(applicationContext, path, connectionTimeout, downloadTimeout)
        // Bytes go to target.part first, and only a complete, length-checked download is renamed
        // to target.
        val partial = File(target.path + ".part")
        // Creates the subfolders of nested paths such as a/b/c.bin.
        target.parentFile?.mkdirs()
        try {
            val startedAt = nowMs()
            var total = 0L
            connection.inputStream.use { input ->
                partial.outputStream().use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    while (true) {
                        // Checked once per buffer, so cancelling stops partway through a file and
                        // the finally block removes the partial file.
                        currentCoroutineContext().ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        total += read
                        onBytes(read)
                        if (speedLimit > 0) {
                            // The time by which this many bytes are allowed, minus the time
                            // already spent: at a limit of 100,000 B/s, 50,000 bytes read after
                            // 200 ms give 500 − 200 = 300 ms of delay.
                            val due = total * 1000 / speedLimit - (nowMs() - startedAt)
                            if (due > 0) delay(due)
                        }
                    }
                }
            }
            // A content length of -1 means the server sent no length, and the check is skipped.
            if (connection.contentLengthLong >= 0 && total != connection.contentLengthLong) {
                throw IOException("$path ended after $total of ${connection.contentLengthLong} bytes")
            }
            // A failed rename becomes an IOException, so doWork treats it like any other download
            // error.
            if (!partial.renameTo(target)) throw IOException("cannot write $target")
        } finally {
            // After a successful rename the partial file no longer exists and delete does nothing;
            // otherwise this removes what was left.
            partial.delete()
            connection.disconnect()
        }
    }
}
