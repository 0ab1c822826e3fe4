/*
 * The resolve runs asynchronously. On success the provider and its resolve result are kept, and
 * the host gets an Api. That Api's trackView draws the whole GfpNativeSimpleAdView through the
 * provider's renderer, with this adapter as the rendering listener. On failure, the resolve result
 * and the error details are taken from the exception chain. destroy releases the renderer.
 */
package com.naver.gfpsdk.provider

import android.content.Context
import android.os.Bundle
import android.view.View
import com.naver.gfpsdk.AdParam
import com.naver.gfpsdk.ExpandableAdEvent
import com.naver.gfpsdk.GfpError
import com.naver.gfpsdk.GfpErrorType
import com.naver.gfpsdk.GfpNativeSimpleAdView
import com.naver.gfpsdk.internal.Ad
import com.naver.gfpsdk.internal.AdProvider
import com.naver.gfpsdk.internal.AdType
import com.naver.gfpsdk.internal.CreativeType2
import com.naver.gfpsdk.internal.EventLogSender
import com.naver.gfpsdk.internal.provider.AdEvent
import com.naver.gfpsdk.internal.provider.NativeAdProvider2
import com.naver.gfpsdk.internal.provider.NativeAdResolveException
import com.naver.gfpsdk.internal.provider.NativeSimpleAdRenderingOptions
import com.naver.gfpsdk.internal.provider.RenderingListener

/**
 * The NDA provider's simple native ad: resolves the ad (image banner, rich-media slots or a
 * template) and draws it into the host's GfpNativeSimpleAdView when the host tracks it.
 */
@Provider(creativeType = CreativeType2.NATIVE, productType = AdType.BANNER, renderType = AdProvider.NDA_NATIVE_SIMPLE)
internal class NdaNativeSimpleAdapter internal constructor(
    context: Context,
    adParam: AdParam,
    ad: Ad,
    eventReporter: EventLogSender,
    extraParameter: Bundle,
) : GfpNativeSimpleAdAdapter(context, adParam, ad, eventReporter, extraParameter),
    RenderingListener.RenderingEventListener {
    private var provider: NativeAdProvider2? = null

    override fun doRequestAd() {
        NativeAdProvider2.resolveAsync(
            context, adInfo, nativeSimpleAdOptions, autoPlayConfig, extraParameters.getInt("vast_max_redirect")
        ).addCompleteCallback { result ->
            runCatching { requireNotNull(result.result) }
                .onSuccess {
                    provider = it
                    // The resolve result is kept on both paths; on failure it comes from the
                    // exception chain and may be null.
                    adResolveResult = it.resolveResult
                    onPrepared(Api(it))
                }
                .onFailure {
                    // This walks the cause chain to the first NativeAdResolveException. Suppose a
                    // wrapper holds one whose own cause has the message "timeout": the error takes
                    // that exception's sub type and "timeout" as its message. With none in the
                    // chain, the sub type is GFP_FAILED_TO_RESOLVE and the message is the thrown
                    // exception's.
                    val cause = generateSequence(it) { e -> e.cause }.filterIsInstance<NativeAdResolveException>().firstOrNull()
                    adResolveResult = cause?.resolveResult
                    adError(GfpError(GfpErrorType.LOAD_ERROR, cause?.errorSubType ?: "GFP_FAILED_TO_RESOLVE", (cause?.cause ?: it).message))
                }
        }
        adRequested()
    }

    override fun onAdEvent(adEvent: AdEvent) = adEvent.dispatch(::adClicked, ::adMuted, ::lazyRenderMediaFailed)

    override fun onAdError(error: GfpError) = adError(error)

    /**
     * Expandable events are forwarded with this adapter given as their source.
     */
    override fun onExpandableAdEvent(event: ExpandableAdEvent) = getAdapterListener().onExpandableAdEvent(this, event)

    override fun destroy() {
        super.destroy()
        provider?.renderer?.destroy()
        provider = null
    }

    private inner class Api(private val provider: NativeAdProvider2) : NativeSimpleApi {
        override fun trackView(adView: GfpNativeSimpleAdView) {
            onStartTrackingView()
            // The host's whole view is passed under main_image, the only entry in the view map,
            // and this adapter is the rendering listener.
            provider.renderer.render(
                context,
                NativeSimpleAdRenderingOptions(getClickHandler(), mapOf("main_image" to adView), adView, nativeSimpleAdOptions),
                this@NdaNativeSimpleAdapter
            )
            onTrackViewSuccess(adView as View)
        }

        override fun untrackView() = onUntrackView()
    }
}
