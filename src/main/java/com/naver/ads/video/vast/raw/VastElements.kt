/*
 * The plain elements of a VAST document, as the document writes them (VAST 4.x names).
 */
package com.naver.ads.video.vast.raw

import java.io.Serializable

/** `<AdSystem version>`: the ad server that returned the ad. */
data class AdSystem(val value: String?, val version: String?) : Serializable

/** The `adType` attribute of an `<Ad>`. */
enum class AdType {
    VIDEO,
    AUDIO,
    HYBRID;

    companion object {
        @JvmStatic
        fun parse(value: String?): AdType? = values().find { it.name.equals(value, ignoreCase = true) }
    }
}

/** `<Advertiser id>`. */
data class Advertiser(val id: String?, val name: String?) : Serializable

/** `<Category authority>`. */
data class Category(val authority: String?, val code: String?) : Serializable

/** `<Extension type>` with its inner XML as written. */
data class Extension(val type: String?, val xml: String) : Serializable

/** `<Pricing model currency>`. */
data class Pricing(val model: String?, val currency: String?, val value: String?) : Serializable

/** `<Verification vendor>`: its script URLs and `<VerificationParameters>`. */
data class Verification(
    val vendor: String?,
    val javaScriptResourceUrls: List<String>,
    val parameters: String?,
) : Serializable

/** `<ViewableImpression>`: the URLs for each viewability outcome. */
data class ViewableImpression(
    val viewable: List<String>,
    val notViewable: List<String>,
    val viewUndetermined: List<String>,
) : Serializable

/** `<StaticResource creativeType>`. */
data class StaticResource(val creativeType: String?, val content: String?) : Serializable

/** `<MediaFile delivery type width height bitrate>` of a linear creative; [bitrate] in kbps. */
data class MediaFile(
    val url: String,
    val delivery: String?,
    val type: String?,
    val width: Int,
    val height: Int,
    val bitrate: Int?,
) : Serializable
