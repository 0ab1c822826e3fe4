/*
 * Loading happens in two steps. doRequestAd resolves the ad asynchronously; on success it keeps
 * the ad, makes this adapter its event and error listener, and hands the host an Api. The host's
 * later trackView call on that Api fills and renders its views. The ad's events come back through
 * onAdEvent and onAdError, and destroy releases the kept ad.
 */
package com.naver.gfpsdk.provider

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.naver.gfpsdk.AdParam
import com.naver.gfpsdk.GfpError
import com.naver.gfpsdk.GfpErrorType
import com.naver.gfpsdk.GfpNativeAdView
import com.naver.gfpsdk.internal.Ad
import com.naver.gfpsdk.internal.AdProvider
import com.naver.gfpsdk.internal.AdType
import com.naver.gfpsdk.internal.CreativeType2
import com.naver.gfpsdk.internal.EventLogSender
import com.naver.gfpsdk.internal.provider.AdEvent
import com.naver.gfpsdk.internal.provider.AdLifecycleListener
import com.naver.gfpsdk.internal.provider.NativeAdBindingData
import com.naver.gfpsdk.internal.provider.NativeNormalAd

/**
 * The NDA provider's normal native ad: resolves the ad's assets and, when the host tracks its
 * GfpNativeAdView, fills the host's text views, binds their clicks and draws the media and ad choices.
 */
@Provider(creativeType = CreativeType2.NATIVE, productType = AdType.BANNER, renderType = AdProvider.NDA_NATIVE_NORMAL)
internal class NdaNativeAdapter internal constructor(
    context: Context,
    adParam: AdParam,
    ad: Ad,
    eventReporter: EventLogSender,
    extraParameter: Bundle,
) : GfpNativeAdAdapter(context, adParam, ad, eventReporter, extraParameter), AdEvent.AdEventListener, AdLifecycleListener {
    /**
     * Set only by a successful resolve; destroy uses it to release the ad.
     */
    private var nativeAd: NativeNormalAd? = null

    override fun doRequestAd() {
        // The redirect limit comes from the extra parameters, and getInt gives 0 when the key is
        // absent. A null result makes requireNotNull throw, which sends it down the failure path
        // as a load error.
        NativeNormalAd.resolve(context, adInfo, nativeAdOptions, autoPlayConfig, extraParameters.getInt("vast_max_redirect"))
            .addCompleteCallback { result ->
                runCatching { requireNotNull(result.result) }
                    .onSuccess { ad ->
                        nativeAd = ad
                        // Both listeners are set before onPrepared, so the ad's events reach
                        // onAdEvent and onAdError once the host holds the Api.
                        ad.setAdEventListener(this)
                        ad.setAdErrorListener(this)
                        onPrepared(Api(ad))
                    }
                    .onFailure { adError(GfpError(GfpErrorType.LOAD_ERROR, "GFP_FAILED_TO_RESOLVE", it.message)) }
            }
        // This comes after the callback is registered and does not wait for the resolve to finish.
        adRequested()
    }

    /**
     * Clicks, mutes and lazy media failures go to the base adapter; other event types are dropped.
     */
    override fun onAdEvent(adEvent: AdEvent) = adEvent.dispatch(::adClicked, ::adMuted, ::lazyRenderMediaFailed)

    override fun onAdError(error: GfpError) = adError(error)

    /** As the simple adapter does: the view observer's 1px impression is the rendered impression. */
    override fun onImpress1px() = adRenderedImpression()

    override fun destroy() {
        super.destroy()
        // The field is cleared after release, so a second destroy has no ad left to release.
        nativeAd?.destroy()
        nativeAd = null
    }

    private inner class Api(private val ad: NativeNormalAd) : NativeNormalApi {
        override fun trackView(adView: GfpNativeAdView) {
            onStartTrackingView()
            // Only the views the host has set are kept. A host with just a title and a media view
            // gives the map {title, main_image}.
            val views = mapOf(
                "title" to adView.titleView, "body" to adView.bodyView, "advertiser" to adView.advertiserView,
                "call_to_action" to adView.callToActionView, "notice" to adView.noticeView, "icon" to adView.iconView,
                "main_image" to adView.mediaView,
            ).mapNotNull { (key, view) -> view?.let { key to it } }.toMap()
            // A kept view gets the label's text only if it is a TextView and its key has a label.
            // Views such as the icon or media view are left unchanged here.
            views.forEach { (key, view) -> ad.resolvedAd.getLabel(key)?.let { (view as? TextView)?.text = it.textValue } }
            ad.render(context, NativeAdBindingData(getClickHandler(), views, adView, nativeAdOptions))
            // Success is reported only after render returns without throwing.
            onTrackViewSuccess(adView as View)
        }

        override fun untrackView() = onUntrackView()
    }
}

/** Hands a native ad's rendering event on to its adapter: a click, a mute, or media that failed to render. */
internal fun AdEvent.dispatch(clicked: () -> Unit, muted: () -> Unit, lazyRenderMediaFailed: () -> Unit) = when (type) {
    AdEvent.AdEventType.AD_CLICKED -> clicked()
    AdEvent.AdEventType.AD_MUTED -> muted()
    AdEvent.AdEventType.LAZY_RENDER_MEDIA_FAILED -> lazyRenderMediaFailed()
    else -> Unit
}
