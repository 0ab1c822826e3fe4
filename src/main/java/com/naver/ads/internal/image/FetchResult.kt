package com.naver.ads.internal.image

import java.io.InputStream

/** What a fetch brought back, for a decoder. */
sealed class FetchResult

/** The image's bytes as a stream, read once. */
class StreamFetchResult(private val stream: InputStream) : FetchResult() {
    fun inputStream(): InputStream = stream
}
