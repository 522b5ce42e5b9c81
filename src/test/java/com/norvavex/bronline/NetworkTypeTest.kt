/*
 * Checks NetworkConnectionChecker.getNetworkType on the active network. Each transport gives a
 * name, several transports are joined with ", ", no transport gives "Unknown", and an inactive
 * default network gives "No connection".
 */
package com.norvavex.bronline

import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_VPN
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import com.norvavex.bronline.launcher.update.NetworkConnectionChecker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkTypeTest {
    @Test
    fun networkTypeNamesTheTransports() {
        val context = RuntimeEnvironment.getApplication()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!
        for ((transports, expected) in listOf(listOf(TRANSPORT_WIFI) to "Wi-Fi",
            listOf(TRANSPORT_WIFI, TRANSPORT_VPN) to "Wi-Fi, VPN", emptyList<Int>() to "Unknown")) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            transports.forEach { shadowOf(capabilities).addTransportType(it) }
            // Replacing the capabilities on the same network object shows that the name is read
            // afresh on every call.
            shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
            assertEquals(expected, NetworkConnectionChecker.getNetworkType(context))
        }
        // With the default network inactive the result is "No connection", whatever capabilities
        // are still set.
        shadowOf(connectivity).setDefaultNetworkActive(false)
        assertEquals("No connection", NetworkConnectionChecker.getNetworkType(context))
    }
}
