package com.naver.gfpsdk

import android.content.Context
import com.naver.gfpsdk.internal.Ad
import com.naver.gfpsdk.internal.AdProvider
import com.naver.gfpsdk.internal.NativeAdMutableParam
import com.naver.gfpsdk.internal.NativeSimpleParam
import com.naver.gfpsdk.internal.createAdapter
import com.naver.gfpsdk.internal.requestFirstAd
import com.naver.gfpsdk.provider.GfpAdAdapter
import com.naver.gfpsdk.provider.GfpNativeAdAdapter
import com.naver.gfpsdk.provider.GfpNativeSimpleAdAdapter
import com.naver.gfpsdk.provider.NativeAdapterListener
import com.naver.gfpsdk.provider.NativeNormalApi
import com.naver.gfpsdk.provider.NativeSimpleAdapterListener
import com.naver.gfpsdk.provider.NativeSimpleApi
import com.naver.gfpsdk.provider.ProviderConfiguration

/** What a host hears of a native ad it loads with [GfpNativeAdLoader]. */
abstract class NativeAdListener {
    /** A normal native ad: the host binds it to its GfpNativeAdView with trackView. */
    open fun onNativeAdLoaded(ad: NativeNormalApi) {}

    /** A simple native ad: the host shows it in its GfpNativeSimpleAdView with trackView. */
    open fun onNativeSimpleAdLoaded(ad: NativeSimpleApi) {}

    open fun onAdClicked() {}

    open fun onAdImpression() {}

    open fun onAdMuted() {}

    /** The ad failed to load or to render. */
    open fun onError(error: GfpError) {}
}

/**
 * Loads the native ad of the host's ad unit: makes the ad call, creates the adapter the ad's render
 * type names (normal "NN" or simple "NS") and hands the adapter's calls on to the host's listener.
 */
class GfpNativeAdLoader @JvmOverloads constructor(
    private val context: Context,
    private val adParam: AdParam,
    private val nativeAdOptions: GfpNativeAdOptions = GfpNativeAdOptions.Builder().build(),
    private val nativeSimpleAdOptions: GfpNativeSimpleAdOptions = GfpNativeSimpleAdOptions.Builder().build(),
) : NativeAdapterListener, NativeSimpleAdapterListener {
    private var adListener: NativeAdListener? = null
    private var adapter: GfpAdAdapter? = null

    fun setAdListener(listener: NativeAdListener?) {
        adListener = listener
    }

    fun loadAd() {
        requestFirstAd(adParam, { ad, responseTimeMillis ->
            runCatching { request(ad, responseTimeMillis) }
                .onFailure { fail(GfpError(GfpErrorType.LOAD_ERROR, "GFP_NO_ADAPTER", it.message)) }
        }, ::fail)
    }

    fun destroy() {
        adapter?.destroy()
        adapter = null
    }

    private fun request(ad: Ad, responseTimeMillis: Long) {
        when (AdProvider.fromValue(ad.renderType)) {
            AdProvider.NDA_NATIVE_SIMPLE -> createAdapter(context, adParam, ad, responseTimeMillis, ProviderConfiguration::getNativeSimpleAdAdapter).also { adapter = it }
                .requestAd(NativeSimpleParam(nativeSimpleAdOptions), this)
            else -> createAdapter(context, adParam, ad, responseTimeMillis, ProviderConfiguration::getNativeAdAdapter).also { adapter = it }
                .requestAd(NativeAdMutableParam(nativeAdOptions), this)
        }
    }

    private fun fail(error: GfpError) {
        adListener?.onError(error)
    }

    override fun onAdLoaded(adapter: GfpNativeAdAdapter, nativeNormalApi: NativeNormalApi) {
        adListener?.onNativeAdLoaded(nativeNormalApi)
    }

    override fun onAdLoaded(adapter: GfpNativeSimpleAdAdapter, nativeSimpleApi: NativeSimpleApi) {
        adListener?.onNativeSimpleAdLoaded(nativeSimpleApi)
    }

    override fun onAdClicked(adapter: GfpNativeAdAdapter) { adListener?.onAdClicked() }

    override fun onAdClicked(adapter: GfpNativeSimpleAdAdapter) { adListener?.onAdClicked() }

    override fun onAdImpression(adapter: GfpNativeAdAdapter) { adListener?.onAdImpression() }

    override fun onAdImpression(adapter: GfpNativeSimpleAdAdapter) { adListener?.onAdImpression() }

    override fun onAdMuted(adapter: GfpNativeAdAdapter) { adListener?.onAdMuted() }

    override fun onAdMuted(adapter: GfpNativeSimpleAdAdapter) { adListener?.onAdMuted() }

    override fun onLoadError(adapter: GfpNativeAdAdapter, gfpError: GfpError) = fail(gfpError)

    override fun onLoadError(adapter: GfpNativeSimpleAdAdapter, gfpError: GfpError) = fail(gfpError)

    override fun onStartError(adapter: GfpNativeAdAdapter, gfpError: GfpError) = fail(gfpError)

    override fun onStartError(adapter: GfpNativeSimpleAdAdapter, gfpError: GfpError) = fail(gfpError)

    override fun onExpandableAdEvent(adapter: GfpNativeSimpleAdAdapter, event: ExpandableAdEvent) = Unit
}
