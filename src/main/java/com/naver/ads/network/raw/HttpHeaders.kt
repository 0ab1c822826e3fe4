package com.naver.ads.network.raw

/** Request header names and values, in the order they were put; a name put again is replaced. */
class HttpHeaders {

    internal val values = LinkedHashMap<String, String>()

    fun put(name: String, value: String): HttpHeaders = apply { values[name] = value }
}
