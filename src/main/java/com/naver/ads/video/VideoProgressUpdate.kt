package com.naver.ads.video

/** A video ad's position, buffered position and duration in milliseconds. */
data class VideoProgressUpdate(
    val currentTimeMillis: Long,
    val bufferedTimeMillis: Long,
    val durationTimeMillis: Long,
) {
    companion object {
        /** No media loaded yet: every time is unknown (-1). */
        @JvmField
        val NOT_READY = VideoProgressUpdate(-1L, -1L, -1L)
    }
}
