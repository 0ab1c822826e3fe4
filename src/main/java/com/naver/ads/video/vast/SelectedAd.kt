package com.naver.ads.video.vast

import com.naver.ads.video.vast.raw.MediaFile

/**
 * A resolved ad with the creative chosen to play: its first linear creative that has a media file
 * of the wanted MIME types, the file picked by bitrate ([mediaFile], [adMediaInfo]).
 */
interface SelectedAd : ResolvedAd {
    val linear: ResolvedLinear?
    val mediaFile: MediaFile?
    val adMediaInfo: ResolvedAdMediaInfo?
    val isLinear: Boolean
        get() = mediaFile != null

    companion object {
        /** Width over height of the chosen media file; null without one or without a height. */
        val SelectedAd.linearAspectRatio: Float?
            get() = mediaFile?.takeIf { it.height > 0 }?.let { it.width.toFloat() / it.height }
    }
}
