/*
 * Builds NativeAdProvider2 instances from an AdInfo by resolving the ad, choosing a media renderer
 * and wrapping it with binding, ad-choices and optional media-extension parts. resolveAsync runs
 * resolveNativeAd in the background; that method calls resolveAdPair, which blocks on deferred
 * resolution, then createRenderer, then createMediaExtensionAd. A resolution status starts as not
 * premium and is upgraded or downgraded by the media-extension step; it travels both into the
 * provider and into any NativeAdResolveException raised along the way.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import com.naver.ads.NasLogger
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.Deferrer
import com.naver.ads.util.Validate
import com.naver.gfpsdk.GfpNativeAdOptions
import com.naver.gfpsdk.GfpNativeSimpleAdOptions
import com.naver.gfpsdk.internal.AdInfo
import com.naver.gfpsdk.internal.AutoPlayConfig
import com.naver.gfpsdk.internal.model.MediaExtension
import com.naver.gfpsdk.internal.NativeAdType
import com.naver.gfpsdk.internal.NativeData
import com.naver.gfpsdk.internal.SlotsType
import com.naver.gfpsdk.internal.VideoAdsRequestParam
import com.naver.gfpsdk.provider.NativeAdResolveResult

internal class NativeAdProvider2(
    resolvedAd: ResolvedAd2,
    resolveResult: NativeAdResolveResult,
    expireTimeMillis: Long,
    mediaAltText: String?,
    renderer: NativeSimpleRenderer,
) : NativeAdProvider<NativeSimpleAdRenderingOptions?>(
    resolvedAd,
    resolveResult,
    expireTimeMillis,
    mediaAltText,
    renderer
) {
    companion object NativeAdFactory {
        /**
         * Banner-image ads resolve their media directly and return no NativeNormalAd; all other
         * styles resolve a NativeNormalAd and take its resolvedAd. Deferrer.await blocks the
         * calling thread, which is why callers reach this through the background path. A null
         * resolvedAd is rejected by checkNotNull before the pair is returned.
         */
        fun resolveAdPair(
            context: Context,
            adInfo: AdInfo,
            autoPlayConfig: AutoPlayConfig,
            vastMaxRedirect: Int,
            nativeAd: NativeData,
            nativeAdOptions: GfpNativeAdOptions
        ): Pair<ResolvedAd2, NativeNormalAd?> {
            val resolvedAd: ResolvedAd2?
            val resolvedNativeAd: NativeNormalAd?
            if (getAdStyleType(adInfo) === NativeAdType.BANNER_IMAGE) {
                val videoAdsRequestParam =
                    VideoAdsRequestParam(true, true, vastMaxRedirect)
                resolvedAd = Deferrer.await(
                    resolveMedia(
                        nativeAd, defaultScale, videoAdsRequestParam
                    )
                )
                resolvedNativeAd = null
            } else {
                resolvedNativeAd = Deferrer.await(
                    NativeNormalAd.resolve(
                        context,
                        adInfo,
                        nativeAdOptions,
                        autoPlayConfig,
                        vastMaxRedirect
                    )
                )
                resolvedAd = resolvedNativeAd?.resolvedAd
            }
            return Validate.checkNotNull(resolvedAd) to resolvedNativeAd
        }

        /**
         * The cases are checked in order: banner image first, then the SLIDE_HORIZONTAL_1 slots
         * type, then a template picked from the style's visual key. The template branch needs a
         * non-null nativeAd, which resolveAdPair supplies only for non-banner styles, and an
         * unknown visual key is rejected.
         */
        internal fun createRenderer(adInfo: AdInfo, resolvedAd: ResolvedAd2, nativeAd: NativeNormalAd?, nativeAdOptions: GfpNativeAdOptions): NdaMediaRenderer {
            val nativeAdType = getAdStyleType(adInfo)
            val adMedia = getAdMedia(adInfo)
            val slotsType = SlotsType.fromName(adMedia?.type)
            return when {
                nativeAdType === NativeAdType.BANNER_IMAGE -> {
                    val imageViewFactory = AspectRatioImageView.Factory()
                    NativeImageRenderer(resolvedAd, imageViewFactory)
                }

                slotsType === SlotsType.SLIDE_HORIZONTAL_1 -> {
                    val smartChannelSlotsViewFactory = SmartChannelSlotsView.SmartChannelSlotsViewFactory()
                    RichMediaSlotsAd(resolvedAd, nativeAdOptions, slotsType, smartChannelSlotsViewFactory)
                }

                else -> {
                    val visualSpecKey =
                        getAdStyle(adInfo)?.key
                    val simpleTemplate = Validate.checkNotNull(
                        NativeSimpleTemplate.fromVisualKey(visualSpecKey),
                        "Invalid visual key: $visualSpecKey"
                    )
                    NativeSimpleTemplateAd(
                        resolvedAd, simpleTemplate, nativeAdOptions, Validate.checkNotNull(
                            nativeAd,
                            "Can't initiate NativeSimpleTemplateRenderer due to nullable NativeAd"
                        )
                    )
                }
            }
        }

        /**
         * A media extension with no pages, or none at all, yields null, so the ad is treated as
         * not premium.
         */
        fun createMediaExtensionAd(mediaExtension: MediaExtension?): MediaExtensionAdRenderer<out MediaExtensionView>? {
            if (mediaExtension != null && mediaExtension.pages.isNotEmpty()) {
                return MediaExtensionAdRenderer.create(mediaExtension)
            }
            return null
        }

        /**
         * The blocking resolution is moved off the caller's thread and its result or exception is
         * delivered through the returned Deferred.
         */
        internal fun resolveAsync(
            context: Context,
            adInfo: AdInfo,
            nativeSimpleAdOptions: GfpNativeSimpleAdOptions,
            autoPlayConfig: AutoPlayConfig,
            vastMaxRedirect: Int
        ): Deferred<NativeAdProvider2> =
            Deferrer.callInBackground {
                resolveNativeAd(
                    nativeSimpleAdOptions, adInfo, context, autoPlayConfig, vastMaxRedirect
                )
            }

        internal fun resolveNativeAd(
            nativeSimpleAdOptions: GfpNativeSimpleAdOptions,
            adInfo: AdInfo,
            context: Context,
            autoPlayConfig: AutoPlayConfig,
            vastMaxRedirect: Int
        ): NativeAdProvider2 {
            // Declared outside try so the catch block can report how far premium resolution got
            // when something fails.
            var adResolveResult = NativeAdResolveResult.NOT_PREMIUM
            try {
                val resolvedTheme = resolveTheme(nativeSimpleAdOptions)
                val nativeAd = getNativeData(adInfo)
                // The options built here always ask for a media view and carry the theme resolved
                // from the simple-ad options.
                val nativeAdOptions = GfpNativeAdOptions.Builder()
                    .setTheme(resolvedTheme)
                    .setHasMediaView(true)
                    .build()

                val (resolvedAd, nativeNormalAd) = resolveAdPair(
                    context, adInfo, autoPlayConfig, vastMaxRedirect, nativeAd, nativeAdOptions
                )
                val adaptedAdRenderer = createRenderer(
                    adInfo, resolvedAd, nativeNormalAd, nativeAdOptions
                )

                // runCatching keeps a broken media extension from failing the whole ad; the
                // failure only marks the result PREMIUM_BUT_FAILED.
                val mediaExtensionAdResult = runCatching {
                    createMediaExtensionAd(nativeAd.mediaExtensionData?.mediaExtension)
                }
                mediaExtensionAdResult.exceptionOrNull()?.let { e ->
                    NasLogger.w(
                        LOG_TAG,
                        e.message ?: "Failed to resolve MediaExtensionAd."
                    )
                    adResolveResult = NativeAdResolveResult.PREMIUM_BUT_FAILED
                }
                val mediaExtensionAd = mediaExtensionAdResult.getOrNull()

                // A non-null extension upgrades the result to PREMIUM; a failure already recorded
                // above leaves the value null, so the two updates never both apply.
                if (mediaExtensionAd != null) {
                    adResolveResult = NativeAdResolveResult.PREMIUM
                }
                val nativeAdBinder =
                    NativeAdBinder(nativeAd.bindingData, resolvedTheme, adResolveResult)
                // Ad-choices data is attached only when the renderer is not a simple template ad;
                // template ads get null here.
                val adChoicesData = if (adaptedAdRenderer !is NativeSimpleTemplateAd) {
                    getAdChoicesData(adInfo, context)
                } else {
                    null
                }
                val adaptedAdRendererWithOptions = NativeSimpleRenderer(
                    resolvedAd, adChoicesData, resolvedTheme, adaptedAdRenderer, mediaExtensionAd,
                    nativeAdBinder
                )
                return NativeAdProvider2(
                    resolvedAd,
                    adResolveResult,
                    adInfo.expireTime,
                    getMediaKey(nativeAd),
                    adaptedAdRendererWithOptions
                )

            } catch (e: Exception) {
                // Any failure, including validation failures in the helpers, is rethrown with the
                // resolution status reached so far, e.g. PREMIUM when a later step fails after a
                // successful extension.
                throw NativeAdResolveException(adResolveResult, e)
            }
        }

        private val LOG_TAG = "a1"
    }
}
