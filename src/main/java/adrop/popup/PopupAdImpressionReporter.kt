/*
 * Sends an ad-impression event for one ad id under the host's unit id, and discards the call's
 * result.
 */
package adrop.popup

import app.ads.AdEvent
import app.core.AdropSdk

internal class PopupAdImpressionReporter(
    private val repository: AdropSdk,
    private val adId: String,
    private val host: PopupAdReceiver
) {
    suspend fun report() {
        repository.api.sendEvent(AdEvent.AD_IMPR, adId, host.unitId)
    }
}
