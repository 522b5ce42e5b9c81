/*
 * Checks whether this client build is new enough for the minimum reported by the native transport
 * and, if it is not, offers an update through the launcher dialog. promptStoreUpdate shows that
 * dialog and then either opens the store page and closes the task, or just finishes the activity.
 * openStorePage tries the store app's market URI first and falls back to the web page, which it
 * opens from the JNIActivity context on its UI thread.
 */
package com.norvavex.bronline.launcher.update

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.JNIJSONTransport
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.launcher.LauncherHelper

object StoreUpdateHelper {
    @JvmStatic
    fun isStoreFlavor(): Boolean = false

    @JvmStatic
    fun isClientVersionCompatible(): Boolean {
        // Equal values count as compatible: a minimum of 1509 passes, while 1510 fails and is
        // logged.
        val clientVersion = 1509
        val compatibleClientVersion = JNIJSONTransport.getCompatibleClientVersion()
        if (clientVersion < compatibleClientVersion) {
            crashlyticsLog("Client version $clientVersion is lower than compatible client version = $compatibleClientVersion")
            return false
        }
        return true
    }

    @JvmStatic
    fun promptStoreUpdate(activity: Activity) {
        LauncherHelper.showApplicationUpdateAvailable { isAccepted ->
            if (isAccepted) {
                crashlyticsLog("StoreUpdateHelper LauncherHelper.showApplicationUpdateAvailable accepted site")
                openStorePage(activity)
                // finishAffinity closes this activity and those below it in the task, so the app
                // exits once the store opens; declining only finishes this activity.
                activity.finishAffinity()
            } else {
                crashlyticsLog("StoreUpdateHelper LauncherHelper.showApplicationUpdateAvailable rejected site")
                activity.finish()
            }
        }
    }

    private fun openStorePage(activity: Activity) {
        val packageName = "com.photon.top"
        val marketUrl = "market://details?id=$packageName"
        val storeUrl = "https://play.google.com/store/apps/details?id=$packageName"

        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)))
        } catch (e: ActivityNotFoundException) {
            crashlyticsLog("StoreUpdateHelper store app not found for $marketUrl, fallback to $storeUrl")
            val jniActivity = JNIActivity.getContext()
            jniActivity.runOnUiThread {
                try {
                    jniActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)))
                } catch (e: Exception) {
                    crashlyticsRecordNewException("StoreUpdateHelper unable to open store page: $storeUrl, $e")
                }
            }
        }
    }
}
