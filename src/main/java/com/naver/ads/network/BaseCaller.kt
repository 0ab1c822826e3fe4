/*
 * Implements Caller on top of a Request. The raw HttpRequest is derived from the request's
 * deferred properties. execute blocks until they are ready, checks cancellation, runs the HTTP
 * call, rejects non-2xx statuses and hands the body to the subclass's unmarshalResponseBody.
 * enqueue runs execute in the background and routes the result or the unwrapped failure to the
 * callback.
 */
package com.naver.ads.network

import com.naver.ads.deferred.CancellationToken
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.DeferredExecutors
import com.naver.ads.deferred.Deferrer
import com.naver.ads.network.raw.HttpRequest
import java.util.concurrent.CancellationException

/**
 * Creates its request from [requestFactory] and makes it once [Request.rawRequestProperties] is
 * ready; [tags] describe the call to whoever holds it.
 */
abstract class BaseCaller<T>(
    requestFactory: Request.Factory,
    private val cancellationToken: CancellationToken?,
    val tags: Map<out Any?, Any?>,
) : Caller<T> {

    /**
     * Created once per caller, so the factory runs at construction time.
     */
    private val request: Request = requestFactory.create(cancellationToken)

    /**
     * Runnable::run continues on whichever thread completes the properties.
     */
    override val rawRequest: Deferred<HttpRequest> =
        request.rawRequestProperties.continueWith({ HttpRequest(it.result!!) }, Runnable::run)

    @Throws(Exception::class)
    abstract fun unmarshalResponseBody(body: String): T

    override fun execute(): Response<T> {
        val httpRequest = Deferrer.await(rawRequest)!!
        // Checked after the wait, so a cancel that arrives while the properties are pending stops
        // the call before anything is sent.
        if (cancellationToken?.isCancellationRequested == true) throw CancellationException("Canceled.")
        // use closes the response even when the status check or the unmarshalling throws.
        return httpRequest.execute().use { response ->
            if (!response.isSuccessful) throw RequestException(response.statusCode)
            Response(unmarshalResponseBody(response.bodyString()))
        }
    }

    override fun enqueue(callback: Caller.Callback<T>) {
        Deferrer.callInBackground { execute() }.addCompleteCallback {
            runCatching { it.result!! }
                .onSuccess { response -> callback.onResponse(this, response) }
                .onFailure { e -> callback.onFailure(this, unwrap(e)) }
        }
    }

    /**
     * A RuntimeExecutionException is replaced by its cause; a throwable that is no Exception is
     * wrapped in a RuntimeException.
     */
    private fun unwrap(e: Throwable): Exception =
        (e.cause.takeIf { e is com.google.android.gms.tasks.RuntimeExecutionException } ?: e) as? Exception
            ?: RuntimeException(e)
}
