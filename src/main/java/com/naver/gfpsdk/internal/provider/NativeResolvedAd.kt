package com.naver.gfpsdk.internal.provider

import com.naver.ads.video.VideoAdsRequest
import com.naver.gfpsdk.LabelOption
import com.naver.gfpsdk.ResolvedImage
import com.naver.gfpsdk.internal.AdLink
import com.naver.gfpsdk.internal.EventTracker
import com.naver.gfpsdk.internal.NativeAdModels
import com.naver.gfpsdk.internal.TimedEventTracker
import com.naver.gfpsdk.provider.NativeAssetProvider

/** An image asset of a resolved ad, with the text that describes it. */
internal data class ResolvedAdImage(val image: ResolvedImage, val description: String?)

/** A slot's impression trackers; each is sent at most once. */
internal class SlotTrackingInfo(urls: List<String>) {
    val trackers: List<SlotImpressionTracker> = urls.map(::SlotImpressionTracker)
}

internal class SlotImpressionTracker private constructor(private val tracker: TimedEventTracker) :
    EventTracker by tracker {
    constructor(uri: String) : this(TimedEventTracker(uri))

    val impressed: Boolean get() = isTriggered
}

internal typealias ResolvedAd = ResolvedAd2

/**
 * A resolved native ad (or one of its slots): its labels, loaded images and trackers by key, its
 * media type, its slots and, for a slot, the name of its template.
 */
internal class NativeResolvedAd(
    private val labels: Map<String, LabelResource>,
    private val images: Map<String, ResolvedAdImage>,
    private val trackings: Map<String, SlotTrackingInfo> = emptyMap(),
    override val mediaType: NativeAdModels.MediaType? = null,
    override val slots: List<ResolvedAdForTemplate> = emptyList(),
    private val template: String? = null,
    /** Where a click on the ad goes when the clicked asset has no link of its own. */
    val link: AdLink? = null,
) : ResolvedAd2 {
    override fun getResource(key: String): MarkupResource? = null

    override fun getVideoResource(key: String): VideoResource? = null

    override fun getVideoAdsRequest(key: String): VideoAdsRequest? = null

    override fun destroy() = Unit

    override fun getDataResource(key: String): LabelResource? = labels[key]

    override fun getTextResource(key: String): ResolvedAdImage? = images[key]

    override fun getImageResource(key: String): SlotTrackingInfo? = trackings[key]

    override fun templateName(): String? = template

    override fun resolveImageDescription(): String? =
        images["main_image"]?.description ?: labels["title"]?.textValue
}

/** The ad's assets as the public templates read them: labels with their options, images. */
internal fun ResolvedAd2.toViewData(): NativeAssetProvider = object : NativeAssetProvider {
    private fun option(key: String): LabelOption? = getLabel(key)?.toLabelOption()
    override fun getAdvertiserNameWithOption() = option("advertiser")
    override fun getBodyWithOption() = option("body")
    override fun getCallToActionWithOption() = option("call_to_action")
    override fun getNoticeWithOption() = option("notice")
    override fun getExtraTextWithOption(key: String) = option(key)
    override fun getExtraImage(key: String) = getImage(key)?.image
}
