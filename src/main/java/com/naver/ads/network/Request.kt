package com.naver.ads.network

import com.naver.ads.deferred.CancellationToken
import com.naver.ads.deferred.Deferred
import com.naver.ads.network.raw.HttpRequestProperties

/** What a [Caller] sends; its properties may still be in the making. */
interface Request {

    val cancellationToken: CancellationToken?

    val rawRequestProperties: Deferred<HttpRequestProperties>

    interface Factory {
        fun create(cancellationToken: CancellationToken?): Request
    }
}
