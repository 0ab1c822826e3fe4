package com.naver.gfpsdk.properties

import com.naver.ads.util.ClickHandler

/** The SDK's own settings: its version and phase, OMID partner, request timeouts (ms), clicks, audio. */
interface SdkProperties {
    val sdkVersion: String
    val phase: String
    val omidPartnerName: String
    val bannerAdRequestTimeout: Long
    val videoAdRequestTimeout: Long
    val unifiedAdRequestTimeout: Long
    val rewardedAdRequestTimeout: Long
    val interstitialAdRequestTimeout: Long
    val clickHandler: ClickHandler
    val muteAudio: Boolean
}
