/*
 * Renders the default controls over a resolved video ad (playback, mute, close, time bar and
 * call-to-action) and turns their clicks into player events through dispatchEvent. Visibility
 * comes from RenderingOptions in init, initialize wires the click handlers using the request's
 * autoplay and mute flags, and internalUpdate keeps the buttons in step with the reported player
 * state. The playback button follows a small state machine held in playbackButtonVisibleState: it
 * is shown on play, on pause or on a tap on the ad, and while playing it fades out once three
 * seconds pass without a new trigger.
 */
package com.naver.ads.video.player

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.naver.ads.animation.CubicBezierInterpolator
import com.naver.ads.ui.CtaTextView
import com.naver.ads.video.R
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.vast.ResolvedAd

internal open class DefaultResolvedAdViewGroup(
    context: Context,
    private val renderingOptions: RenderingOptions
) : ResolvedAdViewGroup(context), View.OnClickListener {

    /**
     * Only showPlaybackControlButton is read after construction; the other flags set visibility
     * once in init.
     */
    data class RenderingOptions(
        val showPlaybackControlButton: Boolean = true,
        val showMuteControlButton: Boolean = true,
        val showCloseButton: Boolean = true,
        val showTimeBar: Boolean = true,
        val showCtaButton: Boolean = true
    )

    val playbackButton: ImageButton
    val muteButton: ImageButton
    val closeButton: ImageView
    val timeBar: VideoTimeBar
    val ctaButton: CtaTextView
    val hideAnimator: Animator

    // 재생 버튼 가시 상태.
    private var playbackButtonVisibleState: PlaybackButtonVisibleState = PlaybackButtonVisibleState.Hide

    init {
        LayoutInflater.from(context).inflate(R.layout.naver__ads__default_resolved_ad_view, this)
        playbackButton = findViewById(R.id.playback_control_button)
        // The playback button starts gone and transparent whatever the options say, and appears
        // only through updatePlaybackButtonVisibleState.
        playbackButton.isGone = true
        playbackButton.alpha = 0f
        muteButton = findViewById(R.id.mute_control_button)
        muteButton.isVisible = renderingOptions.showMuteControlButton
        closeButton = findViewById(R.id.close_button)
        closeButton.isVisible = renderingOptions.showCloseButton
        timeBar = findViewById(R.id.time_bar)
        timeBar.isVisible = renderingOptions.showTimeBar
        ctaButton = findViewById(R.id.cta_button)
        ctaButton.isVisible = renderingOptions.showCtaButton

        // Fade-out used for HideWithAnimation: alpha goes from 1 to 0 over 500 ms on an ease-in
        // curve.
        val animator = ObjectAnimator.ofFloat(playbackButton, View.ALPHA, 1f, 0f).apply {
            duration = 500
            interpolator = CubicBezierInterpolator.EASE_IN
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Android also calls onAnimationEnd after cancel, so a cancelled fade leaves
                    // the button gone until a caller sets it visible again.
                    playbackButton.isGone = true
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        hideAnimator = animator
    }

    override fun initialize(
        trackingProvider: ResolvedAd,
        adsRequest: VideoAdsRequest,
        adsRenderingOptions: VideoAdsRenderingOptions
    ) {
        // Selected means playing for the playback button and muted for the mute button, which is
        // why they get the pause and unmute descriptions.
        val (autoPlay, autoMute) = adsRequest.adWillAutoPlay to adsRequest.adWillPlayMuted

        playbackButton.isSelected = autoPlay
        playbackButton.setOnClickListener(::onPlaybackClick)
        updatePlaybackContentDescription()
        muteButton.isSelected = autoMute
        muteButton.setOnClickListener(::onMuteClick)
        updateMuteContentDescription()
        closeButton.setOnClickListener(::onCloseClick)
        ctaButton.setOnClickListener(::onCtaClick)

        // Taps on the group itself, outside the buttons, go to onClick and reveal the playback
        // button.
        setOnClickListener(this)
    }

    private fun updateMuteContentDescription() {
        muteButton.contentDescription = if (muteButton.isSelected) {
            context.resources.getString(R.string.naver__ads__player_unmute_description)
        } else {
            context.resources.getString(R.string.naver__ads__player_mute_description)
        }
    }

    private fun onPlaybackClick(view: View) {
        // Toggles locally before the player reports back; internalUpdate overwrites the selection
        // when the reported state changes to playing or paused.
        val newPlaying = !view.isSelected
        view.isSelected = !view.isSelected
        dispatchEvent(if (newPlaying) PlayerEvent.Play else PlayerEvent.Pause)
        updatePlaybackContentDescription()
    }

    private fun updatePlaybackContentDescription() {
        playbackButton.contentDescription = if (playbackButton.isSelected) {
            context.resources.getString(R.string.naver__ads__player_pause_description)
        } else {
            context.resources.getString(R.string.naver__ads__player_play_description)
        }
    }

    private fun onMuteClick(view: View) {
        val newMuted = !view.isSelected
        view.isSelected = !view.isSelected
        dispatchEvent(if (newMuted) PlayerEvent.Mute else PlayerEvent.Unmute)
        updateMuteContentDescription()
    }

    private fun onCloseClick(view: View) {
        dispatchEvent(PlayerEvent.Close)
    }

    private fun onCtaClick(view: View) {
        dispatchEvent(PlayerEvent.Click)
    }

    override fun internalUpdate(state: VideoAdState, adProgress: VideoProgressUpdate, muted: Boolean) {
        // State-driven changes run only when state differs from lastState, so repeated updates in
        // one state neither restart the hide countdown nor undo a user's toggle.
        if (lastState != state) {
            val newPlaybackButtonVisibleState: PlaybackButtonVisibleState = when (state) {
                VideoAdState.STATE_PLAYING -> {
                    playbackButton.isSelected = true
                    PlaybackButtonVisibleState.Show(SystemClock.uptimeMillis())
                }

                VideoAdState.STATE_PAUSED -> {
                    playbackButton.isSelected = false
                    // Long.MAX_VALUE makes the elapsed time in the check below negative, so a
                    // paused button never auto-hides.
                    PlaybackButtonVisibleState.Show(NO_UPDATE_TIME_MILLIS)
                }

                else -> PlaybackButtonVisibleState.Hide
            }
            updatePlaybackButtonVisibleState(newPlaybackButtonVisibleState)
            updatePlaybackContentDescription()
        }
        // Mute selection is synced on every update, not only when the state changes.
        muteButton.isSelected = muted
        updateMuteContentDescription()

        // Example: Show stamped at 10,000 ms and an update at 13,000 ms gives 3,000 >=
        // HIDE_DELAY_MILLIS, so the fade starts; the state then leaves Show, so later updates do
        // not start it again.
        val visibleState = playbackButtonVisibleState
        if (visibleState is PlaybackButtonVisibleState.Show) {
            val lastUpdateTimeMillis = visibleState.lastUpdateTimeMillis
            if (SystemClock.uptimeMillis() - lastUpdateTimeMillis >= HIDE_DELAY_MILLIS) {
                updatePlaybackButtonVisibleState(PlaybackButtonVisibleState.HideWithAnimation)
            }
        }
    }

    private fun updatePlaybackButtonVisibleState(value: PlaybackButtonVisibleState) {
        // With the playback control disabled nothing happens here, so the button stays gone from
        // init and playbackButtonVisibleState stays Hide.
        if (renderingOptions.showPlaybackControlButton) {
            // Cancelling first stops a running fade from hiding the button after a Show; because
            // cancel ends in onAnimationEnd, the visibility set below must come after it.
            cancelHideAnimation()
            when (value) {
                is PlaybackButtonVisibleState.Show -> {
                    playbackButton.isVisible = true
                    playbackButton.alpha = 1f
                }
                PlaybackButtonVisibleState.HideWithAnimation -> {
                    playbackButton.isVisible = true
                    hideAnimator.start()
                }
                PlaybackButtonVisibleState.Hide -> {
                    playbackButton.isGone = true
                    playbackButton.alpha = 0f
                }
            }
            playbackButtonVisibleState = value
        }
    }

    private fun cancelHideAnimation() {
        if (hideAnimator.isStarted) {
            hideAnimator.cancel()
        }
    }

    override fun onClick(v: View?) {
        // Tapping the ad while playing restarts the three-second countdown; in any other state the
        // button stays shown until the next state change.
        val time = if (lastState == VideoAdState.STATE_PLAYING) {
            SystemClock.uptimeMillis()
        } else {
            NO_UPDATE_TIME_MILLIS
        }
        updatePlaybackButtonVisibleState(PlaybackButtonVisibleState.Show(time))
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val state = lastState
        // Once the state is anything but STATE_NONE, touches are never intercepted here, so they
        // reach the buttons.
        if (state != VideoAdState.STATE_NONE) {
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }

    class Factory(val renderingOptions: RenderingOptions = RenderingOptions()) : ResolvedAdViewGroup.Factory {
        /**
         * Every view made by one factory shares the same RenderingOptions instance.
         */
        override fun create(context: Context): ResolvedAdViewGroup = DefaultResolvedAdViewGroup(context, renderingOptions)
    }

    companion object {
        const val HIDE_DELAY_MILLIS = 3000L
        /**
         * Used as a start time whose elapsed time never reaches the hide delay.
         */
        const val NO_UPDATE_TIME_MILLIS = Long.MAX_VALUE
    }
}
