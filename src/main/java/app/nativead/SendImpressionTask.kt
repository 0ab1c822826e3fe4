/*
 * Sends an AD_IMPR event for the given ad id and the view's unit id, ignoring the result.
 */
package app.nativead

import app.ads.AdEvent
import app.core.AdropSdk

internal class SendImpressionTask(private val client: AdropSdk, private val ad: NativeAdView, private val adId: String) {

    internal suspend fun execute() {
        client.api.sendEvent(
            AdEvent.AD_IMPR, adId,
            NativeAdView.unitIdOf(ad)
        )
    }

}
