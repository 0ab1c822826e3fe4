/*
 * Ties VAST parsing to the out-stream playback through a request counter. Each requestAndPlayAds
 * call destroys the previous manager, takes a new counter value and starts a parse. The parse
 * listener acts only while its captured value is still current, so results from a superseded
 * request or one that ended in destroy are dropped. Success creates the manager, attaches the
 * listeners, then initializes and starts it. Until a manager exists, resume, pause, suspend and
 * restore do nothing.
 */
package com.naver.ads.internal.video

import android.content.Context
import com.naver.ads.video.VastRequestSource
import com.naver.ads.video.VideoAdError
import com.naver.ads.video.VideoAdErrorCode
import com.naver.ads.video.VideoAdErrorListener
import com.naver.ads.video.VideoAdEvent
import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.VideoAdsManager
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.player.CompanionAdSlot
import com.naver.ads.video.player.OutStreamVideoAdPlayback
import com.naver.ads.video.player.OutStreamVideoPlayerController
import com.naver.ads.video.vast.ResolvedVast
import com.naver.ads.video.vast.SelectedAd
import com.naver.ads.video.vast.SelectedAd.Companion.linearAspectRatio
import com.naver.ads.video.vast.VastParser
import com.naver.ads.video.vast.VastParserListener
import com.naver.ads.video.vast.raw.Extension

/**
 * Parses the request's VAST document, then plays its ad in [adPlayback] through a [VideoAdsManager]
 * that reports to the given listeners; the other calls go to the manager once it exists. A parse
 * that ends after [destroy] plays nothing.
 */
internal class OutStreamVideoPlayerControllerImpl(
    private val context: Context,
    private val adPlayback: OutStreamVideoAdPlayback,
    private val companionAdSlot: CompanionAdSlot?,
    private val adErrorListener: VideoAdErrorListener?,
    private val adEventListener: VideoAdEvent.VideoAdEventListener?,
) : OutStreamVideoPlayerController {
    /**
     * Null until a parse succeeds, and null again after destroyManager; every lifecycle call
     * checks it first.
     */
    private var adsManager: VideoAdsManager? = null
    /**
     * Generation counter: each request and each destroy increments it, so a listener holding an
     * older value belongs to a superseded request.
     */
    private var request = 0

    override fun requestAndPlayAds(adsRequest: VideoAdsRequest) =
        requestAndPlayAds(adsRequest, VideoAdsRenderingOptions.Builder().build())

    override fun requestAndPlayAds(adsRequest: VideoAdsRequest, adsRenderingOptions: VideoAdsRenderingOptions) {
        // Ends the earlier ad's manager so it does not keep running against the same playback as
        // the new one.
        destroyManager()
        // Example: with request at 3 this call owns 4; a later request or destroy moves it to 5,
        // and this call's listener then ignores its results.
        val thisRequest = ++request
        adPlayback.initialize(adsRequest)
        // Precondition: the request's source must be a VastRequestSource, otherwise this cast
        // throws ClassCastException.
        VastParser.create().parse(adsRequest.source as VastRequestSource, adsRequest, object : VastParserListener {
            override fun onParsedResolvedVast(resolvedVast: ResolvedVast) {
                if (thisRequest != request) return
                // Uses the first selected ad that has a linear aspect ratio; when none has one,
                // the playback's ratio is left unchanged.
                resolvedVast.resolvedAds.filterIsInstance<SelectedAd>().firstNotNullOfOrNull { it.linearAspectRatio }
                    ?.let(adPlayback::setAspectRatio)
                adsManager = VideoAdsManager.create(
                    context, adsRequest, resolvedVast, adPlayback.getAdDisplayContainer(companionAdSlot)
                ).apply {
                    // Listeners are attached before initialize and start so they receive events
                    // from the very first one.
                    adErrorListener?.let(::addAdErrorListener)
                    adEventListener?.let(::addAdEventListener)
                    initialize(adsRenderingOptions)
                    start()
                }
            }

            override fun onFailedToParse(error: VideoAdLoadError, extensions: List<Extension>) {
                // Failures of a superseded or destroyed request are not reported to the error
                // listener.
                if (thisRequest == request) {
                    adErrorListener?.onAdError(VideoAdError(VideoAdErrorCode.VAST_LOAD_ERROR, error.message, error))
                }
            }
        })
    }

    override fun resume() {
        adsManager?.resume()
    }

    override fun pause() {
        adsManager?.pause()
    }

    override fun suspend() {
        adsManager?.let(adPlayback::suspend)
    }

    override fun restore() {
        adsManager?.let { adPlayback.restore(it) }
    }

    override fun destroy() {
        // Bumped before teardown so that a parse ending later sees a stale value and creates no
        // manager.
        request++
        adPlayback.destroy()
        destroyManager()
    }

    private fun destroyManager() {
        adsManager?.destroy()
        adsManager = null
    }
}
