/*
 * Holds playback and redirect settings and combines them with a request source and a tag to build
 * a VideoAdsRequest. By default the ad autoplays muted, follows up to five redirects and uses
 * video click tags.
 */
package com.naver.gfpsdk.internal

import com.naver.ads.video.VastRequestSource
import com.naver.ads.video.VideoAdsRequest

class VideoAdsRequestParam(
    private val adWillAutoPlay: Boolean = true,
    private val adWillPlayMuted: Boolean = true,
    private val maxRedirects: Int = 5,
    private val useVideoClicksTag: Boolean = true
) {
    fun createVideoAdsRequest(source: VastRequestSource, tag: String): VideoAdsRequest {
        val bundle = ResourceRequest.BundleFactory.createBundle(tag)
        // The fourth argument is always false here, and the tag becomes the request's extra
        // bundle.
        return VideoAdsRequest(
            source,
            adWillAutoPlay,
            adWillPlayMuted,
            false,
            maxRedirects,
            useVideoClicksTag = useVideoClicksTag,
            extra = bundle,
        )
    }
}
