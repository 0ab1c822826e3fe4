/*
 * Sends an ad-try event under the host's unit id, with the literal "AD_TRY" in the ad id slot.
 */
package adrop.popup

import app.ads.AdEvent
import app.core.AdropSdk

internal class PopupAdTryReporter(
    private val repository: AdropSdk,
    private val host: PopupAdReceiver
) {
    suspend fun report() {
        repository.api.sendEvent(AdEvent.AD_TRY, "AD_TRY", host.unitId)
    }
}
