package com.naver.ads.network

/** The server answered with a status outside 2xx. */
class RequestException(val statusCode: Int) : Exception("Request failed with HTTP status $statusCode.")
