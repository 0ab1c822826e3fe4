/*
 * Sends an AD_TRY event for the view's unit id, passing the text AD_TRY as the ad id.
 */
package app.nativead

import app.ads.AdEvent
import app.core.AdropSdk

internal class SendTryTask(private val client: AdropSdk, private val ad: NativeAdView) {

    internal suspend fun execute() {

        client.api.sendEvent(AdEvent.AD_TRY, "AD_TRY", NativeAdView.unitIdOf(ad))

    }

}
