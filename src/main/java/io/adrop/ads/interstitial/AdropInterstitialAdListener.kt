/*
 * Callbacks for an interstitial ad's loading, full-screen showing, impression and click. Every
 * method has an empty default body, so an implementer overrides only the events it needs.
 */
package io.adrop.ads.interstitial

import io.adrop.ads.model.AdropErrorCode

/** What happens to an [AdropInterstitialAd]. */
interface AdropInterstitialAdListener {
    fun onAdReceived(ad: AdropInterstitialAd) {}

    fun onAdFailedToReceive(ad: AdropInterstitialAd, errorCode: AdropErrorCode) {}

    fun onAdDidPresentFullScreen(ad: AdropInterstitialAd) {}

    fun onAdDidDismissFullScreen(ad: AdropInterstitialAd) {}

    /**
     * Failing to show is reported apart from failing to receive, though both carry an
     * AdropErrorCode.
     */
    fun onAdFailedToShowFullScreen(ad: AdropInterstitialAd, errorCode: AdropErrorCode) {}

    fun onAdImpression(ad: AdropInterstitialAd) {}

    fun onAdClicked(ad: AdropInterstitialAd) {}
}
