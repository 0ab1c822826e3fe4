package com.naver.ads.video.player

/** Names the URLs to call when an ad's impression happens (a VAST ad's `<Impression>`s, wrappers' included). */
interface ImpressionTrackingProvider {
    val impressionUrlTemplates: List<String>
}
