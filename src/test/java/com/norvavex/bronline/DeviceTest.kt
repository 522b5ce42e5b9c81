/*
 * Gives the Robolectric tests a device and a server to start the app against. UpdateServer copies
 * stubs/update-server into a temp directory, lets a test edit update.json, and serves the copy
 * over a local HttpServer. It writes its address into preferences, so the app's update check
 * reaches it. Before each test, DeviceTest marks the network validated and the storage mounted;
 * after it, DeviceTest stops the server and clears static framework singletons. Helpers start
 * JNIActivity, poll the main looper until a condition holds, and find and click the dialog on
 * screen.
 */
package com.norvavex.bronline

import android.app.AlertDialog
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.work.impl.WorkManagerImpl
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.launcher.LauncherHelper
import com.norvavex.bronline.launcher.fragments.UpdateManagerFragment
import com.norvavex.bronline.launcher.update.NetworkConnectionChecker
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities

/** A copy of stubs/update-server, served on a free local port that the address setting points at. */
class UpdateServer(edit: (JSONObject) -> Unit = {}) {
    // Each server gets its own temp copy, so edits and deletions made by one test never reach
    // another.
    val dir: File = Files.createTempDirectory("update-server").toFile()
    /** Delay before each file under data/ is sent, to keep a download running. */
    @Volatile var fileDelayMs = 0L
    // A copy-on-write list, because the server's handler thread appends to it while the test
    // thread reads it.
    val requestedPaths = CopyOnWriteArrayList<String>()
    // Port 0 lets the system pick a free port, and backlog 0 leaves the queue length to the system
    // default.
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    init {
        File("stubs/update-server").copyRecursively(dir, overwrite = true)
        val json = File(dir, "update.json")
        // The edit runs on the parsed JSON before it is written back; for example,
        // put("canSkipUpdate", true) adds or replaces that key.
        json.writeText(JSONObject(json.readText()).also(edit).toString())
        server.createContext("/") { exchange ->
            requestedPaths += exchange.requestURI.path
            // The request path maps onto the copy: "/data/textures.zip" reads
            // dir/data/textures.zip.
            val file = File(dir, exchange.requestURI.path.removePrefix("/"))
            if (file.isFile) {
                // Only files under data/ wait, so update.json still answers at once while resource
                // downloads are slowed.
                if (file.path.contains("/data/")) Thread.sleep(fileDelayMs)
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { file.inputStream().copyTo(it) }
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        server.start()
        // Written after start(), so the port is bound; this setting is where the app looks for its
        // update server.
        Preferences.putString(RuntimeEnvironment.getApplication(), Preferences.UPDATE_SERVER_ADDRESS_KEY,
            "http://localhost:${server.address.port}/")
    }

    // stop(0) closes at once, and later requests fail to connect; DownloadTest uses this to make a
    // download fail.
    fun stop() = server.stop(0)
}

/** Sets the Robolectric device up as a real phone would be (validated network, mounted storage). */
@RunWith(RobolectricTestRunner::class)
abstract class DeviceTest {
    val app get() = RuntimeEnvironment.getApplication()
    var server: UpdateServer? = null
    val activity get() = JNIActivity.getContext()
    /**
     * The update screen is the fragment tagged "86"; this reads null once that fragment is
     * removed.
     */
    val fragment get() = activity.supportFragmentManager.findFragmentByTag("86") as UpdateManagerFragment?

    @Before
    fun setUpDevice() {
        // Sets the checker's flag directly, so a test does not depend on a callback arriving
        // first.
        NetworkConnectionChecker.isInternetAvailable = true
        setOnline(true)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @After
    fun tearDownDevice() {
        // Null when the test started no server.
        server?.stop()
        LauncherHelper.closeDialog()
        // These singletons would outlive this test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
    }

    fun setDebuggable() {
        // A debuggable build shows the patch data and developer switch checked in DownloadTest.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
    }

    fun setOnline(online: Boolean) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Without VALIDATED the capabilities count as offline, while wifi and INTERNET stay in
        // both cases.
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        for (network in connectivity.allNetworks) {
            shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
            // The registered callbacks are called by hand, so the app's listener sees the change
            // as it would on a device.
            shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
        }
    }

    /** Serves the update server, starts the app's launcher activity and waits for the first check. */
    fun start(edit: (JSONObject) -> Unit = {}): JNIActivity {
        server = UpdateServer(edit)
        Robolectric.buildActivity(JNIActivity::class.java).setup()
        return activity
    }

    fun waitUntil(what: String, condition: () -> Boolean) {
        // A 20 s limit. Each round advances the main looper's clock by 50 ms and sleeps 20 ms of
        // real time, so the server and worker threads can make progress.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /**
     * The latest alert dialog counts only while it shows; a dismissed one reads as null.
     */
    fun dialog(): AlertDialog? = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.takeIf { it.isShowing }

    fun waitForDialog(): AlertDialog {
        waitUntil("a dialog") { dialog() != null }
        return dialog()!!
    }

    fun message(dialog: AlertDialog): String = shadowOf(dialog).message.toString()

    fun click(view: View) {
        view.performClick()
        // 200 ms of looper time lets the click handler and the tasks it posts run before the test
        // looks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }
}
