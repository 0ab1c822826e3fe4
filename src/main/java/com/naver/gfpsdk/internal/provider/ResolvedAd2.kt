package com.naver.gfpsdk.internal.provider

import com.naver.ads.video.VideoAdsRequest
import com.naver.gfpsdk.internal.NativeAdModels

/**
 * The resources of one resolved ad, looked up by key.
 */
internal interface ResolvedAd2 : ResourceLookup {
    fun getVideoAdsRequest(key: String): VideoAdsRequest?

    /* A native ad's parts (NativeResolvedAd); other ads have none. */
    val mediaType: NativeAdModels.MediaType? get() = null
    val slots: List<ResolvedAdForTemplate> get() = emptyList()
    fun getImageAsset(key: String): ResolvedAdImage? = getTextResource(key)
    fun getImage(key: String): ResolvedAdImage? = getTextResource(key)
    fun getLabel(key: String): LabelResource? = getDataResource(key)
    fun getProperty(key: String): LabelResource? = getDataResource(key)
    fun trackingInfo(key: String): SlotTrackingInfo? = getImageResource(key)
    fun templateName(): String? = null
    fun resolveImageDescription(): String? = null
}
