/*
 * Native ad callbacks for receiving, click and failure; each has an empty default body.
 */
package io.adrop.ads.nativeAd

import io.adrop.ads.model.AdropErrorCode

/** What happens to an [AdropNativeAd]. */
interface AdropNativeAdListener {
    fun onAdReceived(ad: AdropNativeAd) {}

    fun onAdClick(ad: AdropNativeAd) {}

    fun onAdFailedToReceive(ad: AdropNativeAd, errorCode: AdropErrorCode) {}
}
