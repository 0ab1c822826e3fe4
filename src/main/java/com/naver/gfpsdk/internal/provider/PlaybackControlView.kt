/*
 * Overlay for video ad playback with play/pause, rewind and mute buttons, a time bar and a
 * position label. init inflates the layout given to the constructor, and initialize then sets the
 * first button states and click listeners that dispatch player events. Each internalUpdate maps a
 * changed video state to a PlaybackState that controls the play button. It also refreshes the mute
 * state and position, then checks whether a shown button has been up long enough to fade. The fade
 * uses the animator set from outside, and every state change cancels it.
 */
package com.naver.gfpsdk.internal.provider

import android.animation.Animator
import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.naver.ads.video.TimeUtils
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.player.PlayerEvent
import com.naver.ads.video.player.ResolvedAdViewGroup
import com.naver.ads.video.player.VideoTimeBar
import com.naver.ads.video.vast.ResolvedAd
import com.naver.gfpsdk.ext.nda.R

@Suppress("LeakingThis")
internal abstract class PlaybackControlView(context: Context,
                                            private val layoutResId: Int) : ResolvedAdViewGroup(context), View.OnClickListener {

    companion object {
        /**
         * How long, in uptime milliseconds, a Show state lasts before updateAutoHide switches to
         * Fading.
         */
        const val HIDE_DELAY_MILLIS: Long = 3000
    }

    lateinit var playbackButton: ImageButton
        private set
    lateinit var rewindButton: ImageView
        private set
    lateinit var muteButton: ImageButton
        private set
    lateinit var timeBar: VideoTimeBar
        private set
    lateinit var progressText: TextView
        private set

    var playbackState: PlaybackState = PlaybackState.Hidden
        private set

    /**
     * Fade-out animation for the play button, assigned from outside. While it is null,
     * updateAutoHide never fades the button.
     */
    var animator: Animator? = null

    init {
        bindViews()
    }

    /**
     * Called from init, so layoutResId must name a layout that contains all five ids looked up
     * here.
     */
    fun bindViews() {
        LayoutInflater.from(context).inflate(layoutResId, this)
        playbackButton = findViewById(R.id.playback_control_button)
        rewindButton = findViewById(R.id.rewind_button)
        muteButton = findViewById(R.id.mute_control_button)
        timeBar = findViewById(R.id.time_bar)
        progressText = findViewById(R.id.position)
    }

    /**
     * The state mapping runs only when the state is not the same object as lastState. The mute,
     * position and auto-hide updates run on every call.
     */
    override fun internalUpdate(state: VideoAdState, adProgress: VideoProgressUpdate, muted: Boolean) {
        if (lastState !== state) {
            updateState(when(state) {
                // When the ad ends, rewind shows, any fade stops and the play button is hidden.
                VideoAdState.STATE_ENDED -> {
                    rewindButton.visibility = View.VISIBLE
                    cancelAnimator()
                    PlaybackState.Hidden
                }
                else -> {
                    rewindButton.visibility = View.GONE
                    when (state) {
                        // Playing stamps the current uptime, so the button fades HIDE_DELAY_MILLIS
                        // later. Paused uses Long.MAX_VALUE, which keeps the elapsed time
                        // negative, so a paused button never fades.
                        VideoAdState.STATE_PLAYING -> {
                            playbackButton.isSelected = true
                            PlaybackState.Show(SystemClock.uptimeMillis())
                        }
                        VideoAdState.STATE_PAUSED -> {
                            playbackButton.isSelected = false
                            PlaybackState.Show(Long.MAX_VALUE)
                        }
                        else -> PlaybackState.Hidden
                    }
                }
            })
            updatePlayDescription()
        }

        muteButton.isSelected = muted
        updateMuteDescription()

        progressText.text = TimeUtils.convertMillisToString(adProgress.currentTimeMillis).replace(":", "\uee01")

        updateAutoHide()
    }

    fun updateMuteDescription() {
        muteButton.contentDescription = if (muteButton.isSelected) {
            context.resources.getString(com.naver.ads.video.R.string.naver__ads__player_unmute_description)
        } else {
            context.resources.getString(com.naver.ads.video.R.string.naver__ads__player_mute_description)
        }
    }

    /**
     * For example, a button shown at uptime 10,000 and checked at 13,000 gives 3,000, which is at
     * least HIDE_DELAY_MILLIS, so the state becomes Fading. Once it is Fading, later calls do
     * nothing because the state is no longer Show.
     */
    fun updateAutoHide() {
        if (animator != null && playbackState is PlaybackState.Show) {
            val shownAt = (playbackState as PlaybackState.Show).lastUpdateTimeMillis
            if (SystemClock.uptimeMillis() - shownAt >= HIDE_DELAY_MILLIS) {
                updateState(PlaybackState.Fading)
            }
        }
    }

    fun updatePlayDescription() {
        playbackButton.contentDescription = if (playbackButton.isSelected) {
            context.resources.getString(com.naver.ads.video.R.string.naver__ads__player_pause_description)
        } else {
            context.resources.getString(com.naver.ads.video.R.string.naver__ads__player_play_description)
        }
    }

    /**
     * In any state other than STATE_NONE this never intercepts, so touches reach the buttons. In
     * STATE_NONE the base ViewGroup decides.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (lastState != VideoAdState.STATE_NONE) false else super.onInterceptTouchEvent(ev)
    }

    /**
     * Every change first cancels a running fade. Show restores full opacity, and Hidden removes
     * the button with alpha 0. Fading keeps the button visible and starts the animator if one is
     * set.
     */
    fun updateState(value: PlaybackState) {
        cancelAnimator()

        when (value) {
            is PlaybackState.Show -> {
                playbackButton.visibility = View.VISIBLE
                playbackButton.alpha = 1f
            }
            PlaybackState.Hidden -> {
                playbackButton.visibility = View.GONE
                playbackButton.alpha = 0f
            }
            PlaybackState.Fading -> {
                playbackButton.visibility = View.VISIBLE
                animator?.start()
            }
        }
        playbackState = value
    }

    /**
     * Only an animator that has started is cancelled, so calling this with none or an idle one is
     * a no-op.
     */
    fun cancelAnimator() {
        animator?.takeIf { it.isStarted }?.cancel()
    }

    /**
     * The first button states come from the request's autoplay and muted flags. Each click flips
     * the selected state and dispatches the matching event. A selected play button means playing,
     * so a click on it sends Pause. setOnClickListener(this) makes the whole view listen to its
     * own clicks.
     */
    override fun initialize(trackingProvider: ResolvedAd, adsRequest: VideoAdsRequest, adsRenderingOptions: VideoAdsRenderingOptions) {
        val autoPlay = adsRequest.adWillAutoPlay
        val isMuted = adsRequest.adWillPlayMuted

        playbackButton.isSelected = autoPlay
        playbackButton.setOnClickListener {
            val prevPlaying = it.isSelected
            it.isSelected = !prevPlaying //toggle
            val event = if (prevPlaying) PlayerEvent.Pause else PlayerEvent.Play
            dispatchEvent(event)
            updatePlayDescription()
        }
        updatePlayDescription()
        rewindButton.setOnClickListener { dispatchEvent(PlayerEvent.Rewind) }
        muteButton.isSelected = isMuted
        muteButton.setOnClickListener { view ->
            val muted = !view.isSelected
            view.isSelected = !view.isSelected
            dispatchEvent(if (muted) PlayerEvent.Mute else PlayerEvent.Unmute)
            updateMuteDescription()
        }
        updateMuteDescription()
        setOnClickListener(this)
    }

    /**
     * Show carries the uptime it was shown at, which updateAutoHide compares against. Fading and
     * Hidden carry no data.
     */
    sealed interface PlaybackState {
        data class Show(val lastUpdateTimeMillis: Long): PlaybackState
        object Fading: PlaybackState
        object Hidden: PlaybackState
    }

}
