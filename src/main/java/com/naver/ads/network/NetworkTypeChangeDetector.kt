/*
 * Keeps a volatile snapshot of the default network's type. initialize reads the active network
 * once, and a registered callback then updates the snapshot on capability changes and on loss.
 * getNetworkType reads the snapshot from any thread.
 */
package com.naver.ads.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.naver.ads.inspector.deviceevent.NetworkType
import com.naver.ads.util.DeviceUtils

/**
 * Follows the device's default network once [initialize] has run (at the SDK's start); before
 * that the type is unknown.
 */
object NetworkTypeChangeDetector {

    /**
     * Volatile because the network callback writes it while readers may run on other threads.
     */
    @Volatile
    private var networkType = NetworkType.NETWORK_TYPE_UNKNOWN

    /**
     * Non-null once initialize has found a ConnectivityManager; it is set before the callback is
     * registered.
     */
    private var connectivityManager: ConnectivityManager? = null

    @JvmStatic
    fun getNetworkType(): NetworkType = networkType

    @Synchronized
    internal fun initialize(context: Context) {
        // Later calls return at once, so the callback is registered at most once.
        if (connectivityManager != null) return
        val manager = DeviceUtils.getConnectivityManager(context) ?: return
        connectivityManager = manager
        networkType = typeOf(manager.getNetworkCapabilities(manager.activeNetwork))
        // A failed registration is swallowed; the type then stays at the value read above.
        runCatching {
            manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                    networkType = typeOf(capabilities)
                }

                override fun onLost(network: Network) {
                    // Losing the default network reports offline until capabilities arrive for a
                    // new one.
                    networkType = NetworkType.NETWORK_TYPE_OFFLINE
                }
            })
        }
    }

    private fun typeOf(capabilities: NetworkCapabilities?): NetworkType = when {
        capabilities == null -> NetworkType.NETWORK_TYPE_OFFLINE
        // The order of these checks decides: a network with both Wi-Fi and cellular transports
        // reports WIFI.
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.NETWORK_TYPE_WIFI
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.NETWORK_TYPE_MOBILE
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.NETWORK_TYPE_ETHERNET
        else -> NetworkType.NETWORK_TYPE_UNKNOWN
    }
}
