/*
 * Holds the click handler and an optional media view for a full-screen ad, and converts them into
 * options for one of two renderers. The banner conversion fixes the placement, layout and banner
 * options to constant values. The media conversion needs mediaView to be present.
 */
package com.naver.gfpsdk.internal.provider

import com.naver.ads.util.ClickHandler
import com.naver.ads.util.Validate
import com.naver.ads.webview.mraid.MraidPlacementType
import com.naver.gfpsdk.BannerViewLayoutType
import com.naver.gfpsdk.GfpBannerAdOptions
import com.naver.gfpsdk.ResolvedTheme

internal data class FullScreenAdRenderingOptions(
    override val clickHandler: ClickHandler,
    val mediaView: NdaMediaView?
) : RenderingOptions {

    /**
     * Uses inline MRAID placement, fluid layout and a default-built GfpBannerAdOptions; the media
     * view is not passed on.
     */
    fun toBannerOptions() = MarkupAdRenderingOptions(
        clickHandler,
        MraidPlacementType.INLINE,
        false,
        BannerViewLayoutType.FLUID,
        GfpBannerAdOptions.Builder().build()
    )

    /**
     * Checks mediaView with Validate.checkNotNull, then fixes the background to black, the theme
     * to SYSTEM and the mute view to null. Image badge views keep their default empty map.
     */
    fun toMediaRenderingOptions() = RenderingOptions2(
        clickHandler,
        Validate.checkNotNull(mediaView, "MediaView is null on FullScreenAd Layout"),
        MediaExtensionRenderingOptions(ResolvedTheme.SYSTEM),
        RenderingOptions2.BackgroundType.BLACK,
        ResolvedTheme.SYSTEM,
        null
    )
}
