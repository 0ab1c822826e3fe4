package com.naver.ads.image

import android.graphics.Bitmap

/** Hears, on the main thread, how an [ImageRequest] ended. */
interface ImageCallback {
    fun onResponse(request: ImageRequest, response: Bitmap)

    fun onFailure(request: ImageRequest, e: Exception)
}
