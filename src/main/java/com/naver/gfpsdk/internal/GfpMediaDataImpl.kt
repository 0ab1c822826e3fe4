/*
 * Value holder for media type, aspect ratio and video player; the defaults are unknown type, ratio
 * -1 and no player.
 */
package com.naver.gfpsdk.internal

import com.naver.gfpsdk.GfpMediaData
import com.naver.gfpsdk.GfpMediaType

internal data class GfpMediaDataImpl @JvmOverloads constructor(
    override val mediaType: GfpMediaType = GfpMediaType.UNKNOWN,
    override val aspectRatio: Float = -1f,
    override val videoController: VideoAdPlayer? = null,
) : GfpMediaData
