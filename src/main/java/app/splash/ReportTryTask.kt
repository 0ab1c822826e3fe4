/*
 * Sends a try event for the splash unit, passing the fixed string AD_TRY where a transaction id
 * would go.
 */
package app.splash

import app.ads.AdEvent
import app.core.AdropSdk

internal class ReportTryTask(
    private val scope: AdropSdk,
    private val splashAd: SplashAdCache,
) {
    suspend fun run() {
        scope.api.sendEvent(AdEvent.AD_TRY, "AD_TRY", splashAd.unitId)
    }
}
