/*
 * An immutable request description, assembled through its Builder.
 */
package com.naver.ads.network.raw

import android.net.Uri

/** What one HTTP request sends: where, how, with which headers and body. */
class HttpRequestProperties private constructor(
    val uri: Uri,
    val method: HttpMethod,
    val headers: HttpHeaders,
    val body: String?,
) {

    class Builder {
        private var uri: Uri? = null
        /**
         * The request is a GET with empty headers unless these are set.
         */
        private var method = HttpMethod.GET
        private var headers = HttpHeaders()
        private var body: String? = null

        fun uri(uri: Uri) = apply { this.uri = uri }

        fun method(method: HttpMethod) = apply { this.method = method }

        fun headers(headers: HttpHeaders) = apply { this.headers = headers }

        /**
         * Replaces any headers set earlier instead of adding to them.
         */
        fun headers(vararg headers: Pair<String, String>) = apply {
            this.headers = HttpHeaders().apply { headers.forEach { put(it.first, it.second) } }
        }

        fun body(body: String) = apply { this.body = body }

        /**
         * Throws IllegalArgumentException if uri was never set.
         */
        fun build() = HttpRequestProperties(
            requireNotNull(uri) { "uri is required." }, method, headers, body
        )
    }
}
