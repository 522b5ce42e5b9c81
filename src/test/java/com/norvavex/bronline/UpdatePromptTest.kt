/*
 * Checks the update prompt and the checks around it: skipping an update, a failed check followed
 * by a retry, offline presses and connectivity toasts, too little free space, and a request to
 * check resources. Each test edits update.json before the launcher starts. Whether a download was
 * queued is read from the unique work list, which stays empty whenever nothing started.
 */
package com.norvavex.bronline

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.work.WorkManager
import com.norvavex.bronline.game.core.preferences.Preferences
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class UpdatePromptTest : DeviceTest() {
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun noWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("UpdateManagerInBackground").get().isEmpty()

    @Test
    fun rejectingASkippableUpdateMovesOnWithoutDownloading() {
        // canSkipUpdate lets the negative button move on instead of staying on the prompt.
        start { it.put("canSkipUpdate", true) }
        val prompt = waitForDialog()
        assertEquals("Do you want to download the update of 1,50 MB?", message(prompt))
        click(prompt.getButton(DialogInterface.BUTTON_NEGATIVE))
        assertNull(fragment)
        // The new version is stored even though no file was downloaded.
        assertEquals("2", Preferences.getString(app, Preferences.RESOURCES_VERSION))
        assertTrue(noWork())
    }

    @Test
    fun checkErrorShowsTheNetworkErrorAndRetryChecksAgain() {
        start { }
        val updateJson = File(server!!.dir, "update.json")
        val saved = updateJson.readText()
        // The first check already answered; the retry is what sees the missing file.
        waitForDialog()
        // A view made again (detach, attach) must not leave a second error observer behind.
        activity.supportFragmentManager.beginTransaction().detach(fragment!!).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment!!).commitNow()
        waitForDialog().dismiss()
        updateJson.delete()
        // Going back to the start menu runs the check again, and this time update.json is missing.
        fragment!!.moveToStartMenu()
        val error = waitForDialog()
        // The server's 404 status appears in the message.
        assertEquals("network_error, 404", message(error))
        // Exactly one log line shows that a single error observer reacted to the failed check.
        assertEquals(1, ShadowLog.getLogsForTag("Crashlytics").count { it.msg.contains("NO internet") })
        updateJson.writeText(saved)
        click(error.getButton(DialogInterface.BUTTON_POSITIVE))
        waitUntil("the prompt") { dialog()?.let(::message)?.contains("1,50 MB") == true }
    }

    @Test
    fun offlineStartsNothingAndEachConnectivityChangeToastsOnce() {
        start()
        val prompt = waitForDialog()
        setOnline(false)
        // The second call with the same state adds no toast.
        setOnline(false)
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        click(prompt.getButton(DialogInterface.BUTTON_POSITIVE))
        // Pressing start while offline gives the network error without queuing work.
        assertEquals("network_error, -1", message(dialog()!!))
        click(activity.findViewById(R.id.buttonRepeat))
        // The repeat button while offline toasts again instead of starting.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.buttonRepeat).visibility)
        assertTrue(noWork())
        setOnline(true)
        setOnline(true)
        // Coming back online toasts once, however many times the same state is reported.
        assertEquals(3, ShadowToast.shownToastCount())
        assertEquals("Connection restored", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tooLittleFreeSpaceStartsNothing() {
        // A 1 shl 60 byte file is far beyond any free space, so neither a prompt nor any work
        // follows.
        start { it.getJSONArray("files").put(JSONObject().put("path", "data/huge.pak").put("size", 1L shl 60)) }
        waitUntil("the update size") { fragment!!.totalUpdateSize > 0 }
        assertNull(dialog())
        assertTrue(noWork())
    }

    @Test
    fun resourceCheckRequestAsksToCheckResources() {
        start { it.put("isEnabledCheckResources", true) }
        waitForDialog()
        // With isEnabledCheckResources set, the screen asks for a check instead of giving a
        // download size.
        assertEquals("The game files need to be checked", text(R.id.tvSizeOfUpdate))
        assertEquals("Check", text(R.id.buttonRepeat))
    }
}
