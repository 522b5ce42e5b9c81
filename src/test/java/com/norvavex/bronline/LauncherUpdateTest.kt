/*
 * Covers updates of the launcher itself. An older client fetches launcher.apk and hands it to the
 * package installer through a FileProvider content URI. UpdateApkHelper maps the installer's
 * result codes to its two callbacks. StoreUpdateHelper compares the stored compatible version with
 * the client's and then sends the user to the store, to its web page, or out of the app. The
 * noFiles edit empties the file list, so no resource download gets in the way.
 */
package com.norvavex.bronline

import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.launcher.update.StoreUpdateHelper
import com.norvavex.bronline.launcher.update.UpdateApkHelper
import java.io.File
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LauncherUpdateTest : DeviceTest() {
    private val noFiles: (org.json.JSONObject) -> Unit = { it.put("files", JSONArray()) }

    @Test
    fun olderLauncherFetchesLauncherApkAndStartsItsInstall() {
        // The provider must be registered under this authority for the install URI to be opened
        // below through contentResolver.
        Robolectric.buildContentProvider(FileProvider::class.java).create(ProviderInfo().apply {
            authority = "com.norvavex.bronline.fileprovider"
            grantUriPermissions = true
        })
        // 1510 is above this client's version, as the store test shows, so the launcher APK is
        // fetched.
        start { noFiles(it); it.put("compatibleClientVersion", 1510) }
        waitUntil("the install") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val install = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.action)
        // The flag lets the installer read the content URI.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val apk = app.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() }
        // The bytes read through the provider must equal the served stub APK.
        assertArrayEquals(File("stubs/update-server/launcher.apk").readBytes(), apk)
    }

    @Test
    fun installResultsCallTheirCallbacks() {
        start(noFiles)
        val results = mutableListOf<String>()
        val fragment = Fragment()
        val helper = UpdateApkHelper(fragment, activity, { results += "canceled" }, { results += "ok" })
        // The helper starts the installer for a result, so its fragment has to be added before the
        // first call.
        activity.supportFragmentManager.beginTransaction().add(fragment, "apk").commitNow()
        for (code in listOf(Activity.RESULT_OK, Activity.RESULT_CANCELED)) {
            helper.tryUpdateApk(activity)
            waitUntil("the install") { shadowOf(activity).peekNextStartedActivityForResult() != null }
            // RESULT_OK reaches the second callback ("ok") and RESULT_CANCELED reaches the first
            // ("canceled"), giving the order checked below.
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, code, null)
        }
        assertEquals(listOf("ok", "canceled"), results)
    }

    @Test
    fun storeBuildComparesTheClientVersionAndPromptsForTheStore() {
        start(noFiles)
        Preferences.putInteger(app, Preferences.COMPATIBLE_CLIENT_VERSION, 1509)
        // 1509 counts as compatible and 1510 does not, so for this build the switch lies between
        // those two values.
        assertTrue(StoreUpdateHelper.isClientVersionCompatible())
        Preferences.putInteger(app, Preferences.COMPATIBLE_CLIENT_VERSION, 1510)
        assertFalse(StoreUpdateHelper.isClientVersionCompatible())

        StoreUpdateHelper.promptStoreUpdate(activity)
        // -1 is BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE.
        click(waitForDialog().getButton(-1))
        // Without checkActivities, Robolectric lets any intent start, so the market link opens
        // here.
        assertEquals(Uri.parse("market://details?id=com.photon.top"), shadowOf(activity).nextStartedActivity.data)

        // No app takes the market link: the web page opens instead.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.photon.top"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        // From here only intents with a registered resolver can start, and the market link has
        // none.
        shadowOf(app).checkActivities(true)
        StoreUpdateHelper.promptStoreUpdate(activity)
        click(waitForDialog().getButton(-1))
        assertEquals(web.data, shadowOf(activity).nextStartedActivity.data)

        StoreUpdateHelper.promptStoreUpdate(activity)
        click(waitForDialog().getButton(-2))
        // Declining the store update finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
