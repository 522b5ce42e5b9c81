/*
 * Starts JNIActivity under Robolectric with real timing and prints what each screen shows, driven
 * by system properties instead of assertions. After the launch and after each press, settle waits
 * for any update work to end and prints the visible texts, progress, dialog, toast, started
 * activities and Adjust and Crashlytics logs. It then clears the log, so each print shows only new
 * lines. A number in the press list waits that many seconds instead of pressing.
 */
package com.norvavex.bronline

import android.widget.ProgressBar
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import android.os.Looper
import java.time.Duration
import androidx.work.WorkManager
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.preferences.Preferences
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * The app's start under Robolectric, not a test (surefire's patterns skip it): run it with
 * `mvn -B test -Dtest=StartApp` against the update server at the address setting's default.
 * -Dpress=Yes,Retry clicks those words one after another (a number waits that many seconds);
 * -Dbuild=debug starts a debuggable build.
 */
class StartApp : DeviceTest() {
    @Test
    fun start() {
        if (System.getProperty("build") == "debug") setDebuggable()
        val controller = Robolectric.buildActivity(JNIActivity::class.java).setup()
        settle()
        // Blank entries are dropped, so "Yes,,Retry" presses two words.
        for (word in System.getProperty("press", "").split(',').filter { it.isNotBlank() }) {
            val seconds = word.toIntOrNull()
            if (seconds != null) {
                println("== waiting $seconds s")
                // runFor counts tenths of a second, so 3 seconds is 30 rounds.
                runFor(seconds * 10)
                continue
            }
            println("== pressing \"$word\"")
            // Dialog buttons come first, tried as positive, negative, then neutral. Otherwise any
            // shown TextView (Button included) whose text equals the word is clicked.
            val button = dialog()?.let { d -> listOf(-1, -2, -3).map { d.getButton(it) }.firstOrNull { it?.text == word } }
                ?: views(activity.window.decorView).firstOrNull { it is TextView && it.isShown && it.text == word }
                ?: error("nothing shows \"$word\"")
            click(button)
            settle()
        }
        println("== leaving the app")
        // Pausing and stopping ends the session, so its calls appear in the Adjust log printed
        // next.
        controller.pause().stop()
        ShadowLog.getLogsForTag("Adjust").forEach { println("Log Adjust: ${it.msg}") }
        println("Stored ADID: " + Preferences.getString(app, Preferences.ADJUST_ADID_KEY))
    }

    /** Runs the app until the download, if any, is over, then prints what the screen shows. */
    private fun settle() {
        // At least 2 s pass even when no work is queued, so the first check has time to answer.
        val end = System.currentTimeMillis() + 2_000
        waitUntil("the app to settle") {
            // none { } is also true when the list is empty, that is, when no download was ever
            // queued.
            System.currentTimeMillis() > end && WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork("UpdateManagerInBackground").get().none { !it.state.isFinished }
        }
        // The screen sees the work's end through LiveData a little later.
        runFor(10)
        println("GUIs shown: " + activity.supportFragmentManager.fragments.map { it.tag })
        for (view in views(activity.window.decorView).filter { it.isShown }) {
            when (view) {
                is TextView -> if (view.text.isNotEmpty()) println("  [${view.javaClass.simpleName}] ${view.text}")
                is ProgressBar -> if (!view.isIndeterminate) println("  [ProgressBar] ${view.progress}%")
            }
        }
        dialog()?.let { println("Dialog: ${it.findViewById<TextView>(android.R.id.message)?.text}") }
        ShadowToast.getTextOfLatestToast()?.let { println("Last toast: $it") }
        // generateSequence stops at the first null, so every queued started activity is printed
        // and taken off the queue.
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach { println("Started activity: $it") }
        ShadowLog.getLogs().filter { it.tag == "Adjust" || it.tag == "Crashlytics" }
            .forEach { println("Log ${it.tag}: ${it.msg}") }
        // Clearing the log means the next settle prints only lines logged after this one.
        ShadowLog.clear()
    }

    /** Runs the app for that many tenths of a second. */
    private fun runFor(tenths: Int) = repeat(tenths) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
}
