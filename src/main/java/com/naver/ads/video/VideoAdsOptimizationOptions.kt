package com.naver.ads.video

/** What picks a linear ad's media file: the MIME types wanted (in order) and the highest bitrate, -1 for any. */
interface VideoAdsOptimizationOptions {
    val maxBitrateKbps: Int
    val mimeTypes: List<VideoAdMimeType>
}
