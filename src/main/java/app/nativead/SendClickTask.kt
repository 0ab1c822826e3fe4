package app.nativead

import app.ads.AdEvent
import app.core.AdropSdk

internal class SendClickTask(private val client: AdropSdk, private val sourceAd: NativeAdView, private val adId: String) {

    internal suspend fun execute() {

        // The flag takes the send result, so a click the server did not take can be reported again.
        sourceAd.clicked = client.api.sendEvent(
            AdEvent.AD_CLICK, adId,
            NativeAdView.unitIdOf(sourceAd)
        )

    }

}
