/*
 * Defines an abstract video player whose public mute, pause, play, release and stop calls first
 * adjust audio focus through the optional audioFocusManager, then delegate to the matching
 * abstract ...Internal hook that a subclass implements. Focus is requested only when sound would
 * be audible. It is abandoned on pause, release and stop, and on muting while playing. The
 * companion builds players through VideoPlayerProvider.first, exposes the shared cache manager and
 * converts bitrate limits.
 */
package com.naver.ads.video.player

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.TextureView
import com.naver.ads.NasLogger
import com.naver.ads.video.AudioFocusManager
import com.naver.ads.video.player.provider.VideoPlayerProvider

abstract class VideoPlayer(
    val context: Context
) {
    abstract val bufferedPosition: Long

    abstract val currentPosition: Long

    abstract val duration: Long

    abstract var playWhenReady: Boolean

    abstract val playbackState: PlaybackState

    abstract val volume: Float

    abstract val audioFocusManager: AudioFocusManager?

    abstract val isLoading: Boolean

    abstract val isMuted: Boolean

    abstract val isPlaying: Boolean

    abstract fun addPlayerListener(listener: PlayerListener)

    abstract fun removePlayerListener(listener: PlayerListener)

    abstract fun seekTo(positionMillis: Long)

    abstract fun setBackBufferDurationMillis(backBufferDurationMillis: Int)

    abstract fun setMaxBitrateKbps(maxBitrateKbps: Int)

    abstract fun setVideoPath(uri: String)

    abstract fun setVideoPath(uri: Uri)

    abstract fun setVideoTextureView(textureView: TextureView)

    /**
     * Focus changes only while playing: muting abandons it and unmuting requests it, while a
     * player that is not playing leaves focus untouched. muteInternal runs in every case.
     */
    fun mute(mute: Boolean) {
        if (isPlaying) {
            if (mute) {
                audioFocusManager?.abandonAudioFocusIfHeld()
            } else {
                audioFocusManager?.requestAudioFocus()
            }
        }
        muteInternal(mute)
    }

    fun pause() {
        audioFocusManager?.abandonAudioFocusIfHeld()
        pauseInternal()
    }

    /**
     * A muted player starts without requesting audio focus.
     */
    fun play() {
        if (!isMuted) {
            audioFocusManager?.requestAudioFocus()
        }
        playInternal()
    }

    fun release() {
        audioFocusManager?.abandonAudioFocusIfHeld()
        releaseInternal()
    }

    fun stop() {
        audioFocusManager?.abandonAudioFocusIfHeld()
        stopInternal()
    }

    abstract fun muteInternal(mute: Boolean)

    abstract fun pauseInternal()

    abstract fun playInternal()

    abstract fun releaseInternal()

    abstract fun stopInternal()

    interface PlayerListener {
        fun onMuteChanged(muted: Boolean)

        fun onPlaybackStateChanged(playbackState: PlaybackState)

        fun onPlayerError(error: Throwable)
    }

    companion object {
        const val TAG = "VideoPlayer"

        const val UNLIMITED_MAX_BITRATE_KBPS = -1

        @JvmStatic
        var cacheEnabled = true

        @JvmStatic
        fun create(context: Context): VideoPlayer {
            val factory = VideoPlayerProvider.first
            NasLogger.d(TAG, "creating player[${factory.name}]")
            return factory.create(context)
        }

        @JvmStatic
        val cacheManager: VideoCacheManager
            get() = VideoCacheManager.instance

        /**
         * The calling thread's looper, or the main looper when that thread has none.
         */
        val currentOrMainLooper: Looper
            get() = Looper.myLooper() ?: Looper.getMainLooper()

        /**
         * Multiplies in Long so large inputs cannot overflow Int. For example, 2500 gives
         * 2,500,000; 3,000,000 gives 3e9, which is clamped to Int.MAX_VALUE; and -5 gives 0. The
         * -1 sentinel maps straight to Int.MAX_VALUE.
         */
        fun convertKbpsToBps(kbps: Int): Int =
            if (kbps == UNLIMITED_MAX_BITRATE_KBPS) {
                Int.MAX_VALUE
            } else {
                (kbps * 1000L).coerceIn(
                    0L,
                    Int.MAX_VALUE.toLong()
                ).toInt()
            }
    }
}
