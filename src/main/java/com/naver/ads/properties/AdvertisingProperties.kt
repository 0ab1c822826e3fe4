/*
 * Describes the advertiser ID, limit-ad-tracking flag and app set ID, with a shared empty instance
 * from AdvertisingInfoProvider.
 */
package com.naver.ads.properties

import com.naver.ads.internal.AdvertisingInfoProvider

interface AdvertisingProperties {
    val advertiserId: String?
    val isLimitAdTracking: Boolean
    val appSetId: String?

    companion object {
        @JvmField
        val EMPTY_ADVERTISING_PROPERTIES: AdvertisingProperties = AdvertisingInfoProvider.Companion.createEmpty()
    }
}
