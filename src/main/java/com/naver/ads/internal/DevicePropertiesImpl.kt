/*
 * Reads every property afresh on each access from Build, system services, resources and
 * NetworkTypeChangeDetector, so values follow changes such as rotation or a new network. Nothing
 * is cached between calls.
 */
package com.naver.ads.internal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Process
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import com.naver.ads.inspector.deviceevent.NetworkType
import com.naver.ads.network.NetworkTypeChangeDetector
import com.naver.ads.properties.DeviceProperties
import com.naver.ads.util.DeviceUtils
import java.util.Locale

internal class DevicePropertiesImpl(private val context: Context) : DeviceProperties {

    override val osVersion: String
        get() = Build.VERSION.RELEASE

    override val manufacturer: String
        get() = Build.MANUFACTURER

    override val deviceModel: String
        get() = Build.MODEL

    override val networkType: NetworkType
        get() = NetworkTypeChangeDetector.getNetworkType()

    private val telephonyManager: TelephonyManager?
        get() = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    /**
     * A blank operator name becomes null.
     */
    override val networkCarrierName: String?
        get() = telephonyManager?.networkOperatorName?.ifBlank { null }

    @Suppress("DEPRECATION")
    override val locale: Locale?
        get() = context.resources.configuration.locale

    override val language: String?
        get() = locale?.language

    /**
     * Prefers the network's ISO country code, uppercased ("kr" becomes "KR"). Falls back to the
     * configuration locale's country when there is no telephony service or the code is blank.
     */
    override val country: String?
        get() = telephonyManager?.networkCountryIso?.ifBlank { null }?.uppercase(Locale.US) ?: locale?.country

    override val screenWidth: Int?
        get() = DeviceUtils.getScreenWidth(context)

    override val screenHeight: Int?
        get() = DeviceUtils.getScreenHeight(context)

    /**
     * The real metrics cover the whole display, including system bars, unlike the resources'
     * display metrics. The value is null without a window manager.
     */
    @Suppress("DEPRECATION")
    private val realMetrics: DisplayMetrics?
        get() = (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.let { manager ->
            DisplayMetrics().also { manager.defaultDisplay.getRealMetrics(it) }
        }

    override val realScreenWidthInPixels: Int?
        get() = realMetrics?.widthPixels

    override val realScreenHeightInPixels: Int?
        get() = realMetrics?.heightPixels

    override val displayMetricsDensity: Float?
        get() = context.resources?.displayMetrics?.density

    /**
     * Gives the passive provider's last known fix and never requests a new one. Any exception,
     * such as a SecurityException, yields null.
     */
    override val location: Location?
        get() = runCatching {
            val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .any { context.checkPermission(it, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED }
            // Returns null from the getter itself, since runCatching is inline; the fix is read
            // only when either location permission is granted.
            if (!granted) return null
            (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)
                ?.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
        }.getOrNull()
}
