/*
 * Requests popup ads for the host's unit and hands the result to the host's onCreativesLoaded.
 * When the config says the popup may not be shown, it clears the host's loading flag and
 * dispatches an invalid event without any network call.
 */
package adrop.popup

import app.graphql.RequestAdsQuery
import app.graphql.RequestAdsQueryData
import app.network.ApiRepository
import app.ads.AdEvent
import app.core.AdropSdk
import io.adrop.ads.model.AdropErrorCode

internal class PopupAdFetcher(
    private val repository: AdropSdk,
    private val host: PopupAdReceiver
) {
    suspend fun fetch() {
        // Skip the request when the user hid this popup ad for today
        if (!repository.config.canShowPopup(host.unitId)) {
            host.loading = false
            host.dispatchEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_AD_HIDE_FOR_TODAY)
            return
        }
        val apiRepository = repository.api
        val query = RequestAdsQuery(ApiRepository.buildInput(host.unitId))
        val response = apiRepository.api.executeCall(apiRepository.api.client.query(query))
        // A missing response, or data of another type, yields null ads, which are passed on with
        // the response's error code.
        val ads = (response.response?.data as? RequestAdsQueryData)?.requestAds
        host.onCreativesLoaded(ads, response.errorCode)
    }
}
