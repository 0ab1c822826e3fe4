/*
 * Finishes loading one ad of a batch by clearing the host's loading flag. When the host's context
 * is gone or an error code arrived, it also destroys that ad's cached web view asynchronously.
 */
package adrop.popup

import app.ads.AdEvent
import app.graphql.RequestAdSummary
import app.webview.AdWebViews
import io.adrop.ads.model.AdropErrorCode

internal class PopupAdLoadCallback(
    private val host: PopupAdReceiver,
    private val adId: String,
    private val ads: List<RequestAdSummary?>
) : (AdropErrorCode?) -> Unit {
    override fun invoke(errorCode: AdropErrorCode?) {
        host.loading = false
        val invalid = host.contextRef.get() == null || errorCode != null
        if (invalid) {
            AdWebViews.destroyAsync(adId)
        }
        // Only the first ad of the batch reports the load result
        if (ads.first()?.id == adId) {
            // The event is INVALID when invalid and VALID otherwise, and the error code is passed
            // in both cases.
            host.dispatchEvent(
                if (invalid) AdEvent.INVALID else AdEvent.VALID,
                errorCode
            )
        }
    }
}
