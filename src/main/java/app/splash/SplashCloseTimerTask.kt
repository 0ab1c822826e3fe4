/*
 * Timer task that ends the splash display. Unless the activity is finishing, destroyed or already
 * skipped, it marks it skipped, reports the impression once per ad request and posts an impression
 * event to the activity.
 */
package app.splash

import app.ads.AdEvent
import app.core.AdropSdk
import io.adrop.ads.splash.AdropSplashAdActivity
import java.util.TimerTask

class SplashCloseTimerTask(
    private val activity: AdropSplashAdActivity,
    private val txId: String,
) : TimerTask() {
    override fun run() {
        // The timer may fire after the activity has gone, so such activities are left untouched.
        if (activity.isFinishing || activity.isDestroyed) return
        if (activity.skipped) return
        // Marking skipped first makes any later run return early.
        activity.skipped = true

        activity.adRequest?.let { adRequest ->
            if (!adRequest.impressionSent) {
                adRequest.impressionSent = true
                val sdk = AdropSdk
                sdk.launch {
                    ReportImpressionTask(sdk, txId, adRequest).run()
                }
            }
        }

        activity.postEvent(AdEvent.AD_IMPR)
    }
}
