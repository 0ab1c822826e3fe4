/*
 * Callbacks a banner reports its ad through; every method has an empty default body, so an
 * implementer overrides only the events it handles.
 */
package io.adrop.ads.banner

import io.adrop.ads.model.AdropErrorCode

/** What happens to an [AdropBanner]'s ad. */
interface AdropBannerListener {
    fun onAdReceived(banner: AdropBanner) {}

    fun onAdFailedToReceive(banner: AdropBanner, errorCode: AdropErrorCode) {}

    fun onAdImpression(banner: AdropBanner) {}

    fun onAdClicked(banner: AdropBanner) {}
}
