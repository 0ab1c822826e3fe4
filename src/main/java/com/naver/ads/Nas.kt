package com.naver.ads

import android.content.Context
import android.webkit.WebSettings
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.Deferrer
import com.naver.ads.internal.AdvertisingInfoProvider
import com.naver.ads.internal.ApplicationPropertiesImpl
import com.naver.ads.internal.ContextHolder
import com.naver.ads.internal.DevicePropertiesImpl
import com.naver.ads.properties.AdvertisingProperties
import com.naver.ads.properties.ApplicationProperties
import com.naver.ads.properties.DeviceProperties

/**
 * What the ad SDKs read of the app and the device, from the application context that NasInitializer
 * keeps at the app's start. The advertising id is fetched in the background (empty without Google
 * Play services); the last one fetched is kept.
 */
object Nas {
    @Volatile
    private var cachedAdvertisingProperties: AdvertisingProperties = AdvertisingProperties.EMPTY_ADVERTISING_PROPERTIES

    private val context: Context
        get() = checkNotNull(ContextHolder.applicationContext) { "The SDK has not started." }

    @JvmStatic
    fun getApplicationProperties(): ApplicationProperties = ApplicationPropertiesImpl.fromContext(context)

    @JvmStatic
    fun getDeviceProperties(): DeviceProperties = DevicePropertiesImpl(context)

    @JvmStatic
    fun getAdvertisingProperties(): Deferred<AdvertisingProperties> = Deferrer.callInBackground {
        AdvertisingInfoProvider.fromContext(context).also { cachedAdvertisingProperties = it }
    }

    @JvmStatic
    fun getCachedAdvertisingProperties(): AdvertisingProperties = cachedAdvertisingProperties

    @JvmStatic
    fun getUserAgent(): String = WebSettings.getDefaultUserAgent(context)
}
