/*
 * Hosts out-stream video ads in a FrameLayout. It inflates a texture view, buffering spinner,
 * thumbnail, saved-frame view and overlay, and binds a VideoPlayer to the texture. An ads manager
 * drives playback through the VideoAdPlayer adapter handed out by getAdDisplayContainer. A
 * PlayerListener turns the player's playback states into VideoAdState changes and callbacks to the
 * registered listeners. Position, mute and play-when-ready are cached in fields, so suspend or
 * stop can release the player and restore can reload the same media at the saved position. The
 * player listener is attached only in initialize, so initialize must run before playback events
 * reach anyone.
 */
package com.naver.ads.video.player

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.naver.ads.NasLogger
import com.naver.ads.internal.video.InternalVideoPlayer
import com.naver.ads.util.MeasureUtils
import com.naver.ads.video.AudioFocusManager
import com.naver.ads.video.R
import com.naver.ads.video.VideoAdErrorCode
import com.naver.ads.video.VideoAdPlayError
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoAdsManager
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.vast.ResolvedAdMediaInfo
import com.naver.ads.video.vast.ResolvedAdPodInfo

/**
 * [OutStreamVideoAdPlayback] is a layout designed for OutStream video ad creative.
 */
class OutStreamVideoAdPlayback @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Used as the default back-buffer length and as the position threshold in initialize that
         * separates a fresh ad from a partly watched one.
         */
        const val ZERO_VALUE: Int = 0
    }

    private val textureView: ResizableTextureView
    private val bufferingView: ProgressBar
    private val thumbnailView: TransformImageView
    private val frameView: SavedFrameView
    private val player: VideoPlayer
    private val overlayView: ViewGroup
    private val adPlayer: VideoAdPlayer

    /**
     * Cached play-when-ready. It is seeded from the request in initialize, refreshed by the
     * playWhenReady getter and suspend, and applied again by loadAd and restore.
     */
    private var savedPlayWhenReady: Boolean = false
    /**
     * Cached mute state, re-applied to the player by initialize, loadAd and restore because those
     * paths may run on a freshly reloaded player.
     */
    private var muted: Boolean = false
    /**
     * Set by loadAd and cleared by destroy. While it is null, player events are not forwarded,
     * adProgress returns the cached value and seekTo returns false.
     */
    private var currentAdMediaInfo: ResolvedAdMediaInfo? = null
    private var saveLastFrame: Boolean = false

    /**
     * Last known progress. loadAd and restore use it as the position to seek to, so it carries a
     * partly watched ad across a release.
     */
    private var currentAdProgress: VideoProgressUpdate = VideoProgressUpdate.NOT_READY

    val adProgress: VideoProgressUpdate
        get() {
            // Only while media is loaded is the cache replaced with the player's live position,
            // buffer and duration; otherwise the stored value is returned unchanged.
            if (currentAdMediaInfo != null) {
                currentAdProgress = VideoProgressUpdate(
                    player.currentPosition,
                    player.bufferedPosition,
                    player.duration
                )
            }
            return currentAdProgress
        }
    /**
     * Ad lifecycle kept apart from the player's own state. It decides whether PLAYING means play
     * or resume, and whether PAUSED is reported at all.
     */
    private var adState: VideoAdState = VideoAdState.STATE_NONE
    /**
     * Selects what updateLoadingViews shows while loading or after the end; NoneVisible disables
     * it entirely.
     */
    private var bufferingOption: BufferingOrThumbnailVisibleOption =
        BufferingOrThumbnailVisibleOption.NoneVisible

    private val playerListeners: MutableList<VideoAdPlayer.VideoAdPlayerListener> = mutableListOf()

    init {

        // Inflates into this view, so every findViewById below depends on these ids existing in
        // that layout.
        LayoutInflater.from(context).inflate(R.layout.naver__ads__outstream_video_ad_playback, this)

        setBackgroundColor(Color.BLACK)

        contentDescription = resources.getString(R.string.naver__ads__player_video_ad_description)

        textureView = findViewById(R.id.texture_view)
        bufferingView = findViewById(R.id.buffering_view)

        frameView = findViewById(R.id.frame_view)

        thumbnailView = findViewById(R.id.thumbnail_view)
        player = VideoPlayer.create(context).apply {
            setVideoTextureView(textureView)
        }

        overlayView = findViewById(R.id.ad_overlay_view)
        // Adapter the ads manager calls. Each method forwards to the shared player and the cached
        // fields of the enclosing view.
        adPlayer = object : VideoAdPlayer {
            override fun addListener(listener: VideoAdPlayer.VideoAdPlayerListener) {
                playerListeners.add(listener)
            }

            override fun getAdProgress(): VideoProgressUpdate {
                return this@OutStreamVideoAdPlayback.adProgress
            }

            override fun getVolume(): Int {
                // Scales the player's volume to a percentage and truncates, so 0.5 gives 50 and
                // 0.333 gives 33.
                return (player.volume * 100).toInt()
            }

            override fun isEnded(): Boolean {
                return this@OutStreamVideoAdPlayback.isEnded
            }

            override fun isMuted(): Boolean {
                return player.isMuted
            }

            override fun loadAd(
                adMediaInfo: ResolvedAdMediaInfo,
                adPodInfo: ResolvedAdPodInfo
            ) {
                // Media is recorded before the player is touched, so state callbacks fired during
                // preparation already see it and get forwarded. The final seek resumes from the
                // cached position.
                currentAdMediaInfo = adMediaInfo
                player.mute(muted)
                player.setVideoPath(adMediaInfo.mediaUrl)
                player.setMaxBitrateKbps(adMediaInfo.maxBitrateKbps)
                player.playWhenReady = savedPlayWhenReady
                player.seekTo(currentAdProgress.currentTimeMillis)
            }

            override fun mute(mute: Boolean) {
                player.mute(mute)
            }

            override fun pauseAd(adMediaInfo: ResolvedAdMediaInfo) {
                player.pause()
            }

            override fun playAd(adMediaInfo: ResolvedAdMediaInfo) {
                player.play()
            }

            // Resets the lifecycle and cached progress before releasing, so a later load starts as
            // a new play rather than a resume.
            override fun release() {
                adState = VideoAdState.STATE_NONE
                currentAdProgress = VideoProgressUpdate.NOT_READY
                player.release()
            }

            override fun removeListener(listener: VideoAdPlayer.VideoAdPlayerListener) {
                playerListeners.remove(listener)
            }

            override fun seekTo(adMediaInfo: ResolvedAdMediaInfo, positionMillis: Long) = player.seekTo(positionMillis)

            // Same reset as release, but the player is stopped rather than released.
            override fun stopAd(adMediaInfo: ResolvedAdMediaInfo) {
                adState = VideoAdState.STATE_NONE
                currentAdProgress = VideoProgressUpdate.NOT_READY
                player.stop()
            }
        }
    }

    /**
     * Registered in initialize and removed in destroy. It maps player states to adState and
     * listener callbacks.
     */
    private val videoPlayerListener: VideoPlayer.PlayerListener = object : VideoPlayer.PlayerListener {
        override fun onMuteChanged(newMuteState: Boolean) {
            // Mute is cached even with no media loaded; listeners are notified only when media is
            // present.
            muted = newMuteState
            currentAdMediaInfo?.let { adMediaInfo ->
                playerListeners.forEach {
                    it.onMuteChanged(adMediaInfo, newMuteState)
                }
            }
        }

        override fun onPlaybackStateChanged(playbackState: PlaybackState) {
            currentAdMediaInfo?.let { adMediaInfo ->
                when (playbackState) {
                    PlaybackState.PREPARING -> {
                        updateLoadingViews(true, false)
                        playerListeners.forEach { it.onBuffering(adMediaInfo) }
                    }
                    PlaybackState.PREPARED -> {
                        val adProgress: VideoProgressUpdate = adProgress
                        // An ended ad reset to a position more than a second before its end counts
                        // as not ended. With a 30000 ms duration, position 25000 (≤ 29000) resets
                        // to NONE, while 29500 stays ENDED and keeps the end visuals.
                        if (isEnded && adProgress.currentTimeMillis <= adProgress.durationTimeMillis - 1000) {
                            adState = VideoAdState.STATE_NONE
                        }
                        if (!isEnded) {
                            updateLoadingViews(false, false)
                        }
                        playerListeners.forEach { it.onPrepared(adMediaInfo) }
                    }
                    PlaybackState.PLAYING -> {
                        updateLoadingViews(false, false)
                        clearSavedFrame()
                        // The state before PLAYING picks the callback: PAUSED gives onResume,
                        // while NONE, PLAYING or ENDED give onPlay.
                        val prevState = adState
                        adState = VideoAdState.STATE_PLAYING
                        when (prevState) {
                            VideoAdState.STATE_PAUSED -> {
                                playerListeners.forEach { it.onResume(adMediaInfo) }
                            }
                            VideoAdState.STATE_NONE,
                            VideoAdState.STATE_PLAYING,
                            VideoAdState.STATE_ENDED -> playerListeners.forEach { it.onPlay(adMediaInfo) }
                            else -> {}
                        }
                    }
                    PlaybackState.PAUSED -> {
                        // A PAUSED state seen while not PLAYING (for example already paused or
                        // ended) captures no frame and fires no onPause.
                        if (adState == VideoAdState.STATE_PLAYING) {
                            captureLastFrame()
                            adState = VideoAdState.STATE_PAUSED
                            playerListeners.forEach { it.onPause(adMediaInfo) }
                        }
                    }
                    PlaybackState.ENDED -> {
                        // The last frame is captured before the views change. Loading views are
                        // shown with isEnd set, so a thumbnail appears but no spinner. Progress is
                        // cleared after listeners are notified, so it no longer carries the end
                        // position.
                        captureLastFrame()
                        adState = VideoAdState.STATE_ENDED
                        updateLoadingViews(true, true)
                        playerListeners.forEach { it.onEnded(adMediaInfo) }
                        currentAdProgress = VideoProgressUpdate.NOT_READY
                    }
                    else -> {}
                }
            }
        }

        override fun onPlayerError(error: Throwable) {
            currentAdMediaInfo?.let { adMediaInfo ->
                playerListeners.forEach {
                    // Any player failure reaches listeners as a VIDEO_PLAY_ERROR wrapping the
                    // original throwable.
                    it.onError(adMediaInfo, VideoAdPlayError(VideoAdErrorCode.VIDEO_PLAY_ERROR, error))
                }
            }
        }
    }

    /**
     * With a thumbnail drawable, the spinner stays hidden, the thumbnail follows show, and the
     * texture is made invisible while showing unless the player is an InternalVideoPlayer. Without
     * a drawable, the spinner follows show except at the end, and the thumbnail stays gone.
     */
    internal fun updateLoadingViews(show: Boolean, isEnd: Boolean) {
        bufferingOption.let { option: BufferingOrThumbnailVisibleOption ->
            when (option) {
                is BufferingOrThumbnailVisibleOption.NoneVisible -> return
                is BufferingOrThumbnailVisibleOption.Visible -> {
                    val drawable: Drawable? = option.thumbnailDrawable
                    val visibility = if (show) View.VISIBLE else View.GONE
                    if (drawable != null) {
                        bufferingView.visibility = View.GONE
                        thumbnailView.visibility = visibility
                        if (show) {
                            if (player !is InternalVideoPlayer) {
                                textureView.visibility = View.INVISIBLE
                            }
                        } else {
                            textureView.visibility = View.VISIBLE
                        }
                    } else {
                        if (isEnd) {
                            bufferingView.visibility = View.GONE
                        } else {
                            bufferingView.visibility = visibility
                        }
                        thumbnailView.visibility = View.GONE
                    }
                }
            }
        }
    }

    internal fun captureLastFrame() {
        // Copies the texture's current image into frameView only when enabled by setSaveLastFrame;
        // otherwise nothing is kept.
        if (saveLastFrame) {
            frameView.captureFrame(textureView)
        }
    }

    internal fun clearSavedFrame() {
        frameView.clearFrame()
    }

    /**
     * Hides loading views before the option is reset, because after the reset updateLoadingViews
     * does nothing. The player is detached from this view's listener, not released.
     */
    fun destroy() {
        updateLoadingViews(false, false)
        bufferingOption = BufferingOrThumbnailVisibleOption.NoneVisible
        thumbnailView.setImageDrawable(null)
        hideOverlayView()
        savedPlayWhenReady = false
        muted = false
        currentAdProgress = VideoProgressUpdate.NOT_READY
        currentAdMediaInfo = null
        adState = VideoAdState.STATE_NONE
        player.removePlayerListener(videoPlayerListener)
    }

    @JvmOverloads
    fun getAdDisplayContainer(companionAdSlot: CompanionAdSlot? = null): VideoAdDisplayContainer {
        // The overlay is the ad container, and adPlayer is the adapter through which the ads
        // manager controls this view.
        return VideoAdDisplayContainer(
            adContainer = overlayView,
            adPlayer = adPlayer,
            companionAdSlot = companionAdSlot
        )
    }

    val audioFocusManager: AudioFocusManager?
        get() = player.audioFocusManager

    val playWhenReady: Boolean
        get() {
            // Reading this property also refreshes the cached value that loadAd and restore apply
            // later.
            savedPlayWhenReady = player.playWhenReady
            return savedPlayWhenReady
        }

    /**
     * Alpha is changed instead of visibility, so the overlay stays in layout and keeps measuring.
     */
    fun hideOverlayView() {
        overlayView.alpha = 0F
    }

    @JvmOverloads
    fun initialize(
        adsRequest: VideoAdsRequest,
        adProgress: VideoProgressUpdate = VideoProgressUpdate.NOT_READY,
        backBufferDurationMillis: Int = ZERO_VALUE,
        bufferingOrThumbnailVisibleOption: BufferingOrThumbnailVisibleOption = BufferingOrThumbnailVisibleOption.NoneVisible,
        ended: Boolean = false
    ) {
        // The thumbnail is cleared first, so a previous ad's image never lingers when the new
        // option has no drawable.
        this.bufferingOption = bufferingOrThumbnailVisibleOption

        thumbnailView.setImageDrawable(null)
        if (bufferingOrThumbnailVisibleOption is BufferingOrThumbnailVisibleOption.Visible) {
            bufferingOrThumbnailVisibleOption.thumbnailDrawable?.let {
                thumbnailView.setImageDrawable(it)
            }
            thumbnailView.scaleType = bufferingOrThumbnailVisibleOption.scaleType
        }
        updateLoadingViews(true, false)

        showOverlayView()
        savedPlayWhenReady = adsRequest.adWillAutoPlay
        muted = adsRequest.adWillPlayMuted
        // Buffered position is set to -1 because nothing is buffered yet; only position and
        // duration are carried over.
        currentAdProgress = VideoProgressUpdate(
            adProgress.currentTimeMillis,
            -1L,
            adProgress.durationTimeMillis
        )
        // Ended wins; otherwise any saved position above 0 means PAUSED. For example, 5000 ms
        // makes the first PLAYING fire onResume, while 0 gives NONE and onPlay.
        adState = when {
            ended -> VideoAdState.STATE_ENDED
            currentAdProgress.currentTimeMillis > ZERO_VALUE -> VideoAdState.STATE_PAUSED
            else -> VideoAdState.STATE_NONE
        }

        // The listener is removed before being added, so repeated initialize calls never register
        // it twice.
        player.removePlayerListener(videoPlayerListener)
        player.mute(muted)
        player.setBackBufferDurationMillis(backBufferDurationMillis)
        player.playWhenReady = savedPlayWhenReady
        player.addPlayerListener(videoPlayerListener)
    }

    val isEnded: Boolean
        get() = adState == VideoAdState.STATE_ENDED

    val isMuted: Boolean
        get() {
            // Reading this property refreshes the cached mute flag from the player.
            muted = player.isMuted
            return muted
        }

    val isPlaying: Boolean
        get() = player.isPlaying

    fun mute(mute: Boolean) {
        muted = mute
        player.mute(mute)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The texture is measured first because its size, set by aspect ratio and resize type,
        // determines this view's size. Width is at least the suggested minimum.
        measureChild(textureView, widthMeasureSpec, heightMeasureSpec)

        val videoWidth: Int = textureView.measuredWidth
        val videoHeight: Int = textureView.measuredHeight
        val finalWidth: Int = View.resolveSize(
            suggestedMinimumWidth.coerceAtLeast(videoWidth),
            widthMeasureSpec
        )
        val finalHeight: Int = View.resolveSize(videoHeight, heightMeasureSpec)

        // The frame, thumbnail and overlay are forced to exactly the final size so they cover the
        // video. The spinner is measured with the parent specs instead.
        MeasureUtils.measureExactly(frameView, finalWidth, finalHeight)
        MeasureUtils.measureExactly(thumbnailView, finalWidth, finalHeight)
        measureChild(bufferingView, widthMeasureSpec, heightMeasureSpec)
        MeasureUtils.measureExactly(overlayView, finalWidth, finalHeight)

        setMeasuredDimension(finalWidth, finalHeight)
    }

    @JvmOverloads
    fun restore(
        adsManager: VideoAdsManager,
        forcePlayWhenReady: Boolean? = null
    ) {
        // With media loaded, the player is reloaded from the cached mute, position, URL and
        // bitrate. Without media only play-when-ready is applied.
        val mediaInfo = currentAdMediaInfo
        mediaInfo?.let {
            player.mute(muted)
            player.seekTo(currentAdProgress.currentTimeMillis)
            player.setVideoPath(it.mediaUrl)
            player.setMaxBitrateKbps(it.maxBitrateKbps)
        }
        // A non-null forcePlayWhenReady overrides the cached value.
        val playWhenReady = forcePlayWhenReady ?: savedPlayWhenReady
        player.playWhenReady = playWhenReady
        // An ended ad shows its end visuals and makes no manager call. Otherwise the manager is
        // resumed or paused to match play-when-ready.
        if (adState == VideoAdState.STATE_ENDED) {
            updateLoadingViews(true, true)
        } else if (playWhenReady) {
            adsManager.resume()
        } else {
            adsManager.pause()
        }
    }

    fun seekTo(positionMillis: Long): Boolean {
        // Returns false without seeking when no media is loaded.
        return if (currentAdMediaInfo != null) {
            player.seekTo(positionMillis)
            true
        } else {
            false
        }
    }

    fun setAspectRatio(aspectRatio: Float) {
        textureView.setAspectRatio(aspectRatio)
    }

    fun setMarginsInternally(marginLeft: Int, marginTop: Int, marginRight: Int, marginBottom: Int) {
        try {
            // The cast throws if the texture's parent does not use RelativeLayout params. The
            // failure is logged and the margins are left unchanged.
            val params = textureView.layoutParams as RelativeLayout.LayoutParams
            params.setMargins(marginLeft, marginTop, marginRight, marginBottom) // left top right bottom
            textureView.layoutParams = params
        } catch (t: Throwable) {
            NasLogger.w(OutStreamVideoAdPlayback::class.java.simpleName, "setMarginsInternally is failed. error: ${t.message}")
        }
    }

    fun setResizeType(resizeType: Int) {
        textureView.setResizeType(resizeType)
    }

    fun setSaveLastFrame(saveLastFrame: Boolean) {
        this.saveLastFrame = saveLastFrame
        // Disabling also discards any frame already kept.
        if (!saveLastFrame) {
            clearSavedFrame()
        }
    }

    fun setTransformOptions(
        anchorType: Int = Gravity.TOP,
        targetWidth: Float = 0F,
        targetHeight: Float = 0F,
        translateX: Float = 0F,
        translateY: Float = 0F
    ) {
        // A convenience form that builds a TransformOption from raw values. Zero target sizes and
        // Gravity.TOP are the defaults.
        this.setTransformOptions(
            TransformOption(
                targetSizeF = PointF(
                    targetWidth,
                    targetHeight
                ),
                translateF = PointF(translateX, translateY),
                anchorType = anchorType
            )
        )
    }

    fun setTransformOptions(transformOption: TransformOption) {
        // The same option goes to both texture and thumbnail, so the placeholder lines up with the
        // video.
        textureView.setTransformOption(transformOption)
        thumbnailView.setTransform(transformOption)
    }

    fun showOverlayView() {
        overlayView.alpha = 1F
    }

    fun stop(adsManager: VideoAdsManager) {
        // Unlike suspend, this discards the position and autoplay, so a later restore does not
        // seek to a saved point or start playing unless forced.
        savedPlayWhenReady = false
        muted = player.isMuted
        currentAdProgress = VideoProgressUpdate.NOT_READY
        player.release()
        adsManager.pause()
    }

    fun suspend(adsManager: VideoAdsManager) {
        savedPlayWhenReady = player.playWhenReady
        muted = player.isMuted
        // Live progress is read before release, because afterwards the player can no longer supply
        // it. Buffered is set to -1 as in initialize.
        val adProgress: VideoProgressUpdate = adProgress
        currentAdProgress = VideoProgressUpdate(
            adProgress.currentTimeMillis,
            -1L,
            adProgress.durationTimeMillis
        )
        // The manager is paused before the player is released.
        adsManager.pause()
        player.release()
    }

    /**
     * Chooses between no loading visuals and Visible, whose optional drawable decides between the
     * thumbnail and the spinner.
     */
    sealed interface BufferingOrThumbnailVisibleOption {
        class Visible @JvmOverloads constructor(
            val thumbnailDrawable: Drawable?,
            val scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
        ) : BufferingOrThumbnailVisibleOption

        object NoneVisible : BufferingOrThumbnailVisibleOption
    }
}
