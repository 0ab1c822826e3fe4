/*
 * Callbacks for a popup ad's loading, full-screen showing, impression and click. Every method has
 * an empty default body, so an implementer overrides only the events it handles.
 */
package io.adrop.ads.popupAd

import io.adrop.ads.model.AdropErrorCode

/** What happens to an [AdropPopupAd]. */
interface AdropPopupAdListener {
    fun onAdReceived(ad: AdropPopupAd) {}

    fun onAdFailedToReceive(ad: AdropPopupAd, errorCode: AdropErrorCode) {}

    fun onAdDidPresentFullScreen(ad: AdropPopupAd) {}

    fun onAdDidDismissFullScreen(ad: AdropPopupAd) {}

    fun onAdFailedToShowFullScreen(ad: AdropPopupAd, errorCode: AdropErrorCode) {}

    fun onAdImpression(ad: AdropPopupAd) {}

    fun onAdClicked(ad: AdropPopupAd) {}
}
