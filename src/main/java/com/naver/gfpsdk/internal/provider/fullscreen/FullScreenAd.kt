/*
 * Loads a full-screen video ad from VAST markup on a background thread and later draws it into an
 * activity. loadFullScreenAd awaits loadVideoAd, which sends the markup as a single
 * VideoAdsRequest through ResourceRequest.load. VastLoadCallback turns the response into a
 * ResolvedAd2 and completes the deferred, which is then paired with a FullScreenVideoRenderer of
 * VIDEO type. The target activity sits in a weak reference shared through the companion object, so
 * setCurrentActivity must be called before showRewardAd. Pause, resume, release and configuration
 * changes reach the renderer only when it is a FullScreenVideoRenderer.
 */
package com.naver.gfpsdk.internal.provider.fullscreen

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.widget.FrameLayout
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.DeferredCompletionSource
import com.naver.ads.deferred.Deferrer
import com.naver.ads.util.ClickHandler
import com.naver.ads.util.Validate
import com.naver.ads.video.VastRequestSource
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.vast.ResolvedAd
import com.naver.ads.video.vast.ResolvedLinear
import com.naver.ads.video.vast.ResolvedVast
import com.naver.gfpsdk.GfpError
import com.naver.gfpsdk.GfpErrorType
import com.naver.gfpsdk.GfpSdk
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.internal.AdInfo
import com.naver.gfpsdk.internal.ResourceCallback
import com.naver.gfpsdk.internal.ResourceRequest
import com.naver.gfpsdk.internal.ResourceResponse
import com.naver.gfpsdk.internal.provider.RenderingOptions as AdRenderingOptions
import com.naver.gfpsdk.internal.provider.BaseAdRenderer
import com.naver.gfpsdk.internal.provider.BaseExpandableAd
import com.naver.gfpsdk.internal.provider.MarkupAdRenderer
import com.naver.gfpsdk.internal.provider.NdaMediaView
import com.naver.gfpsdk.internal.provider.ResolvedAd2
import com.naver.gfpsdk.internal.provider.ResolvedAdImpl
import com.naver.gfpsdk.internal.provider.FullScreenAdRenderingOptions as RewardRenderingOptions
import com.naver.gfpsdk.internal.provider.VideoResource
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Pairs a resolved ad with its renderer. fullScreenType decides how render converts the options
 * and whether showRewardAd attaches a markup web view.
 */
