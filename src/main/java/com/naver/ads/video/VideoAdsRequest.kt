/*
 * Holds the settings for one video ad request: the ad source, playback flags, VAST loading limits,
 * content details and an optional Bundle of extras, and exposes the VAST-related ones through
 * VastParserOptions. Builder copies every field of an existing request, so buildUpon lets a caller
 * change a few values and build a new request while the old one stays as it is. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order and encoding. adChoiceNeeded
 * and alteredPrivacyUrl are not parcelled themselves; they are rebuilt from extra whenever a
 * request is constructed.
 */
package com.naver.ads.video

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.naver.ads.video.player.ContentProgressProvider
import com.naver.ads.video.vast.VastParserOptions

data class VideoAdsRequest(
    val source: VideoAdsRequestSource,
    val adWillAutoPlay: Boolean = true,
    val adWillPlayMuted: Boolean = false,
    override val allowMultipleAds: Boolean = DEFAULT_ALLOW_MULTIPLE_ADS,
    override val maxRedirects: Int = DEFAULT_MAX_REDIRECTS,
    override val vastLoadTimeout: Long = DEFAULT_VAST_LOAD_TIMEOUT,
    val inStreamAd: Boolean = true,
    val contentProgressProvider: ContentProgressProvider? = null,
    val contentDuration: Float? = -1.0f,
    val contentUrl: String? = null,
    val useVideoClicksTag: Boolean = true,
    val extra: Bundle? = null,
) : VastParserOptions, Parcelable {

    /**
     * [extra]에서 VAST 파싱에 사용하는 값들을 추출한다.
     */
    override val adChoiceNeeded: Int = extra?.getInt(KEY_AD_CHOICE_NEEDED) ?: 0
    /**
     * Both derived values are read once, when the request is constructed, so later edits to the
     * same Bundle do not change them; with no extra, adChoiceNeeded is 0 and alteredPrivacyUrl is
     * null.
     */
    override val alteredPrivacyUrl: String? = extra?.getString(KEY_ALTERNATIVE_PRIVACY_URL)

    /**
     * The returned Builder starts with this request's values, and its build creates a separate
     * instance.
     */
    fun buildUpon(): Builder {
        return Builder(this)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans are written as ints 1 or 0, and the field order here must match the reads in
     * Creator.createFromParcel, or every later field is read from the wrong position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(source, flags)
        parcel.writeInt(if (adWillAutoPlay) 1 else 0)
        parcel.writeInt(if (adWillPlayMuted) 1 else 0)
        parcel.writeInt(if (allowMultipleAds) 1 else 0)
        parcel.writeInt(maxRedirects)
        parcel.writeLong(vastLoadTimeout)
        parcel.writeInt(if (inStreamAd) 1 else 0)
        parcel.writeValue(contentProgressProvider)
        // A presence flag comes before the float, so null can be told apart from a real value; the
        // default -1.0f is not null and writes 1 followed by -1.0.
        if (contentDuration == null) {
            parcel.writeInt(0x0)
        } else {
            parcel.writeInt(0x1)
            parcel.writeFloat(contentDuration)
        }
        parcel.writeString(contentUrl)
        parcel.writeInt(if (useVideoClicksTag) 1 else 0)
        parcel.writeBundle(extra)
    }

    /**
     * The secondary constructor begins from a request built with the given source and all other
     * defaults; source is a val, so a Builder cannot switch it.
     */
    class Builder(adsRequest: VideoAdsRequest) {
        constructor(source: VideoAdsRequestSource) :
                this(VideoAdsRequest(source))

        val source: VideoAdsRequestSource = adsRequest.source
        var adWillAutoPlay: Boolean = adsRequest.adWillAutoPlay
        var adWillPlayMuted: Boolean = adsRequest.adWillPlayMuted
        var allowMultipleAds: Boolean = adsRequest.allowMultipleAds
        var maxRedirects: Int = adsRequest.maxRedirects
        var vastLoadTimeout: Long = adsRequest.vastLoadTimeout
        var inStreamAd: Boolean = adsRequest.inStreamAd
        var contentProgressProvider: ContentProgressProvider? = adsRequest.contentProgressProvider
        var contentDuration: Float? = adsRequest.contentDuration
        var contentUrl: String? = adsRequest.contentUrl
        var useVideoClicksTag: Boolean = adsRequest.useVideoClicksTag
        var extra: Bundle? = adsRequest.extra

        fun adWillAutoPlay(adWillAutoPlay: Boolean) = apply {
            this.adWillAutoPlay = adWillAutoPlay
        }

        fun adWillPlayMuted(adWillPlayMuted: Boolean) = apply {
            this.adWillPlayMuted = adWillPlayMuted
        }

        fun allowMultipleAds(allowMultipleAds: Boolean) = apply {
            this.allowMultipleAds = allowMultipleAds
        }

        fun maxRedirects(maxRedirects: Int) = apply {
            this.maxRedirects = maxRedirects
        }

        fun vastLoadTimeout(vastLoadTimeout: Long) = apply {
            this.vastLoadTimeout = vastLoadTimeout
        }

        fun inStreamAd(inStreamAd: Boolean) = apply {
            this.inStreamAd = inStreamAd
        }

        /**
         * These setters take non-null values, so a nullable field can be cleared only by assigning
         * null to its public var.
         */
        fun contentProgressProvider(contentProgressProvider: ContentProgressProvider) = apply {
            this.contentProgressProvider = contentProgressProvider
        }

        fun contentDuration(contentDuration: Float) = apply {
            this.contentDuration = contentDuration
        }

        fun contentUrl(contentUrl: String) = apply {
            this.contentUrl = contentUrl
        }

        fun useVideoClicksTag(value: Boolean) = apply {
            this.useVideoClicksTag = value
        }

        fun extra(extra: Bundle) = apply {
            this.extra = extra
        }

        /**
         * The arguments are passed by position and must stay in the constructor's parameter order.
         */
        fun build(): VideoAdsRequest {
            return VideoAdsRequest(
                source,
                adWillAutoPlay,
                adWillPlayMuted,
                allowMultipleAds,
                maxRedirects,
                vastLoadTimeout,
                inStreamAd,
                contentProgressProvider,
                contentDuration,
                contentUrl,
                useVideoClicksTag,
                extra,
            )
        }
    }

    class Creator : Parcelable.Creator<VideoAdsRequest> {
        /**
         * Reads follow the write order exactly. A null source throws at the !! assertion, and a
         * zero duration flag restores contentDuration as null with no float read.
         */
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel) = VideoAdsRequest(
            source = parcel.readParcelable<VideoAdsRequestSource>(VideoAdsRequest::class.java.classLoader)!!,
            adWillAutoPlay = parcel.readInt() != 0,
            adWillPlayMuted = parcel.readInt() != 0,
            allowMultipleAds = parcel.readInt() != 0,
            maxRedirects = parcel.readInt(),
            vastLoadTimeout = parcel.readLong(),
            inStreamAd = parcel.readInt() != 0,
            contentProgressProvider = parcel.readValue(VideoAdsRequest::class.java.classLoader) as ContentProgressProvider?,
            contentDuration = if (parcel.readInt() == 0) null else parcel.readFloat(),
            contentUrl = parcel.readString(),
            useVideoClicksTag = parcel.readInt() != 0,
            extra = parcel.readBundle(VideoAdsRequest::class.java.classLoader),
        )

        /**
         * Required by Parcelable.Creator for typed arrays; every slot starts as null.
         */
        override fun newArray(size: Int) = arrayOfNulls<VideoAdsRequest>(size)
    }

    companion object {
        /**
         * [extra] key read into [adChoiceNeeded].
         */
        const val KEY_AD_CHOICE_NEEDED: String = "is_ad_choice_needed"

        /**
         * [extra] key read into [alteredPrivacyUrl].
         */
        const val KEY_ALTERNATIVE_PRIVACY_URL: String = "alternative_privacy_url"

        @JvmField
        @Suppress("DEPRECATION")
        val CREATOR: Parcelable.Creator<VideoAdsRequest> = Creator()

        /**
         * Default VAST load timeout in milliseconds.
         */
        const val DEFAULT_VAST_LOAD_TIMEOUT: Long = 5 * 1000L

        /**
         * Default max redirect count.
         */
        const val DEFAULT_MAX_REDIRECTS: Int = 5

        /**
         * Default value of allowMultipleAds.
         */
        const val DEFAULT_ALLOW_MULTIPLE_ADS: Boolean = false
    }
}
