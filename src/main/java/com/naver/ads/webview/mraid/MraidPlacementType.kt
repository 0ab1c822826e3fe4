package com.naver.ads.webview.mraid

/** Where MRAID content is placed (an inline ad in the page). */
enum class MraidPlacementType {
    INLINE,
}
