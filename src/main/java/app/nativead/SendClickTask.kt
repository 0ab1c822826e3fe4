package app.nativead

import app.ads.AdEvent
import app.core.AdropSdk

internal class SendClickTask(private val client: AdropSdk, private val sourceAd: NativeAdView, private val adId: String) {

    internal suspend fun execute() {

        // The flag takes the send result, so it is only set after sending.
        sourceAd.clicked = client.api.sendEvent(
            AdEvent.AD_CLICK, adId,
            NativeAdView.unitIdOf(sourceAd)
        )

    }

}
