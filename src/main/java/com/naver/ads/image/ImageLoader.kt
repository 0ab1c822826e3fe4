/*
 * Extension functions that pass one request or a collection of requests to ImageFetcher, either
 * queued with a callback or fetched blocking, with a timeout.
 */
@file:JvmName("ImageLoader")

package com.naver.ads.image

import android.graphics.Bitmap
import com.naver.ads.internal.image.ImageFetcher

public fun ImageRequest.enqueue(callback: ImageCallback) {
    ImageFetcher.enqueue(this, callback)
}

/**
 * 내부적으로 block하며 Image를 가져옴.
 */
@Throws(Exception::class)
public fun ImageRequest.execute(timeoutMillis: Long = 0): Bitmap {
    return ImageFetcher.execute(this, timeoutMillis)
}

public fun Collection<ImageRequest>.enqueue(callback: ImageCallback) {
    ImageFetcher.enqueue(this, callback)
}