internal class FullScreenAd(
    resolvedAd: ResolvedAd2,
    private val renderer: BaseAdRenderer<out AdRenderingOptions>,
    val fullScreenType: FullScreenType,
) : BaseExpandableAd<AdRenderingOptions>(resolvedAd) {

    /**
     * The generic argument is erased at runtime, so this cast does not check the option type.
     */
    @Suppress("UNCHECKED_CAST")
    override val adRenderer: BaseAdRenderer<AdRenderingOptions>
        get() = renderer as BaseAdRenderer<AdRenderingOptions>

    /**
     * Null for any other renderer type, which turns release, pauseAd, resumeAd and
     * onConfigurationChanged into no-ops.
     */
    val fullScreenRenderer: FullScreenVideoRenderer?
        get() = renderer as? FullScreenVideoRenderer

    override fun render(context: Context, renderingOptions: AdRenderingOptions) {
        super.render(
            context,
            when (fullScreenType) {
                // Options must be FullScreenAdRenderingOptions, or the cast throws
                // ClassCastException. VIDEO gets media options, and every other type (MARKUP) gets
                // banner options.
                FullScreenType.VIDEO -> (renderingOptions as RewardRenderingOptions).toMediaRenderingOptions()
                else -> (renderingOptions as RewardRenderingOptions).toBannerOptions()
            }
        )
    }

    fun release() {
        fullScreenRenderer?.release()
    }

    fun pauseAd() {
        fullScreenRenderer?.pause()
    }

    fun resumeAd() {
        fullScreenRenderer?.resume()
    }

    fun showRewardAd(clickHandler: ClickHandler) {
        // The reference is null if setCurrentActivity was never called, and it may also have been
        // cleared. In both cases an error is reported and nothing is rendered.
        val activity = activityReference?.get() ?: run {
            adErrorListener?.onAdError(
                GfpError(
                    GfpErrorType.REWARDED_RENDERING_ERROR,
                    "GFP_INTERNAL_ERROR",
                    "Null activity"
                )
            )
            return
        }

        try {
            // The layout must be set before the lookups below, because findViewById searches the
            // activity's current content view.
            activity.setContentView(R.layout.gfp__ad__fullscreen_reward_ad_activity)
            val ndaMediaView: NdaMediaView = activity.findViewById(R.id.gfp__ad__reward_ad_media_view)
            val renderingOption: AdRenderingOptions = RewardRenderingOptions(clickHandler, ndaMediaView)
            render(activity, renderingOption)

            // MARKUP assumes the renderer is a MarkupAdRenderer. Its web view container is added
            // only after render has run.
            if (fullScreenType == FullScreenType.MARKUP) {
                val markupAdContainer: FrameLayout = activity.findViewById(R.id.gfp__ad__reward_ad_container)
                markupAdContainer.addView((renderer as MarkupAdRenderer).getController()?.adWebViewContainer)
            }
        } catch (e: Throwable) {
            // Failures from layout setup, casts or rendering are reported as rendering errors. The
            // exception message may be null.
            adErrorListener?.onAdError(
                GfpError(
                    GfpErrorType.REWARDED_RENDERING_ERROR,
                    "GFP_INTERNAL_ERROR",
                    e.message
                )
            )
        }
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        fullScreenRenderer?.onConfigurationChanged(newConfig)
    }

    enum class FullScreenType {
        VIDEO,
        MARKUP
    }

    companion object {
        const val ELAPSED_TIME_KEY = "elapsed_time"

        /**
         * Shared by every instance. The weak reference lets the activity be collected once it is
         * destroyed.
         */
        var activityReference: WeakReference<Activity>? = null

        val loadingFlag = AtomicBoolean(false)

        val skipDisabled = AtomicBoolean(false)

        @JvmStatic
        fun setCurrentActivity(activity: Activity) {
            activityReference = WeakReference(activity)
        }

        @JvmStatic
        fun loadFullScreenAd(
            adInfo: AdInfo,
            isPrivacyNeeded: Int,
            vastMaxRedirect: Int
        ): Deferred<FullScreenAd> {
            // If the trimmed VAST is blank, checkStringNotBlank throws inside the background task
            // and the returned deferred fails.
            return Deferrer.callInBackground {
                val vast = Validate.checkStringNotBlank(adInfo.vast.trim(), "Ad info(VAST) is blank.")
                val ad = Validate.checkNotNull(
                    Deferrer.await(loadVideoAd(vast, adInfo, isPrivacyNeeded, vastMaxRedirect))
                )
                // Reached only after a successful await. If the load fails, await throws first and
                // the flag keeps its previous value.
                loadingFlag.set(false)

                FullScreenAd(
                    ad,
                    FullScreenVideoRenderer(ad),
                    FullScreenType.VIDEO
                )
            }
        }

        @JvmStatic
        fun loadVideoAd(
            adm: String,
            adInfo: AdInfo,
            isPrivacyNeeded: Int,
            vastMaxRedirect: Int
        ): Deferred<ResolvedAd2> {
            // Non-positive timeouts fall back to 5000 ms. For example, 0 becomes 5000, while 3000
            // stays 3000.
            val vastLoadTimeout = if (adInfo.vastLoadTimeout > 0L) {
                adInfo.vastLoadTimeout
            } else {
                5000L
            }

            // Asks for one non-instream ad that autoplays, with muting taken from the SDK
            // properties.
            val videoAdsRequest = VideoAdsRequest(
                source = VastRequestSource.XmlSource(adm),
                adWillAutoPlay = true,
                adWillPlayMuted = GfpSdk.getSdkProperties().muteAudio,
                allowMultipleAds = false,
                maxRedirects = vastMaxRedirect,
                vastLoadTimeout = vastLoadTimeout,
                inStreamAd = false,
                extra = createRewardBundle(adInfo)
            )
            val request = ResourceRequest(
                requests = listOf(videoAdsRequest)
            )
            // Completed later by VastLoadCallback, either with the resolved ad or with an
            // exception.
            val completionSource = DeferredCompletionSource<ResolvedAd2>()
            ResourceRequest.load(
                request = request,
                callback = VastLoadCallback(adInfo, isPrivacyNeeded, completionSource, request),
            )
            return completionSource.deferred
        }

        /**
         * Returns the AdChoices URL of [resolvedAd], falling back to the privacy URL of [adInfo].
         * Throws if neither is present and [isPrivacyNeeded] is 1.
         */
        fun resolveAdChoiceUrl(resolvedAd: ResolvedVast, adInfo: AdInfo, isPrivacyNeeded: Int): String? {
            // AdChoices icon URL first, then the privacy URL. For example, an empty icon URL with
            // privacy URL "p" returns "p". If both are empty, the result is an exception when
            // isPrivacyNeeded is 1 and null otherwise.
            val adChoicesUrl = findAdChoicesUrl(resolvedAd)
            val prvacyUrl = adInfo.privacyInfo?.url
            return when {
                !adChoicesUrl.isNullOrEmpty() -> adChoicesUrl
                !prvacyUrl.isNullOrEmpty() -> prvacyUrl
                isPrivacyNeeded == 1 -> {
                    throw IllegalArgumentException("AdChoice is needed but it was empty.")
                }

                else -> null
            }
        }

        @JvmStatic
        fun findAdChoicesUrl(resolvedVast: ResolvedVast): String? {
            // Flattens the creatives of all resolved ads and keeps only linear ones. For each
            // linear, it takes the first icon whose program is "AdChoices". The first such
            // click-through URL found is returned.
            val creatives = resolvedVast.resolvedAds.flatMap(ResolvedAd::creatives)
            val linears = creatives.filterIsInstance<ResolvedLinear>()
            val adChoiceUrls = linears.mapNotNull {
                it.icons.find { icon -> icon.program == "AdChoices" }?.clickThroughUrlTemplate
            }
            return adChoiceUrls.firstOrNull()
        }

        fun createRewardBundle(adInfo: AdInfo): Bundle = Bundle().apply {
            try {
                adInfo.rewardInfo?.run {
                    // Flags equal to 1 count as true, and any other value counts as false.
                    putBoolean("show_close_button", this.closeButtonFlag == 1)
                    // Seconds become milliseconds, so 30 is stored as 30000.
                    putLong("reward_grant", this.rewardGrantSeconds * 1000L)
                    putBoolean("prevent_leave", this.preventLeaveFlag == 1)
                }

                // Only positive video load timeouts are stored.
                adInfo.videoLoadTimeout.takeIf { it > 0 }?.let {
                    putLong("video_load_timeout", it)
                }
                // The tag is always set unless an earlier step throws.
                putString("tag", "main_video")
            } catch (e: Throwable) {
                // Extras are best-effort; the bundle is returned with whatever was set.
            }
        }

        private class VastLoadCallback(
            private val adInfo: AdInfo,
            private val isPrivacyNeeded: Int,
            private val source: DeferredCompletionSource<ResolvedAd2>,
            private val resourceRequest: ResourceRequest,
        ) : ResourceCallback {
            override fun onResponse(request: ResourceRequest, response: ResourceResponse) {

                // transfer VAST
                val vasts: MutableMap<String, VideoResource> = mutableMapOf()
                var adChoicesUrl: String? = null
                try {
                    // A URL found in a later VAST overwrites one from an earlier VAST. Each
                    // VideoResource uses adInfo.link rather than the resolved AdChoices URL.
                    response.vasts.forEach { (id, vast) ->
                        resolveAdChoiceUrl(vast, adInfo, isPrivacyNeeded)?.let { adChoicesUrl = it }
                        val adChoiceLink = adInfo.link
                        vasts[id] = VideoResource(id, adChoiceLink, vast)
                    }
                } catch (e: Throwable) {
                    // A missing required AdChoices URL, or any other failure, fails the whole
                    // response. Only the message is kept, rewrapped as IllegalArgumentException.
                    source.setException(IllegalArgumentException(e.message))
                    return
                }

                // The URL goes into each request's extra bundle before ResolvedAdImpl is built
                // from those same requests.
                adChoicesUrl?.let { url ->
                    resourceRequest.requests.forEach {
                        it.extra?.putString("privacy_from_wf", url)
                    }
                }

                val resolveAd = ResolvedAdImpl(
                    videos = resourceRequest.requests,
                    vasts = vasts
                )

                source.setResult(resolveAd)
            }

            /**
             * Load failures are passed to the deferred unchanged.
             */
            override fun onFailure(request: ResourceRequest, exception: Exception) {
                source.setException(exception)
            }
        }
    }
}
