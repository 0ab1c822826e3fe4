/*
 * Adapts AdropSplashAd.postEvent to a three-argument function so the splash activity's event
 * callback forwards event, error code and skip flag to the ad.
 */
package app.splash

import app.ads.AdEvent
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.splash.AdropSplashAd

class SplashCloseListener(
    private val ad: AdropSplashAd,
) : Function3<AdEvent, AdropErrorCode?, Boolean?, Unit> {
    override fun invoke(event: AdEvent, code: AdropErrorCode?, skipped: Boolean?) {
        ad.postEvent(event, code, skipped)
    }
}
