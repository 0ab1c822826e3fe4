package com.naver.gfpsdk.internal.provider.fullscreen

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.naver.gfpsdk.ext.nda.R
import kotlin.math.ceil

/**
 * The overlay's countdown and close button: it counts down the seconds to the reward (or to the
 * end of the video), then reads "Close" (or "Skip" when an end card follows). While it counts, it
 * can be pressed only when the ad shows its close button from the start.
 */
internal class RewardVideoCloseButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : TextView(context, attrs) {

    private var showCloseButton = true
    private var remainingSeconds = 0L
    private var skip = false
    private var onClose: (() -> Unit)? = null
    private var onSkip: (() -> Unit)? = null

    init {
        setOnClickListener { if (skip && remainingSeconds <= 0) onSkip?.invoke() else onClose?.invoke() }
    }

    fun configure(show: Boolean, seconds: Long) {
        showCloseButton = show
        showRemaining(seconds)
    }

    fun update(currentTimeMs: Long, totalDurationTimeMs: Long, rewardTimeMs: Long, isShowSkip: Boolean) {
        skip = isShowSkip
        val endMs = if (rewardTimeMs in 1 until totalDurationTimeMs) rewardTimeMs else totalDurationTimeMs
        showRemaining(ceil((endMs - currentTimeMs) / 1000.0).toLong())
    }

    fun setOnCloseClickListener(listener: () -> Unit) {
        onClose = listener
    }

    fun setOnSkipClickListener(listener: () -> Unit) {
        onSkip = listener
    }

    fun getAccessibilityText(): String = text.toString()

    private fun showRemaining(seconds: Long) {
        remainingSeconds = seconds
        isEnabled = showCloseButton || seconds <= 0
        text = when {
            seconds > 0 && showCloseButton -> resources.getString(R.string.gfp__ad__reward_video_countdown_close, seconds)
            seconds > 0 -> resources.getString(R.string.gfp__ad__reward_video_countdown, seconds)
            skip -> resources.getString(R.string.gfp__ad__reward_video_skip)
            else -> resources.getString(R.string.gfp__ad__reward_video_close)
        }
    }
}
