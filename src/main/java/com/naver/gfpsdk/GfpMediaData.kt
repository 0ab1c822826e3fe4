package com.naver.gfpsdk

import com.naver.gfpsdk.internal.VideoAdPlayer

/** A native ad's media: its type, its aspect ratio, and the controller of its video if it has one. */
internal interface GfpMediaData {
    val mediaType: GfpMediaType
    val aspectRatio: Float
    val videoController: VideoAdPlayer?
}
