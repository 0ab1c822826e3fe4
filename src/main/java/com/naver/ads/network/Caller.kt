package com.naver.ads.network

import com.naver.ads.deferred.Deferred
import com.naver.ads.network.raw.HttpRequest

/** Makes one request and turns its answer into a [Response]. */
interface Caller<T> {

    val rawRequest: Deferred<HttpRequest>

    /** Blocks; throws [RequestException] for a non-2xx answer. */
    @Throws(Exception::class)
    fun execute(): Response<T>

    /** Calls on a background thread; [callback] runs on the main thread. */
    fun enqueue(callback: Callback<T>)

    interface Callback<T> {
        fun onResponse(caller: Caller<T>, response: Response<T>)

        fun onFailure(caller: Caller<T>, exception: Exception)
    }
}
