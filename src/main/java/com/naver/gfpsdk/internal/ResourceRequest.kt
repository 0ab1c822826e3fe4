package com.naver.gfpsdk.internal

import android.os.Bundle
import com.naver.ads.image.ImageRequest
import com.naver.ads.video.VideoAdsRequest

/**
 * The images and VAST documents an ad needs before it renders. Each request carries a "tag" in its
 * extra bundle (BundleFactory), under which ResourceResponse returns what it loaded.
 */
internal class ResourceRequest @JvmOverloads constructor(
    val requests: List<VideoAdsRequest> = emptyList(),
    val imageRequests: List<ImageRequest> = emptyList()
) {
    val taskCount: Int
        get() = imageRequests.size + requests.size

    object BundleFactory {
        @JvmStatic
        fun createBundle(tag: String): Bundle = Bundle().apply { putString("tag", tag) }
    }

    companion object {
        @JvmStatic
        fun load(request: ResourceRequest, callback: ResourceCallback) = ResourceLoader.load(request, callback)
    }
}
