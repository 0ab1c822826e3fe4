package com.naver.gfpsdk.internal

import android.content.Context
import android.os.Bundle
import com.naver.ads.deferred.Deferrer
import com.naver.ads.network.Caller
import com.naver.ads.network.Response
import com.naver.gfpsdk.AdParam
import com.naver.gfpsdk.GfpError
import com.naver.gfpsdk.GfpErrorType
import com.naver.gfpsdk.provider.GfpAdAdapter
import com.naver.gfpsdk.provider.Provider
import com.naver.gfpsdk.provider.ProviderConfiguration

/**
 * Makes the ad call for the ad unit of [adParam] and hands on the first ad of the answer with the
 * milliseconds the call took, or the error: the server's no-fill, or a call that failed.
 */
internal fun requestFirstAd(adParam: AdParam, onAd: (Ad, Long) -> Unit, onError: (GfpError) -> Unit) {
    val requestTimeMillis = System.currentTimeMillis()
    RequestFactory.createAdRequest(adParam, Deferrer.forResult(Bundle()))
        .enqueue(object : Caller.Callback<AdCallResponse> {
            override fun onResponse(caller: Caller<AdCallResponse>, response: Response<AdCallResponse>) {
                val responseTimeMillis = System.currentTimeMillis() - requestTimeMillis
                response.body.ads.firstOrNull()?.let { onAd(it, responseTimeMillis) } ?: onError(response.body.error!!)
            }

            override fun onFailure(caller: Caller<AdCallResponse>, exception: Exception) =
                onError(GfpError(GfpErrorType.LOAD_ERROR, "GFP_FAILED_TO_REQUEST_AD", exception.message))
        })
}

/**
 * Creates the adapter for [ad]: of the registered provider configurations' adapters of one format
 * ([adapterOf]), the one whose @Provider render type is the ad's, passing over the provider types
 * the initialization named invalid. Its extras carry the ad call's
 * response time ([GfpAdAdapter.ADCALL_RES_TIME]).
 */
internal fun <T : GfpAdAdapter> createAdapter(
    context: Context,
    adParam: AdParam,
    ad: Ad,
    responseTimeMillis: Long,
    adapterOf: (ProviderConfiguration) -> Class<out T>,
): T {
    val renderType = AdProvider.fromValue(ad.renderType)
    val adapterClass = ProviderRegistry.providerConfigurations
        .filter { it.providerType !in ProviderRegistry.invalidProviderTypes }
        .mapNotNull { runCatching { adapterOf(it) }.getOrNull() }
        .firstOrNull { it.getAnnotation(Provider::class.java)?.renderType == renderType }
        ?: throw IllegalStateException("No adapter for render type ${ad.renderType}.")
    val eventLogSender = EventLogSender(ad.eventTracking?.toEventTrackerMap() ?: EventTrackerMap(), EventTrackerMap(), null)
    return adapterClass
        .getDeclaredConstructor(Context::class.java, AdParam::class.java, Ad::class.java, EventLogSender::class.java, Bundle::class.java)
        .apply { isAccessible = true }
        .newInstance(context, adParam, ad, eventLogSender, Bundle().apply { putLong(GfpAdAdapter.ADCALL_RES_TIME, responseTimeMillis) })
}
