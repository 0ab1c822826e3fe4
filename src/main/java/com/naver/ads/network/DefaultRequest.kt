/*
 * A Request whose properties are fixed at construction. Its factory builds a new request for each
 * caller, with the same properties and that caller's token.
 */
package com.naver.ads.network

import com.naver.ads.deferred.CancellationToken
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.Deferrer
import com.naver.ads.network.raw.HttpRequestProperties

/** A request whose properties are known up front. */
class DefaultRequest(
    properties: HttpRequestProperties,
    cancellationToken: CancellationToken?,
) : BaseRequest(cancellationToken) {

    /**
     * Already completed, so BaseCaller's rawRequest is ready at once and execute does not wait.
     */
    override val rawRequestProperties: Deferred<HttpRequestProperties> = Deferrer.forResult(properties)

    class Factory(private val properties: HttpRequestProperties) : Request.Factory {
        override fun create(cancellationToken: CancellationToken?): Request =
            DefaultRequest(properties, cancellationToken)
    }
}
