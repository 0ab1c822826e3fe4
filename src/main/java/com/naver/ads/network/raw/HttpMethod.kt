/*
 * The HTTP verbs a request can use; the name is sent as the request method.
 */
package com.naver.ads.network.raw

enum class HttpMethod {
    GET,
    POST,
}
