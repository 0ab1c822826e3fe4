/*
 * Watches network link properties and adds a breadcrumb to the registered EventHub whenever
 * private DNS activity or its server name changes. register stores the hub and subscribes
 * networkCallback for all networks, close unsubscribes and drops the hub, and snapshot returns the
 * last seen values. The registered flag lives in the companion object, so at most one instance
 * holds a live registration at a time; another instance's register does nothing until the first
 * one closes.
 */
package com.naver.ads.internal

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import com.naver.ads.NasLogger
import com.naver.ads.inspector.EventBreadcrumb
import com.naver.ads.inspector.EventCrawler
import com.naver.ads.inspector.EventHub
import com.naver.ads.util.DeviceUtils
import com.naver.ads.util.Validate
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean

class PrivateDnsChangeEventCrawler(
    context: Context
) : EventCrawler, Closeable {

    private val context = context.applicationContext
    private lateinit var connectivityManager: ConnectivityManager
    private var eventHub: EventHub? = null
    /**
     * Starts as inactive with no server name, so a first callback reporting that same state emits
     * no breadcrumb.
     */
    private var privateDnsActive: Boolean = false
    private var privateDnsServerName: String? = null
    /**
     * Set only after registerNetworkCallback succeeds, so close on an instance whose register
     * failed or was skipped leaves the shared flag alone.
     */
    private var ownsRegistration: Boolean = false

    override fun register(hub: EventHub) {
        // compareAndSet on the shared flag lets just one caller proceed; the others return without
        // storing the hub.
        if (registered.compareAndSet(false, true)) {
            this.eventHub = hub
            try {
                connectivityManager = Validate.checkNotNull(DeviceUtils.getConnectivityManager(context))
                connectivityManager.registerNetworkCallback(
                    NetworkRequest.Builder().build(),
                    networkCallback
                )
                ownsRegistration = true
            } catch (e: Exception) {
                NasLogger.w(LOG_TAG, "Failed to register PrivateDnsChangeEventCrawler.")
                // Clearing the flag on failure lets a later register, on this or another instance,
                // try again.
                registered.set(false)
            }
        }
    }

    override fun close() {
        // connectivityManager is lateinit and is assigned only by register, so unregister only
        // when this instance holds the registration.
        if (ownsRegistration && registered.compareAndSet(true, false)) {
            connectivityManager.unregisterNetworkCallback(networkCallback)
            ownsRegistration = false
        }
        eventHub = null
    }

    private fun onPrivateDnsChanged(privateDnsActive: Boolean, privateDnsServerName: String?) {
        // Old values are read before the fields are overwritten below, so the breadcrumb carries
        // both. A null server name is recorded as "Unknown".
        val oldPrivateDnsActive = this.privateDnsActive
        val newPrivateDnsActive = privateDnsActive
        val oldPrivateDnsServerName = this.privateDnsServerName ?: UNKNOWN_VALUE
        val newPrivateDnsServerName = privateDnsServerName ?: UNKNOWN_VALUE
        // Without a hub, before register or after close, no breadcrumb is sent, yet the fields
        // below are still updated.
        eventHub?.let { eventHub ->
            val event = mapOf(
                "oldPrivateDnsActive" to oldPrivateDnsActive,
                "newPrivateDnsActive" to newPrivateDnsActive,
                "oldPrivateDnsServerName" to oldPrivateDnsServerName,
                "newPrivateDnsServerName" to newPrivateDnsServerName,
            )
            eventHub.addBreadcrumb(EventBreadcrumb("system", "device.event", event))
        }
        this.privateDnsActive = privateDnsActive
        this.privateDnsServerName = privateDnsServerName
    }

    val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties)
            // isPrivateDnsActive and privateDnsServerName exist only from API 28, so older devices
            // never report changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // A difference in either field counts as a change. For example, going from
                // inactive/null to active with a named server emits one breadcrumb, and a repeat
                // callback with the same values emits none.
                if (privateDnsActive != linkProperties.isPrivateDnsActive || privateDnsServerName != linkProperties.privateDnsServerName) {
                    onPrivateDnsChanged(linkProperties.isPrivateDnsActive, linkProperties.privateDnsServerName)
                }
            }
        }
    }

    fun snapshot(): PrivateDnsProperties {
        return PrivateDnsProperties(
            privateDnsActive = privateDnsActive,
            privateDnsServerName = privateDnsServerName
        )
    }

    data class PrivateDnsProperties(
        val privateDnsActive: Boolean,
        val privateDnsServerName: String?,
    )

    companion object {
        private const val LOG_TAG = "e0"
        private const val UNKNOWN_VALUE = "Unknown"
        private val registered = AtomicBoolean(false)

        @JvmStatic
        fun noOp() {
            // no-op
        }
    }

}
