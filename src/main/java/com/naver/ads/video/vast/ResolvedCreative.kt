package com.naver.ads.video.vast

/** What every resolved creative has: its tracking events and where a click goes and is tracked. */
interface ResolvedCreative {
    val trackingEvents: List<Tracking>
    val clickThroughUrlTemplate: String?
    val clickTrackingUrlTemplates: List<String>
}
