/*
 * Adapts a media3 player to the SDK's VideoPlayer. Settings such as the texture view, bitrate cap,
 * mute, playWhenReady and a start position live in fields, and each player that setVideoPath
 * creates gets a copy, so they can be set before a player exists. The single Player.Listener turns
 * media3 playback states into PlaybackState values. setState passes only real changes to the
 * registered PlayerListeners.
 */
package com.naver.ads.internal.video

import android.content.Context
import android.net.Uri
import android.view.TextureView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.naver.ads.video.AudioFocusManager
import com.naver.ads.video.player.PlaybackState
import com.naver.ads.video.player.VideoPlayer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's [VideoPlayer], over a media3 [Player] ([createPlayer]: an ExoPlayer). The media3 player
 * is made when a video path is set and dropped on release, so a released player plays again after
 * the next [setVideoPath], from the position a [seekTo] before it gave.
 */
open class InternalVideoPlayer(context: Context) : VideoPlayer(context) {
    private var player: Player? = null
    private var textureView: TextureView? = null
    /**
     * Read only by createPlayer, so a change takes effect with the next player that setVideoPath
     * creates.
     */
    private var backBufferDurationMillis = 0
    private var maxBitrateKbps = UNLIMITED_MAX_BITRATE_KBPS
    /**
     * The start position for the next setMediaItem, and the position reported while there is no
     * player; setVideoPath resets it to 0.
     */
    private var pendingPositionMillis = 0L
    /**
     * Makes PREPARED fire once per media item, before its first PLAYING or PAUSED; setVideoPath,
     * stop and release clear it.
     */
    private var prepared = false
    private var muted = false
    private var state = PlaybackState.IDLE
    /**
     * Copy-on-write, so a listener may add or remove listeners while it is being notified.
     */
    private val playerListeners = CopyOnWriteArrayList<PlayerListener>()

    private val listener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            // Maps the current state whatever events arrived. A typical load reports PREPARING,
            // then PREPARED and PLAYING on the first READY, and later playWhenReady changes flip
            // between PLAYING and PAUSED.
            when (player.playbackState) {
                Player.STATE_BUFFERING -> setState(PlaybackState.PREPARING)
                Player.STATE_READY -> {
                    if (!prepared) {
                        prepared = true
                        setState(PlaybackState.PREPARED)
                    }
                    setState(if (player.playWhenReady) PlaybackState.PLAYING else PlaybackState.PAUSED)
                }
                Player.STATE_ENDED -> setState(PlaybackState.ENDED)
                else -> setState(PlaybackState.IDLE)
            }
        }

        // Errors go only to the listeners; state changes still come from onEvents.
        override fun onPlayerError(error: PlaybackException) {
            playerListeners.forEach { it.onPlayerError(error) }
        }
    }

    override val audioFocusManager = AudioFocusManager(context)

    override val bufferedPosition: Long
        get() = player?.bufferedPosition ?: 0L

    /**
     * Without a player this is the pending position, for example the 12000 ms that release saved.
     */
    override val currentPosition: Long
        get() = player?.currentPosition ?: pendingPositionMillis

    /** -1 while unknown. */
    override val duration: Long
        get() = player?.duration?.takeIf { it != C.TIME_UNSET } ?: -1L

    override var playWhenReady: Boolean = false
        set(value) {
            field = value
            player?.playWhenReady = value
        }

    override val playbackState: PlaybackState
        get() = state

    /**
     * Only 0 or 1, and pushed to the player on creation and on each mute change.
     */
    override val volume: Float
        get() = if (muted) 0f else 1f

    override val isLoading: Boolean
        get() = player?.isLoading == true

    override val isMuted: Boolean
        get() = muted

    override val isPlaying: Boolean
        get() = player?.isPlaying == true

    override fun addPlayerListener(listener: PlayerListener) {
        playerListeners.add(listener)
    }

    override fun removePlayerListener(listener: PlayerListener) {
        playerListeners.remove(listener)
    }

    override fun seekTo(positionMillis: Long) {
        // Clamped at 0 and kept even with a live player, so it is also where the next setVideoPath
        // starts.
        pendingPositionMillis = positionMillis.coerceAtLeast(0L)
        player?.seekTo(pendingPositionMillis)
    }

    override fun setBackBufferDurationMillis(backBufferDurationMillis: Int) {
        this.backBufferDurationMillis = backBufferDurationMillis
    }

    override fun setMaxBitrateKbps(maxBitrateKbps: Int) {
        this.maxBitrateKbps = maxBitrateKbps
        player?.let(::applyMaxBitrate)
    }

    private fun applyMaxBitrate(player: Player) {
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setMaxVideoBitrate(convertKbpsToBps(maxBitrateKbps))
            .build()
    }

    override fun setVideoPath(uri: String) = setVideoPath(Uri.parse(uri))

    /**
     * An existing player is reused as it is; only a newly created one gets the stored settings.
     */
    override fun setVideoPath(uri: Uri) {
        val mediaPlayer = player ?: createPlayer().also { newPlayer ->
            player = newPlayer
            newPlayer.addListener(listener)
            textureView?.let(newPlayer::setVideoTextureView)
            newPlayer.volume = volume
            newPlayer.playWhenReady = playWhenReady
            applyMaxBitrate(newPlayer)
        }
        prepared = false
        // Starts at the pending position, then resets it, so later items start at 0 unless seekTo
        // is called again.
        mediaPlayer.setMediaItem(MediaItem.fromUri(uri), pendingPositionMillis)
        pendingPositionMillis = 0L
        mediaPlayer.prepare()
    }

    override fun setVideoTextureView(textureView: TextureView) {
        this.textureView = textureView
        player?.setVideoTextureView(textureView)
    }

    override fun muteInternal(mute: Boolean) {
        if (muted != mute) {
            muted = mute
            player?.volume = volume
            playerListeners.forEach { it.onMuteChanged(mute) }
        }
    }

    override fun pauseInternal() {
        playWhenReady = false
    }

    override fun playInternal() {
        playWhenReady = true
    }

    /** The position is kept for [currentPosition] and the next [setVideoPath]. */
    override fun releaseInternal() {
        // Read before release and before player is cleared, because currentPosition reads the
        // player while it exists.
        pendingPositionMillis = currentPosition
        player?.release()
        player = null
        prepared = false
        // The player is dropped, so IDLE is set directly instead of being left to onEvents.
        setState(PlaybackState.IDLE)
    }

    override fun stopInternal() {
        player?.stop()
        // The player stays; clearing prepared lets the next READY report PREPARED again.
        prepared = false
    }

    private fun setState(newState: PlaybackState) {
        if (state != newState) {
            state = newState
            playerListeners.forEach { it.onPlaybackStateChanged(newState) }
        }
    }

    /** An ExoPlayer keeping [setBackBufferDurationMillis] behind the position, through the disk cache while enabled. */
    protected open fun createPlayer(): Player {
        // The back buffer comes from the stored duration, with keeping it from keyframes turned
        // off.
        val builder = ExoPlayer.Builder(context).setLoadControl(
            DefaultLoadControl.Builder().setBackBuffer(backBufferDurationMillis, false).build()
        )
        // The cache flag is read when a player is built, so changing it affects only later
        // players.
        if (VideoPlayer.cacheEnabled) {
            val dataSourceFactory = CacheDataSource.Factory()
                .setCache(VideoPlayer.cacheManager.getCache(context))
                .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context))
            builder.setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
        }
        return builder.build()
    }
}
