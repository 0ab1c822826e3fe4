/*
 * Groups the JS-tag flag, banner layout type, host parameters and resolved theme as one value with
 * data-class equality and copy.
 */
package com.naver.gfpsdk.internal.provider

import com.naver.gfpsdk.BannerViewLayoutType
import com.naver.gfpsdk.HostParam
import com.naver.gfpsdk.ResolvedTheme

internal data class NdaAdWebViewRenderingOptions(
    val isJsTagUsed: Boolean,
    val bannerLayoutType: BannerViewLayoutType,
    val hostParam: HostParam,
    val resolvedTheme: ResolvedTheme,
)
