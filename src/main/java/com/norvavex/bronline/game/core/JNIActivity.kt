/*
 * Host activity for the GUI fragments, kept in a static so GUIManager and helpers with no Context
 * can reach it. On first creation it shows GUI 86 with an empty JSON object. It also reports the
 * app open with the launching intent's data and pauses and resumes the analytics session along
 * with its own lifecycle.
 */
package com.norvavex.bronline.game.core

import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import com.norvavex.bronline.game.GUIManager
import com.norvavex.bronline.launcher.App
import org.json.JSONObject

class JNIActivity : FragmentActivity() {

    companion object {
        /**
         * getContext throws UninitializedPropertyAccessException until onCreate has run; after
         * that it returns the most recently created instance.
         */
        private lateinit var instance: JNIActivity

        @JvmStatic
        fun getContext(): JNIActivity = instance

        @JvmStatic
        fun hideSystemUI(window: Window?, view: View) {
            window ?: return
            // Lets content draw under the system bars and then hides them; a swipe shows the bars
            // briefly.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            WindowInsetsControllerCompat(window, view).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

    /**
     * Lazy, so the component is first read after App.onCreate has built it.
     */
    private val analyticEngine by lazy { App.appComponent().analyticEngine() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before showGUI, which reaches this activity through getContext.
        instance = this
        // The fragment manager restores the shown GUI itself after a recreation.
        if (savedInstanceState == null) {
            GUIManager.getInstance().showGUI(86, JSONObject())
        }
        analyticEngine.reportAppOpen(this, intent?.data)
    }

    override fun onResume() {
        super.onResume()
        analyticEngine.resumeSession(this)
    }

    override fun onPause() {
        super.onPause()
        analyticEngine.pauseSession(this)
    }
}
