/*
 * Splash ad callbacks for receiving, failure, impression and close. Each has an empty default
 * body, and onAdClose also passes an impressed flag.
 */
package io.adrop.ads.splash

import io.adrop.ads.model.AdropErrorCode

/** What happens to an [AdropSplashAd]. */
interface AdropSplashAdListener {
    fun onAdReceived(ad: AdropSplashAd) {}

    fun onAdFailedToReceive(ad: AdropSplashAd, errorCode: AdropErrorCode) {}

    fun onAdImpression(ad: AdropSplashAd) {}

    fun onAdClose(ad: AdropSplashAd, impressed: Boolean) {}
}
