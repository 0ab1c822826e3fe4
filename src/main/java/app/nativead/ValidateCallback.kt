/*
 * Finishes a native ad load once the web view has rendered the creative: it clears the loading
 * flag, then, if releaseCachedAd accepts this view and data, either stores the ad and reports
 * VALID or clears it and reports INVALID.
 */
package app.nativead

import app.ads.AdEvent
import app.ads.AdFormat
import app.graphql.AdInfo
import app.webview.AdWebViewClient
import io.adrop.ads.model.AdropErrorCode

/**
 * Callback class that executes after the creative is loaded to the web view.
 */
internal class ValidateCallback(
    private val adView: NativeAdView,
    private val adData: AdInfo,
) : (AdropErrorCode?) -> Unit {

    override fun invoke(errorCode: AdropErrorCode?) {
        adView.loading = false

        // When this returns false no event is dispatched, though loading is already cleared.
        if (NativeAdView.releaseCachedAd(adView, adData)) {
            // VALID needs a non-empty id, a format equal to NATIVE_AD's ordinal and no render
            // error; any miss gives INVALID with the error code, which may be null.
            if ((!adData.id.isNullOrEmpty() && adData.format == AdFormat.NATIVE_AD.ordinal) && errorCode == null) {
                adView.ad = adData

                adView.webViewClient = AdWebViewClient().apply {
                    this.listener = AdWebListener(adView)
                }

                adView.dispatchEvent(AdEvent.VALID, null)
            } else {
                adView.ad = null

                adView.dispatchEvent(AdEvent.INVALID, errorCode)
            }
        }
    }

}
