/*
 * Requests a native ad for the view's unit id and starts rendering its creative. A response with
 * an ad and a creative goes to the main executor, which loads the HTML into the view with a
 * ValidateCallback; that callback then clears loading and dispatches VALID or INVALID.
 */
package app.nativead

import app.ads.AdEvent
import app.core.AdropSdk
import app.graphql.AdInfo
import app.graphql.RequestAdQuery
import app.network.ApiRepository
import app.webview.AdWebViews

internal class ValidateTask(private val client: AdropSdk, private val ad: NativeAdView) {

    internal suspend fun execute() {
        val api = client.api.api
        val result = api.executeCall(api.client.query(RequestAdQuery(ApiRepository.buildInput(NativeAdView.unitIdOf(ad)))))
        val response = result.response?.data
        val adData = response?.requestAd
        val adId = adData?.id.orEmpty()
        val errorCode = result.errorCode

        // A missing response, ad or creative also takes the else branch, so INVALID can carry a
        // null error code.
        if (errorCode == null && adData != null && adData.creative != null) {
            client.mainExecutor.execute { load(adId, ad, adData) }
        } else {
            ad.dispatchEvent(AdEvent.INVALID, errorCode)
            ad.loading = false
        }
    }

    companion object {

        /**
         * execute reaches this only through client.mainExecutor.
         */
        fun load(adId: String, ad: NativeAdView, adData: AdInfo) {
            AdWebViews.loadHtml(adId, ad, adData.creative, ValidateCallback(ad, adData))
        }

    }

}
