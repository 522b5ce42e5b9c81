/*
 * Runs the resource download end to end against the local update server: a download without a
 * prompt, failure, cancellation, a second start, missing storage and the speed limit of a
 * debuggable build. The download is queued as unique work named "UpdateManagerInBackground", so
 * the tests read that work's WorkInfo list to see whether it ran, failed or was never queued. The
 * outcome is read from the data directory, preferences, started services, toasts and the logged
 * Adjust events.
 */
package com.norvavex.bronline

import android.content.DialogInterface
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.norvavex.bronline.game.core.JNILib
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.launcher.download.DownloadForegroundGuardService
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class DownloadTest : DeviceTest() {
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * get() blocks until WorkManager answers the query.
     */
    private fun work() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("UpdateManagerInBackground").get()

    @Test
    fun smallMandatoryUpdateDownloadsWithoutAskingAndHandsOn() {
        // 2_000_000 bytes is above the 1,50 MB update, so no confirmation dialog appears and the
        // download starts at once.
        start { it.put("downloadSizeWithoutConfirm", 2_000_000) }
        waitUntil("GUI 86 to close") { fragment == null }
        val dir = app.getExternalFilesDir(null)
        // The served stub sizes: 90 + 786387 + 786387 = 1572864 bytes in all.
        assertEquals(90L, File(dir, "data/settings.txt").length())
        assertEquals(786387L, File(dir, "data/textures.zip").length())
        assertEquals(786387L, File(dir, "data/sounds.zip").length())
        // The resources version from update.json is stored only after the files arrive.
        assertEquals("2", Preferences.getString(app, Preferences.RESOURCES_VERSION))
        assertEquals(DownloadForegroundGuardService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // The guard service is started for the download and stopped after it.
        assertEquals(DownloadForegroundGuardService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        val tracked = ShadowLog.getLogsForTag("Adjust").map { it.msg }
        assertTrue(tracked.any { it.startsWith("trackEvent token=qgpegv callbackParameters={ClientDownloadEnd=") })
        assertTrue(tracked.any { it.startsWith("trackEvent token=edv39q callbackParameters={cus_download_time={\"time\":") })
    }

    @Test
    fun failedDownloadReturnsToTheStartPrompt() {
        start()
        val prompt = waitForDialog()
        // Stopping the server after the prompt makes every download request fail to connect.
        server!!.stop()
        click(prompt.getButton(DialogInterface.BUTTON_POSITIVE))
        waitUntil("the failed work") { work().single().state == WorkInfo.State.FAILED }
        // -1 stands where an HTTP status would be, because no response came back.
        waitUntil("the network error") { dialog()?.let(::message) == "network_error, -1" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.buttonRepeat).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun cancelledDownloadStopsAndReturnsToTheStartPrompt() {
        start()
        // Each data file now waits 1 s, so the cancel below arrives while the first file is still
        // on its way.
        server!!.fileDelayMs = 1_000
        click(waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE))
        waitUntil("the first file's request") { server!!.requestedPaths.any { it.startsWith("/data/") } }
        JNILib.cancelDownloadResources()
        waitUntil("the size prompt") { dialog()?.let(::message)?.contains("1,50 MB") == true }
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progressBar).visibility)
        // list() is null when the directory is absent, and isNullOrEmpty accepts that as well as
        // an empty directory.
        assertTrue(File(app.getExternalFilesDir(null), "data").list().isNullOrEmpty())
    }

    @Test
    fun secondStartWhileTheWorkerRunsOnlyShowsAToast() {
        start()
        server!!.fileDelayMs = 1_000
        click(waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE))
        // Pressing repeat while the worker runs must not queue a second download.
        click(activity.findViewById(R.id.buttonRepeat))
        assertEquals("The download is already running", ShadowToast.getTextOfLatestToast())
        // Still one entry under the unique name.
        assertEquals(1, work().size)
        waitUntil("GUI 86 to close") { fragment == null }
    }

    @Test
    fun missingExternalStorageShowsAToast() {
        // Set before start, so the storage check already sees no mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        start()
        click(waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("No access to the storage", ShadowToast.getTextOfLatestToast())
        assertTrue(work().isEmpty())
    }

    @Test
    fun nonPublicBuildShowsPatchDataAndHonoursTheSpeedLimit() {
        setDebuggable()
        val limit = 1_048_576
        start { it.put("downloadSpeedLimit", limit) }
        val prompt = waitForDialog()
        // 1_048_576 B/s is shown as 1.00 MB/s for both ends of the range.
        assertEquals("File rules: missing files and files of another size\nSpeed limit: 1.00-1.00 MB/s", text(R.id.tvPatchData))
        assertEquals("Extra patch data: none", text(R.id.tvSizeOfAdditionDownloadPatchData))
        assertEquals("Developer mode", text(R.id.devModSwitch))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.devModSwitch).visibility)
        val startedAt = System.nanoTime()
        click(prompt.getButton(DialogInterface.BUTTON_POSITIVE))
        val bar = activity.findViewById<ProgressBar>(R.id.progressBar)
        // A value strictly between 0 and 100 proves the bar is shown mid-download.
        waitUntil("progress on screen") { bar.progress in 1..99 }
        assertTrue(text(R.id.loadingText).startsWith("data/"))
        assertEquals("${bar.progress}%", text(R.id.loadingPercent))
        waitUntil("GUI 86 to close") { fragment == null }
        // The 1572864 downloaded bytes divided by the elapsed seconds give the average rate; at
        // the 1_048_576 B/s limit the download takes at least 1.5 s.
        val bytesPerSecond = 1572864 / ((System.nanoTime() - startedAt) / 1e9)
        // 5% slack absorbs timing noise.
        assertTrue("$bytesPerSecond B/s", bytesPerSecond <= limit * 1.05)
    }
}
