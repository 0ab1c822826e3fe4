package com.naver.ads.network.raw

import java.io.Closeable
import java.io.InputStream

/** The status and body of one HTTP exchange; close it once the body is read. */
class HttpResponse internal constructor(private val response: okhttp3.Response) : Closeable {

    val statusCode: Int
        get() = response.code

    val isSuccessful: Boolean
        get() = response.isSuccessful

    fun bodyStream(): InputStream = response.body!!.byteStream()

    fun bodyString(): String = response.body!!.string()

    override fun close() = response.close()
}
