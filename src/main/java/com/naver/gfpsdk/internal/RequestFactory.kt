package com.naver.gfpsdk.internal

import android.os.Bundle

import com.naver.ads.deferred.CancellationToken
import com.naver.ads.deferred.Deferred
import com.naver.ads.network.DefaultCaller
import com.naver.ads.network.DefaultRequest
import com.naver.ads.network.raw.HttpRequestProperties
import com.naver.gfpsdk.AdParam
// import com.naver.gfpsdk.VideoAdScheduleParam (the video schedule call below stays out)

internal object RequestFactory {

    @JvmStatic
    @JvmOverloads
    fun createCaller(
        httpRequestProperties: HttpRequestProperties,
        cancellationToken: CancellationToken? = null,
        tags: Map<Any, Any> = emptyMap(),
    ): DefaultCaller {
        val factory = DefaultRequest.Factory(httpRequestProperties)
        return DefaultCaller(factory, cancellationToken, tags)
    }

    /**
     * Each call builds a fresh initialization request factory and caller, so nothing is shared
     * between calls.
     */
    @JvmStatic
    fun createRequest(
        cancellationToken: CancellationToken? = null,
        tags: Map<Any, Any> = emptyMap(),
    ): AdCaller {
        val factory = InitializationRequest.InitializationRequestFactory()
        return AdCaller(factory, cancellationToken, tags)
    }

    @JvmStatic
    fun createAdRequest(
        adParam: AdParam,
        signalsBundleDeferred: Deferred<Bundle>,
        cancellationToken: CancellationToken? = null,
        tags: Map<Any, Any> = emptyMap(),
    ): AdRequestCaller {
        // The signals bundle is passed still deferred, so building the request does not wait for
        // it.
        val factory = AdCallRequest.Factory(adParam, signalsBundleDeferred)
        return AdRequestCaller(factory, cancellationToken, tags)
    }

    // The video schedule call stays out of the build (README): nothing calls it, and its request,
    // parameter and response types are not in the SDK.
    /*
    @JvmStatic
    fun createVideoScheduleRequest(
        videoAdScheduleParam: VideoAdScheduleParam,
        cancellationToken: CancellationToken? = null,
        tags: Map<Any, Any> = emptyMap<Any, Any>(),
    ): VideoScheduleCaller {
        val factory = VideoScheduleRequest.RequestFactory(videoAdScheduleParam)
        return VideoScheduleCaller(factory, cancellationToken, tags)
    }
    */
}
