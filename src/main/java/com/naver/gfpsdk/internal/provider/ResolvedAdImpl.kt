package com.naver.gfpsdk.internal.provider

import com.naver.ads.video.VideoAdsRequest

/**
 * A resolved ad held in maps: markups and VAST resources by key, video requests by the "tag" of
 * their extra bundle.
 */
internal class ResolvedAdImpl(
    private val markupResources: Map<String, MarkupResource> = emptyMap(),
    private val videos: List<VideoAdsRequest> = emptyList(),
    private val vasts: Map<String, VideoResource> = emptyMap(),
) : ResolvedAd2 {
    override fun getResource(key: String): MarkupResource? = markupResources[key]

    override fun getVideoResource(key: String): VideoResource? = vasts[key]

    override fun getVideoAdsRequest(key: String): VideoAdsRequest? =
        videos.firstOrNull { it.extra?.getString("tag") == key }

    override fun getImageResource(key: String): SlotTrackingInfo? = null

    override fun getTextResource(key: String): ResolvedAdImage? = null

    override fun getDataResource(key: String): LabelResource? = null

    override fun destroy() = Unit
}
