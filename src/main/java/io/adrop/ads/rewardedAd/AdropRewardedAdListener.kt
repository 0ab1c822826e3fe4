/*
 * Callbacks for a rewarded ad's loading, full-screen showing, impression and click. Every method
 * has an empty default body, so an implementer overrides only the events it handles.
 */
package io.adrop.ads.rewardedAd

import io.adrop.ads.model.AdropErrorCode

/** What happens to an [AdropRewardedAd]. */
interface AdropRewardedAdListener {
    fun onAdReceived(ad: AdropRewardedAd) {}

    fun onAdFailedToReceive(ad: AdropRewardedAd, errorCode: AdropErrorCode) {}

    fun onAdDidPresentFullScreen(ad: AdropRewardedAd) {}

    fun onAdDidDismissFullScreen(ad: AdropRewardedAd) {}

    fun onAdFailedToShowFullScreen(ad: AdropRewardedAd, errorCode: AdropErrorCode) {}

    fun onAdImpression(ad: AdropRewardedAd) {}

    fun onAdClicked(ad: AdropRewardedAd) {}
}
