/*
 * Describes an HTTP POST that sends a log body to a given URL. A nested factory builds a new
 * request for each cancellation token it is handed.
 */
package com.naver.ads.internal

import android.net.Uri
import com.naver.ads.deferred.CancellationToken
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.Deferrer
import com.naver.ads.network.BaseRequest
import com.naver.ads.network.Request
import com.naver.ads.network.raw.HttpHeaders
import com.naver.ads.network.raw.HttpMethod
import com.naver.ads.network.raw.HttpRequestProperties

class NeloLogRequest(
    neloUrl: String,
    requestBody: String,
    override val cancellationToken: CancellationToken,
) : BaseRequest(cancellationToken) {

    /**
     * The properties are built once, when the request is constructed: the URL string is parsed
     * into a Uri, and the body, JSON headers and gzip Content-Encoding stay fixed for the
     * request's lifetime.
     */
    override val rawRequestProperties : Deferred<HttpRequestProperties> = Deferrer.forResult(
        HttpRequestProperties.Builder()
            .uri(Uri.parse(neloUrl))
            .method(HttpMethod.POST)
            .headers(
                HttpHeaders()
                    .put("Accept", "application/json;charset=UTF-8")
                    .put("Content-Type", "application/json;charset=UTF-8")
                    .put("Content-Encoding", "gzip")
            )
            .body(requestBody)
            .connectTimeoutMillis(CONNECT_TIMEOUT_MILLIS)
            .build()
    )

    /**
     * Keeps the URL and body so that every create call yields a fresh request carrying the
     * caller's token.
     */
    class NeloLogRequestFactory(
        private val neloUrl: String,
        private val requestBody: String,
    ) : Request.Factory {
        override fun create(cancellationToken: CancellationToken): Request {
            return NeloLogRequest(
                neloUrl = neloUrl,
                requestBody = requestBody,
                cancellationToken = cancellationToken,
            )
        }
    }

    companion object {
        /**
         * 3000 ms, so a connection not made within three seconds times out.
         */
        const val CONNECT_TIMEOUT_MILLIS = 3000
    }

}
