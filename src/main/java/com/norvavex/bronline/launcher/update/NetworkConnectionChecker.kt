/*
 * Tracks whether the device has validated internet access and shows a short toast plus a log line
 * whenever that state flips. register gets the connectivity service, records the current state in
 * the companion flag isInternetAvailable, and subscribes a callback for networks with the internet
 * capability. registerWithCallbacks builds that callback so that capability changes, lost networks
 * and unavailability re-run hasRealInternet and call the caller's lambdas only on a transition.
 * The flag lives in the companion, so every instance shares it, and unregister drops the
 * subscription.
 */
package com.norvavex.bronline.launcher.update

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.widget.Toast

import com.norvavex.bronline.R
import com.norvavex.bronline.game.core.utils.crashlyticsLog

class NetworkConnectionChecker {

    companion object {
        /**
         * Shared by all instances and Java callers; it starts as true, so anything reading it
         * before a check sees "available".
         */
        @JvmStatic
        var isInternetAvailable = true

        @JvmStatic
        fun getNetworkType(context: Context): String {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val network = connectivityManager.activeNetwork ?: return "No connection"
            val capabilities = connectivityManager.getNetworkCapabilities(network)
                ?: return "No connection"

            return getTransportTypes(capabilities)
        }

        @JvmStatic
        private fun getTransportTypes(capabilities: NetworkCapabilities?): String {
            if (capabilities == null) return "No capabilities"

            val transportTypes = mutableListOf<String>()

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                transportTypes.add("Wi-Fi")
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                transportTypes.add("Cellular")
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                transportTypes.add("Ethernet")
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                transportTypes.add("Bluetooth")
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                transportTypes.add("VPN")
            }

            // joinToString separates entries with ", "; when none of the five transports match,
            // the empty result becomes "Unknown".
            return transportTypes.joinToString().ifEmpty { "Unknown" }
        }
    }

    /**
     * Set by register and cleared by unregister; while it is null, hasRealInternet returns false
     * and isInternetAvailableNow falls back to the stored flag.
     */
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Shows and logs the "no internet" text, then runs function; with a null context nothing runs,
     * including function, so state changes placed in the lambda are skipped as well.
     */
    private fun noInternetToast(context: Context?, function: () -> Unit) {
        context?.let { ctx ->
            val text = ctx.getString(R.string.fragment_main_no_internet_short)
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show()
            crashlyticsLog(text)
            function()
        }
    }

    private fun availableInternetToast(context: Context?, function: () -> Unit) {
        context?.let { ctx ->
            val text = ctx.getString(R.string.fragment_main_connection_restored)
            crashlyticsLog(text)

            Toast.makeText(
                ctx,
                text,
                Toast.LENGTH_SHORT
            ).show()
            function()
        }
    }

    /**
     * Scans every network rather than only the active one and returns true at the first non-VPN
     * network that has both the internet and validated capabilities. excluding lets onLost leave
     * the departing network out of the scan.
     */
    private fun hasRealInternet(excluding: Network? = null): Boolean {
        val cm = connectivityManager ?: return false
        val networks = cm.allNetworks
        for (net in networks) {
            if (net == excluding) continue
            val caps = cm.getNetworkCapabilities(net) ?: continue
            // A VPN alone does not count; only an underlying validated network decides.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) continue
            if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            ) {
                return true
            }
        }

        return false
    }


    /** Быстрая проверка доступности интернета прямо сейчас */
    fun isInternetAvailableNow(): Boolean {
        val cm = connectivityManager
        // Before register or after unregister there is no manager, so the last stored flag is
        // returned instead of a live check.
        return if (cm == null) isInternetAvailable else hasRealInternet()
    }

    /**
     * Uses the application context and returns silently on null. The check runs before
     * subscribing, so onNoInternet fires at once if the device is offline, and the flag is already
     * correct when the first callback compares against it.
     */
    fun register(context: Context?, networkCallback: ConnectivityManager.NetworkCallback, onNoInternet: (() -> Unit)? = null) {
        val appContext = context?.applicationContext ?: return

        connectivityManager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        if (!hasRealInternet()) {
            isInternetAvailable = false
            noInternetToast(appContext) { onNoInternet?.invoke() }

        } else {
            isInternetAvailable = true
        }

        // Kept so unregister can remove this exact callback.
        this.networkCallback = networkCallback
        connectivityManager?.registerNetworkCallback(networkRequest, networkCallback)
    }

    fun registerWithCallbacks(
        context: Context?,
        callbackLost: () -> Unit,
        callbackAvailable: () -> Unit
    ) {
        val appContext = context?.applicationContext ?: return
        // Each override compares a fresh check with the shared flag and acts only on a change:
        // with the flag true and the check false, the toast shows and callbackLost runs once,
        // while repeated events with the same result do nothing.
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                val hasRealInternet = hasRealInternet()
                if (hasRealInternet && !isInternetAvailable) {
                    availableInternetToast(appContext) {
                        isInternetAvailable = true
                        callbackAvailable()
                    }
                }

                if (!hasRealInternet && isInternetAvailable) {
                    noInternetToast(appContext) {
                        isInternetAvailable = false
                        callbackLost()
                    }
                }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                // If another validated non-VPN network remains, the loss of this one is not
                // reported.
                val hasRealInternet = hasRealInternet(network)
                if (!hasRealInternet && isInternetAvailable) {
                    noInternetToast(appContext) {
                        isInternetAvailable = false
                        callbackLost()
                    }
                }
            }

            override fun onUnavailable() {
                super.onUnavailable()
                // No scan here; any unavailability while the flag reads available counts as a
                // loss.
                if (isInternetAvailable) {
                    noInternetToast(appContext) {
                        isInternetAvailable = false
                        callbackLost()
                    }
                }
            }
        }

        // callbackLost doubles as onNoInternet, so being offline at registration is reported
        // through the same lambda.
        register(appContext, cb, callbackLost)
    }

    fun unregister() {
        // A failure while unregistering is logged, not thrown, and both fields are cleared either
        // way, so a second call does nothing.
        networkCallback?.let {
            try {
                connectivityManager?.unregisterNetworkCallback(it)
            } catch (e: Exception) {
                crashlyticsLog("Network unregister error: ${e.message}")
            }
        }
        networkCallback = null
        connectivityManager = null
    }
}
