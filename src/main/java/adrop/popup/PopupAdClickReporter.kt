/*
 * Sends an ad-click event for one ad under the host's unit id, then stores the returned result in
 * the host's clickedIds, keyed by ad id.
 */
package adrop.popup

import app.ads.AdEvent
import app.core.AdropSdk

internal class PopupAdClickReporter(
    private val repository: AdropSdk,
    private val adId: String,
    private val host: PopupAdReceiver
) {
    suspend fun report() {
        val apiRepository = repository.api
        val clicked = apiRepository.sendEvent(AdEvent.AD_CLICK, adId, host.unitId)
        host.clickedIds.put(adId, clicked)
    }
}
