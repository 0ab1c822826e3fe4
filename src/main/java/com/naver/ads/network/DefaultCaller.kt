/*
 * A Caller whose unmarshalling keeps the response body as text in a DefaultResponse.
 */
package com.naver.ads.network

import com.naver.ads.deferred.CancellationToken

/** Takes the answer as text. */
class DefaultCaller(
    requestFactory: DefaultRequest.Factory,
    cancellationToken: CancellationToken?,
    tags: Map<out Any?, Any?>,
) : BaseCaller<DefaultResponse>(requestFactory, cancellationToken, tags) {

    override fun unmarshalResponseBody(body: String) = DefaultResponse(body)
}
