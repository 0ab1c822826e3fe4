package com.naver.ads.video.player

import com.naver.ads.video.VideoAdPlayError
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.vast.ResolvedAdMediaInfo
import com.naver.ads.video.vast.ResolvedAdPodInfo

/** The player the ads manager drives: it loads and plays an ad's media file and reports back. */
interface VideoAdPlayer {
    fun addListener(listener: VideoAdPlayerListener)

    fun removeListener(listener: VideoAdPlayerListener)

    fun getAdProgress(): VideoProgressUpdate

    /** 0 to 100. */
    fun getVolume(): Int

    fun isEnded(): Boolean

    fun isMuted(): Boolean

    fun loadAd(adMediaInfo: ResolvedAdMediaInfo, adPodInfo: ResolvedAdPodInfo)

    fun mute(mute: Boolean)

    fun pauseAd(adMediaInfo: ResolvedAdMediaInfo)

    fun playAd(adMediaInfo: ResolvedAdMediaInfo)

    fun release()

    fun seekTo(adMediaInfo: ResolvedAdMediaInfo, positionMillis: Long)

    fun stopAd(adMediaInfo: ResolvedAdMediaInfo)

    interface VideoAdPlayerListener {
        fun onMuteChanged(adMediaInfo: ResolvedAdMediaInfo, muted: Boolean)

        fun onBuffering(adMediaInfo: ResolvedAdMediaInfo)

        fun onPrepared(adMediaInfo: ResolvedAdMediaInfo)

        fun onPlay(adMediaInfo: ResolvedAdMediaInfo)

        fun onResume(adMediaInfo: ResolvedAdMediaInfo)

        fun onPause(adMediaInfo: ResolvedAdMediaInfo)

        fun onEnded(adMediaInfo: ResolvedAdMediaInfo)

        fun onError(adMediaInfo: ResolvedAdMediaInfo, error: VideoAdPlayError)
    }
}

/** Where an ad plays: the view its overlay goes into, its player and an optional companion slot. */
class VideoAdDisplayContainer(
    val adContainer: android.view.ViewGroup,
    val adPlayer: VideoAdPlayer,
    val companionAdSlot: CompanionAdSlot?,
)
