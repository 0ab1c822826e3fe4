package com.naver.gfpsdk

import android.graphics.drawable.Drawable
import android.net.Uri

/** An image loaded for an ad: its drawable, where it came from, at which density, and its size. */
data class ResolvedImage(
    val drawable: Drawable,
    val uri: Uri,
    val densityFactor: Double,
    val width: Int,
    val height: Int
)
