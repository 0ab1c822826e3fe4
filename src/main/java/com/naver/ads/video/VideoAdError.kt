package com.naver.ads.video

/** Why a video ad failed; [code] is the VAST error code sent to the ad's error URLs. */
enum class VideoAdErrorCode(val code: Int) {
    VAST_LOAD_ERROR(900),
    NO_SUPPORTED_MEDIA(403),
    VIDEO_LOAD_TIMEOUT(402),
    VIDEO_PLAY_ERROR(405),
}

/** A failure reported to [VideoAdErrorListener]s. */
open class VideoAdError(val errorCode: VideoAdErrorCode, message: String?, cause: Throwable? = null) :
    Exception(message, cause)

/** The player failed to load or play the media file. */
class VideoAdPlayError(errorCode: VideoAdErrorCode, cause: Throwable) : VideoAdError(errorCode, cause.message, cause)

fun interface VideoAdErrorListener {
    fun onAdError(error: VideoAdError)
}
