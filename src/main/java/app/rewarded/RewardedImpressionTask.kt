/*
 * Sends one AD_IMPR event tagged with txId and the receiver's unit; unlike the click task, it
 * ignores sendEvent's result.
 */
package app.rewarded

import app.ads.AdEvent
import app.core.AdropSdk

/** Reports the rewarded ad's impression. */
internal class RewardedImpressionTask(
    private val client: AdropSdk,
    private val receiver: RewardedResultReceiver,
    private val txId: String,
) {
    suspend fun run() {
        client.api.sendEvent(AdEvent.AD_IMPR, txId, receiver.unitId)
    }
}
