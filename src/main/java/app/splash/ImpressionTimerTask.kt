/*
 * Runs when the splash impression timer fires and stops that timer. Only the first run reports the
 * impression and posts impression and close events; later runs return at the rewarded check.
 */
package app.splash

import app.ads.AdEvent
import app.core.AdropSdk
import io.adrop.ads.splash.AdropSplashAdView
import java.util.TimerTask

internal class ImpressionTimerTask(val splashView: AdropSplashAdView): TimerTask() {

    override fun run() {
        splashView.stopTimer()

        if (splashView.rewarded) return
        splashView.rewarded = true
        splashView.adRequest?.let {
            splashView.getTxId().also { txId ->
                if (!it.impressionSent) {
                    it.impressionSent = true
                    AdropSdk.let { component ->
                        component.launch {
                            ReportImpressionTask(component, txId, it).run()
                        }
                    }
                }
            }
        }

        splashView.postEvent(AdEvent.AD_IMPR, null)
        splashView.postEvent(AdEvent.CLOSE, null)
    }
}
