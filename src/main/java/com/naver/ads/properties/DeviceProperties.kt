package com.naver.ads.properties

import android.location.Location
import com.naver.ads.inspector.deviceevent.NetworkType
import java.util.Locale

/** The device as the SDK reports it, read when asked; null where the device cannot tell. */
interface DeviceProperties {
    val osVersion: String
    val manufacturer: String
    val deviceModel: String
    val networkType: NetworkType
    val networkCarrierName: String?
    val locale: Locale?
    val language: String?
    val country: String?

    /** In dp. */
    val screenWidth: Int?
    val screenHeight: Int?
    val realScreenWidthInPixels: Int?
    val realScreenHeightInPixels: Int?
    val displayMetricsDensity: Float?

    /** The last location the device knows, only when the host app may read it. */
    val location: Location?
}
