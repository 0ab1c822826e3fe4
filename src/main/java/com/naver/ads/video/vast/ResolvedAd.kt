/*
 * Declares the read-only, parcelable shape of one ad after VAST resolution, including impression
 * tracking through ImpressionTrackingProvider. Implementations supply all ad-level metadata, such
 * as identity, pricing, verifications, pod placement and wrapper flags, plus the resolved
 * creatives.
 */
package com.naver.ads.video.vast

import android.os.Parcelable
import com.naver.ads.video.player.ImpressionTrackingProvider
import com.naver.ads.video.vast.raw.AdSystem
import com.naver.ads.video.vast.raw.AdType
import com.naver.ads.video.vast.raw.Advertiser
import com.naver.ads.video.vast.raw.Category
import com.naver.ads.video.vast.raw.Extension
import com.naver.ads.video.vast.raw.Pricing
import com.naver.ads.video.vast.raw.Verification
import com.naver.ads.video.vast.raw.ViewableImpression

interface ResolvedAd : ImpressionTrackingProvider, Parcelable {
    val id: String?
    val adSystem: AdSystem?
    val adTitle: String?
    val description: String?
    val advertiser: Advertiser?
    val pricing: Pricing?
    val survey: String?
    val errorUrlTemplates: List<String>
    /**
     * Collections are non-null types, so implementations expose an empty list when nothing was
     * present.
     */
    val categories: List<Category>
    val blockedAdCategories: List<String>
    val viewableImpression: ViewableImpression?
    val extensions: List<Extension>
    val adVerifications: List<Verification>
    /**
     * Each entry is already resolved, so consumers work with ResolvedCreative rather than raw
     * elements.
     */
    val creatives: List<ResolvedCreative>
    val adType: AdType?
    val sequence: Int?
    val adChoiceUrl: String?
    val expires: Int?
    val adServingId: String?
    val adPodInfo: ResolvedAdPodInfo?
    val fallbackOnNoAd: Boolean?
    val allowMultipleAds: Boolean
    /**
     * Unlike fallbackOnNoAd, these two flags are non-null and always carry a value.
     */
    val followAdditionalWrappers: Boolean
}
