/*
 * Loads images for ImageRequests in two ways. enqueue runs fetch on the background executor and
 * posts the outcome to the main looper for the callback. execute runs the same fetch as a
 * FutureTask and blocks for the Bitmap. fetch decodes the response body through the request's
 * decoder, then sets the density and applies the optional transformation.
 */
package com.naver.ads.internal.image

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import com.naver.ads.deferred.DeferredExecutors
import com.naver.ads.image.ImageCallback
import com.naver.ads.image.ImageRequest
import com.naver.ads.network.RequestException
import com.naver.ads.network.raw.HttpRequest
import com.naver.ads.network.raw.HttpRequestProperties
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/** Fetches images over HTTP on background threads and decodes them as their requests say. */
internal object ImageFetcher {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun enqueue(request: ImageRequest, callback: ImageCallback) {
        DeferredExecutors.BACKGROUND_EXECUTOR.execute {
            val result = runCatching { fetch(request) }
            mainHandler.post {
                // A non-Exception Throwable, such as an Error, is wrapped in a RuntimeException
                // because onFailure takes an Exception.
                result.onSuccess { callback.onResponse(request, it) }
                    .onFailure { callback.onFailure(request, it as? Exception ?: RuntimeException(it)) }
            }
        }
    }

    /** Each request is fetched on its own and reported to [callback] on its own. */
    fun enqueue(requests: Collection<ImageRequest>, callback: ImageCallback) {
        requests.forEach { enqueue(it, callback) }
    }

    /** Blocks for at most [timeoutMillis] (0: no limit); throws what the fetch threw. */
    @Throws(Exception::class)
    fun execute(request: ImageRequest, timeoutMillis: Long): Bitmap {
        val task = FutureTask(Callable { fetch(request) })
        DeferredExecutors.BACKGROUND_EXECUTOR.execute(task)
        try {
            return if (timeoutMillis > 0) task.get(timeoutMillis, TimeUnit.MILLISECONDS) else task.get()
        } catch (e: ExecutionException) {
            // Unwraps the fetch's own exception, for example a RequestException; a
            // TimeoutException from a limited get is not wrapped and passes through as it is.
            throw e.cause as? Exception ?: e
        } finally {
            // After a timeout or an interrupt this interrupts the fetch that is still running;
            // once the task is done it has no effect.
            task.cancel(true)
        }
    }

    private fun fetch(request: ImageRequest): Bitmap {
        val properties = HttpRequestProperties.Builder().uri(request.uri).build()
        // use closes the response when the block ends, so the decoder must read the body stream
        // inside it.
        val bitmap = HttpRequest(properties).execute().use { response ->
            if (!response.isSuccessful) throw RequestException(response.statusCode)
            request.decoderFactory.create(StreamFetchResult(response.bodyStream())).decode()
        }
        if (request.densityFactor > 0) {
            // Scales the 160 dpi default: a densityFactor of 2.0 gives 320 and 1.5 gives 240,
            // while zero or less keeps the decoder's density.
            bitmap.density = (DisplayMetrics.DENSITY_DEFAULT * request.densityFactor).toInt()
        }
        return request.transformation?.transform(bitmap) ?: bitmap
    }
}
