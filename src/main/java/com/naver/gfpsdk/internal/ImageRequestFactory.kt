/*
 * Creates ImageRequest objects that share the density factor fixed at construction, each with an
 * optional transformation and an extra bundle built from the given tag.
 */
package com.naver.gfpsdk.internal

import android.net.Uri
import com.naver.ads.image.ImageRequest
import com.naver.ads.image.tramsform.Transformation

internal class ImageRequestFactory(private val densityFactor: Double) {

    fun createImageRequest(source: Uri, tag: String, transformation: Transformation? = null): ImageRequest {
        val bundle = ResourceRequest.BundleFactory.createBundle(tag)
        return ImageRequest(
            source,
            densityFactor,
            transformation,
            bundle,
        )
    }
}
