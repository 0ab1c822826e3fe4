/*
 * Turns HttpRequestProperties into an OkHttp request and runs it synchronously, on the calling
 * thread, through one shared client.
 */
package com.naver.ads.network.raw

import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.concurrent.TimeUnit

/** One HTTP request, made over OkHttp on the calling thread. */
class HttpRequest(val properties: HttpRequestProperties) {

    @Throws(IOException::class)
    fun execute(): HttpResponse {
        val headers = properties.headers.values
        // The media type comes from a Content-Type header matched case-insensitively. A POST
        // without a body sends an empty one, because OkHttp rejects a POST with no body.
        val body = properties.body?.toRequestBody(headers.entries
            .firstOrNull { it.key.equals("Content-Type", true) }?.value?.toMediaTypeOrNull())
            ?: if (properties.method == HttpMethod.POST) ByteArray(0).toRequestBody() else null
        val request = okhttp3.Request.Builder()
            .url(properties.uri.toString())
            .headers(headers.toHeaders())
            .method(properties.method.name, body)
            .build()
        // The caller owns the returned response and must close it.
        return HttpResponse(client.newCall(request).execute())
    }

    private companion object {
        /**
         * One client is shared by every request, with 10-second connect and read timeouts.
         */
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }
}
