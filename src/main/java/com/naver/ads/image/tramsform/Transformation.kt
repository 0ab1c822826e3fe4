package com.naver.ads.image.tramsform

import android.graphics.Bitmap

/** Changes a decoded image before it is handed out. */
fun interface Transformation {
    fun transform(source: Bitmap): Bitmap
}
