/*
 * Contract for a video ad player: play, pause, seek in milliseconds, mute, release, readiness
 * state and progress. A callbacks interface lets the player report ad events, progress, mute
 * changes, play, pause and completion, and setCallbacks accepts null.
 */
package com.naver.gfpsdk.internal

import com.naver.ads.video.VideoAdEventType
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.player.PlayerEvent

internal interface VideoAdPlayer {
    fun play()
    fun pause()
    fun seekTo(positionMillis: Long)
    fun release()

    val isPlaying: Boolean
    val isReady: Boolean

    fun dispatchEvent(event: PlayerEvent)
    fun setMuted(isMuted: Boolean)

    fun setCallbacks(callbacks: VideoPlayerCallbacks?)

    val adProgress: VideoProgressUpdate?

    interface VideoPlayerCallbacks {
        fun onAdEvent(eventType: VideoAdEventType)
        fun onAdProgress(videoProgressUpdate: VideoProgressUpdate)
        fun onMuteChanged(isMuted: Boolean)
        fun onPause()
        fun onPlay()
        fun onAdCompleted()
    }
}
