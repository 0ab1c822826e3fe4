package io.adrop.ads.nativeAd

/** The advertiser's profile shown with a native ad. */
data class AdropNativeAdProfile(
    val displayLogo: String,
    val displayName: String,
    val link: String,
)
