package com.naver.gfpsdk.internal

import com.naver.ads.deferred.CancellationToken
import com.naver.ads.network.BaseCaller
import com.naver.ads.network.Request
import com.naver.gfpsdk.GfpError
import com.naver.gfpsdk.GfpErrorType
import org.json.JSONObject

/** Makes the ad call (GET gfp/v1, AdCallRequest) and parses its reply. */
internal class AdRequestCaller(
    requestFactory: Request.Factory,
    cancellationToken: CancellationToken?,
    tags: Map<out Any?, Any?>
) : BaseCaller<AdCallResponse>(requestFactory, cancellationToken, tags) {

    override fun unmarshalResponseBody(body: String): AdCallResponse =
        AdCallResponse.createFromJSONObject(JSONObject(body))
}

/**
 * The ad-call reply, {"ads": [ad, ...], "error": {"message": "..."}}: the ads of the requested unit
 * (Ad.createFromJSONObject; unparsable ones are skipped). No ad is the no-fill error, with the
 * server's message when it gave one.
 */
internal data class AdCallResponse(val ads: List<Ad>, val serverMessage: String?) {
    val error: GfpError?
        get() = if (ads.isEmpty()) {
            GfpError(GfpErrorType.LOAD_NO_FILL_ERROR, "GFP_NO_FILL", serverMessage ?: "No ad in the ad-call response.")
        } else {
            null
        }

    companion object {
        fun createFromJSONObject(json: JSONObject): AdCallResponse = AdCallResponse(
            Ad.toList(json.optJSONArray("ads")) { Ad.createFromJSONObject(it) },
            json.optJSONObject("error")?.optString("message")?.ifBlank { null }
        )
    }
}
