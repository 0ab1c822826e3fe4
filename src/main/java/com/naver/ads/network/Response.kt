package com.naver.ads.network

/** A successful call's body, unmarshalled by its [Caller]. */
class Response<T>(val body: T)
