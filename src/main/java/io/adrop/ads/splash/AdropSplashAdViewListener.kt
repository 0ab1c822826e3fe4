/*
 * The same four callbacks as the splash ad listener, here for the view form of the splash ad. Each
 * has an empty default body.
 */
package io.adrop.ads.splash

import io.adrop.ads.model.AdropErrorCode

/** What happens to an [AdropSplashAdView]. */
interface AdropSplashAdViewListener {
    fun onAdReceived(ad: AdropSplashAdView) {}

    fun onAdFailedToReceive(ad: AdropSplashAdView, errorCode: AdropErrorCode) {}

    fun onAdImpression(ad: AdropSplashAdView) {}

    fun onAdClose(ad: AdropSplashAdView, impressed: Boolean) {}
}
