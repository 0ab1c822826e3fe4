package com.naver.ads.internal

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.naver.ads.properties.AdvertisingProperties

/** The advertising id as Google Play services tells it. */
internal data class AdvertisingInfoProvider(
    override val advertiserId: String?,
    override val isLimitAdTracking: Boolean,
    override val appSetId: String?,
) : AdvertisingProperties {

    companion object {
        fun createEmpty() = AdvertisingInfoProvider(null, false, null)

        /**
         * Asks Google Play services (blocking; not on the main thread); without them, or when they
         * fail, the properties are empty. The app set id is not read.
         */
        @JvmStatic
        fun fromContext(context: Context): AdvertisingInfoProvider = runCatching {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            AdvertisingInfoProvider(info.id, info.isLimitAdTrackingEnabled, null)
        }.getOrElse { createEmpty() }
    }
}
