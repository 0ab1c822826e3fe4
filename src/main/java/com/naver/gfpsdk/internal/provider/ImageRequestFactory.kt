/*
 * Builds image requests for a source URI, attaching a bundle made from the factory's tag and the
 * optional transformation.
 */
package com.naver.gfpsdk.internal.provider

import android.net.Uri
import com.naver.ads.image.ImageRequest
import com.naver.ads.image.tramsform.Transformation
import com.naver.gfpsdk.internal.ResourceRequest.BundleFactory

internal class ImageRequestFactory(val tag: String, private val transformation: Transformation? = null) {
    fun createImageRequest(source: Uri): ImageRequest {
        val bundle = BundleFactory.createBundle(tag)
        return ImageRequest(source, 2.0, transformation, bundle)
    }
}
