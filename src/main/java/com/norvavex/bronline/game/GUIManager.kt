/*
 * Process-wide singleton that turns a numeric GUI id into a fragment placed over JNIActivity's
 * content view. showGUI builds the fragment, adds it with the id as its tag and then delivers the
 * opening JSON. closeGUI finds the fragment by that tag, delivers the closing JSON and removes it.
 */
package com.norvavex.bronline.game

import com.norvavex.bronline.game.common.BaseISAMPGUIFragment
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.launcher.fragments.UpdateManagerFragment
import org.json.JSONObject

/** Adds and removes the GUI fragments of JNIActivity, each under the tag of its GUI id. */
class GUIManager private constructor() {

    companion object {
        private val instance = GUIManager()

        @JvmStatic
        fun getInstance(): GUIManager = instance
    }

    /**
     * Only id 86 is known; any other id gives null, which showGUI logs and ignores.
     */
    private fun createGUI(id: Int): BaseISAMPGUIFragment<*>? = when (id) {
        86 -> UpdateManagerFragment()
        else -> null
    }

    fun showGUI(id: Int, json: JSONObject?) {
        val fragment = createGUI(id)
        if (fragment == null) {
            crashlyticsLog("GUIManager has no GUI $id")
            return
        }
        // commitNow runs the transaction synchronously on the main thread, so the fragment's view
        // exists before onPacketIncoming runs below.
        JNIActivity.getContext().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment, id.toString())
            .commitNow()
        fragment.onPacketIncoming(json)
    }

    fun closeGUI(json: JSONObject?, id: Int) {
        val manager = JNIActivity.getContext().supportFragmentManager
        // Closing an id that isn't shown does nothing, and the cast throws if the tag belongs to a
        // fragment of another type.
        val fragment = manager.findFragmentByTag(id.toString()) ?: return
        (fragment as BaseISAMPGUIFragment<*>).onPacketIncoming(json)
        manager.beginTransaction().remove(fragment).commitNow()
    }
}
