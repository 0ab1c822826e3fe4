package com.naver.gfpsdk

/** How a banner lays out its ad view: FLUID follows the ad's content. */
enum class BannerViewLayoutType {
    FLUID,
}

/** What the host tells a banner ad about the page it sits in. */
class HostParam
