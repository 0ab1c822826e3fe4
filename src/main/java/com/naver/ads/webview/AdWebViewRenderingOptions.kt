package com.naver.ads.webview

import com.naver.ads.util.ClickHandler
import com.naver.ads.webview.mraid.MraidPlacementType

/** How an ad's markup is shown: its base URL, size, placement and the handler of its clicks. */
data class AdWebViewRenderingOptions(
    val baseUrl: String?,
    val size: AdWebViewSize,
    val placementType: MraidPlacementType,
    val clickHandler: ClickHandler,
)
