/*
 * Turns the body of an initialization request, run through BaseCaller with an optional
 * cancellation token and tags, into an InitializationResponse parsed from JSON.
 */
package com.naver.gfpsdk.internal

import com.naver.ads.deferred.CancellationToken
import com.naver.ads.network.BaseCaller
import org.json.JSONException
import org.json.JSONObject

internal class AdCaller(
    requestFactory: InitializationRequest.InitializationRequestFactory,
    cancellationToken: CancellationToken?,
    tags: Map<out Any?, Any?>
) :
    BaseCaller<InitializationResponse>(requestFactory, cancellationToken, tags) {

    /**
     * Malformed JSON throws JSONException, and a null result from createFromJSONObject throws
     * NullPointerException through the !! assertion.
     */
    @Throws(JSONException::class)
    override fun unmarshalResponseBody(body: String): InitializationResponse =
        InitializationResponse.createFromJSONObject(JSONObject(body))!!
}
