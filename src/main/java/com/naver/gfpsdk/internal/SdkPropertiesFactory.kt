package com.naver.gfpsdk.internal

import android.content.Intent
import android.net.Uri
import com.naver.ads.util.ClickHandler
import com.naver.gfpsdk.properties.SdkProperties

/** The SDK's properties; defaults holds its own values, create() a copy to use. */
internal data class SdkPropertiesFactory(
    override val sdkVersion: String = "1.0.0",
    override val phase: String = "release",
    override val omidPartnerName: String = "navercorp",
    override val bannerAdRequestTimeout: Long = 10_000L,
    override val videoAdRequestTimeout: Long = 10_000L,
    override val unifiedAdRequestTimeout: Long = 10_000L,
    override val rewardedAdRequestTimeout: Long = 10_000L,
    override val interstitialAdRequestTimeout: Long = 10_000L,
    /** Opens an ad's link in the app that views it (a browser). */
    override val clickHandler: ClickHandler = ClickHandler { context, uris ->
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uris.first())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }.isSuccess
    },
    override val muteAudio: Boolean = true
) : SdkProperties {
    fun create(): SdkProperties = copy()

    companion object {
        val defaults = SdkPropertiesFactory()
    }
}
