package com.naver.ads.video

/** A VAST document that could not be loaded or resolved; [errorCode] is the VAST error code sent to the error URLs. */
class VideoAdLoadError(val errorCode: Int, message: String, cause: Throwable? = null) : Exception(message, cause)
