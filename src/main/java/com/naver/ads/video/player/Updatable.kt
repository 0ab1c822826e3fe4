package com.naver.ads.video.player

import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoProgressUpdate

/** A view that follows the ad's playback; [ResolvedAdViewGroup] updates the ones it holds. */
interface Updatable {
    fun update(state: VideoAdState, progressUpdate: VideoProgressUpdate, muted: Boolean)
}
