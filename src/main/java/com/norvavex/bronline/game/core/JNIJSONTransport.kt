/*
 * Reads the compatible client version that the update check stored, using the running JNIActivity
 * as the Context.
 */
package com.norvavex.bronline.game.core

import com.norvavex.bronline.game.core.preferences.Preferences

object JNIJSONTransport {
    /** The version stored by the last update check, 0 before any check. */
    @JvmStatic
    fun getCompatibleClientVersion(): Int =
        Preferences.getInteger(JNIActivity.getContext(), Preferences.COMPATIBLE_CLIENT_VERSION, 0)
}
