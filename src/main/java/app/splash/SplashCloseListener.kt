package app.splash

import app.ads.AdEvent
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.splash.AdropSplashAd

/**
 * Passes each event, error code and flag unchanged to the ad's postEvent.
 */
class SplashCloseListener(
    private val ad: AdropSplashAd,
) : Function3<AdEvent, AdropErrorCode?, Boolean?, Unit> {
    override fun invoke(p1: AdEvent, p2: AdropErrorCode?, p3: Boolean?) {
        ad.postEvent(p1, p2, p3)
    }
}
