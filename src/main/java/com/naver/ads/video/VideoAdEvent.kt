package com.naver.ads.video

import com.naver.ads.video.vast.ResolvedAd

/** What the ads manager reports to its [VideoAdEvent.VideoAdEventListener]s. */
enum class VideoAdEventType {
    LOADED,
    STARTED,
    AD_PROGRESS,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    PAUSED,
    RESUMED,
    MUTED,
    UNMUTED,
    AD_CLICKED,
    SKIPPED,
    AD_CLOSE_REQUESTED,
    COMPLETED,
}

/** One event of the playing [ad]. */
class VideoAdEvent(val type: VideoAdEventType, val ad: ResolvedAd) {
    fun interface VideoAdEventListener {
        fun onVideoAdEvent(event: VideoAdEvent)
    }
}
