package com.naver.gfpsdk.internal.provider

import android.content.Context
import com.naver.ads.deferred.Deferred
import com.naver.gfpsdk.GfpAdChoicesData
import com.naver.gfpsdk.GfpNativeAdOptions
import com.naver.gfpsdk.internal.AdInfo
import com.naver.gfpsdk.internal.AutoPlayConfig
import com.naver.gfpsdk.internal.NativeAdModels
import com.naver.gfpsdk.internal.SlotsType
import com.naver.gfpsdk.internal.VideoAdsRequestParam

internal typealias NativeAdBindingData = NativeNormalAdRenderingOptions

/**
 * A normal native ad (or one slot of a rich-media ad): its resolved assets drawn into the host's
 * GfpNativeAdView by a NativeNormalAdRenderer, with its image or slots as the media.
 */
internal class NativeNormalAd(
    resolvedAd: ResolvedAd2,
    nativeAdOptions: GfpNativeAdOptions,
    adChoicesData: GfpAdChoicesData?,
) : BaseExpandableAd<NativeNormalAdRenderingOptions>(resolvedAd) {
    override val adRenderer = NativeNormalAdRenderer(
        resolvedAd, adChoicesData, nativeAdOptions.getRenderingInitializer().getResolvedTheme(),
        createMediaRenderer(resolvedAd, nativeAdOptions), null
    )

    companion object {
        private fun createMediaRenderer(resolvedAd: ResolvedAd2, options: GfpNativeAdOptions): NdaMediaRenderer? = when {
            resolvedAd.slots.isNotEmpty() -> RichMediaSlotsAd(resolvedAd, options, SlotsType.SLIDE_HORIZONTAL_1)
            resolvedAd.mediaType == NativeAdModels.MediaType.IMAGE && resolvedAd.getImageAsset("main_image") != null ->
                NativeImageRenderer(resolvedAd, AspectRatioImageView.Factory())
            else -> null
        }

        /** Resolves the ad's assets (images loaded) into a normal native ad. */
        fun resolve(
            context: Context,
            adInfo: AdInfo,
            nativeAdOptions: GfpNativeAdOptions,
            autoPlayConfig: AutoPlayConfig,
            vastMaxRedirect: Int,
        ): Deferred<NativeNormalAd> {
            val nativeData = NativeAdProvider.getNativeData(adInfo)
            val adChoicesData = NativeAdProvider.getAdChoicesData(adInfo, context)
            return NativeAdProvider.resolveMedia(
                nativeData, NativeAdProvider.defaultScale, VideoAdsRequestParam(true, true, vastMaxRedirect),
                nativeAdOptions.getRenderingInitializer().getResolvedTheme()
            ).continueWithInBackground { NativeNormalAd(requireNotNull(it.result), nativeAdOptions, adChoicesData) }
        }

        /** A slot of a rich-media ad, drawn without ad choices of its own. */
        fun create(resolvedAdForTemplate: ResolvedAdForTemplate, nativeAdOptions: GfpNativeAdOptions) =
            NativeNormalAd(resolvedAdForTemplate, nativeAdOptions, null)
    }
}
