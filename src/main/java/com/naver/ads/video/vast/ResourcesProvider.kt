/*
 * Exposes a creative's static, iframe and HTML resources and defines a resource type with a fixed
 * score per kind.
 */
package com.naver.ads.video.vast

import com.naver.ads.video.vast.raw.StaticResource

interface ResourcesProvider {
    /**
     * The score depends only on the subtype: Html 1.2, IFrame 1.0, Image 0.8.
     */
    sealed class Resource(open val value: String, open val score: Double) {
        data class Image(override val value: String) : Resource(value, 0.8)
        data class IFrame(override val value: String) : Resource(value, 1.0)
        data class Html(override val value: String) : Resource(value, 1.2)
    }

    val staticResources: List<StaticResource>
    val iFrameResources: List<String>
    val htmlResources: List<String>
}
