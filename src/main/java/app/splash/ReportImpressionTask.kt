/*
 * Sends one impression event for the given transaction id under the splash cache's unit id.
 */
package app.splash

import app.ads.AdEvent
import app.core.AdropSdk

internal class ReportImpressionTask(
    private val scope: AdropSdk,
    private val txId: String,
    private val splashAd: SplashAdCache,
) {
    suspend fun run() {
        scope.api.sendEvent(AdEvent.AD_IMPR, txId, splashAd.unitId)
    }
}
