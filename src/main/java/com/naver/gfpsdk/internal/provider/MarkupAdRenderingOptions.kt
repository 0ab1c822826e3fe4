/*
 * Bundles the settings that markup banner rendering receives, namely the MRAID placement type, the
 * JS tag flag, the banner layout type and the banner ad options, alongside the click handler
 * required by RenderingOptions.
 */
package com.naver.gfpsdk.internal.provider

import com.naver.ads.util.ClickHandler
import com.naver.ads.webview.mraid.MraidPlacementType
import com.naver.gfpsdk.BannerViewLayoutType
import com.naver.gfpsdk.GfpBannerAdOptions

internal data class MarkupAdRenderingOptions(
    override val clickHandler: ClickHandler,
    val placementType: MraidPlacementType,
    val isJsTagUsed: Boolean,
    val bannerLayoutType: BannerViewLayoutType,
    val adOptions: GfpBannerAdOptions
) : RenderingOptions
