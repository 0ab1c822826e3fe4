package app.rewarded

import app.ads.AdEvent
import app.core.AdropSdk

/** Reports the rewarded ad's click; a click the server took is not reported again. */
internal class RewardedClickTask(
    private val client: AdropSdk,
    private val receiver: RewardedResultReceiver,
    private val txId: String,
) {
    suspend fun run() {
        receiver.clickHandled = client.api.sendEvent(AdEvent.AD_CLICK, txId, receiver.unitId)
    }
}
