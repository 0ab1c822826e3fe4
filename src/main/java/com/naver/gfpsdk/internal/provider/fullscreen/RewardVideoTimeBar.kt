/*
 * Draws the time bar from the last progress update and the reward time. update and setRewardTime
 * only store values and invalidate. onDraw then paints the background, the played share and the
 * reward mark, in that order.
 */
package com.naver.gfpsdk.internal.provider.fullscreen

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.player.Updatable

/**
 * The overlay's time bar: the played part of the video over the rest, with a mark at the reward
 * time when one is set.
 */
internal class RewardVideoTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs), Updatable {

    private val unplayedPaint = Paint().apply { color = 0x66FFFFFF }
    private val playedPaint = Paint().apply { color = Color.YELLOW }
    private val rewardPaint = Paint().apply { color = Color.WHITE }
    private var rewardTimeMillis = 0L
    private var currentTimeMillis = 0L
    private var durationMillis = 0L

    fun setRewardTime(rewardTime: Long) {
        rewardTimeMillis = rewardTime
        invalidate()
    }

    override fun update(state: VideoAdState, progressUpdate: VideoProgressUpdate, muted: Boolean) {
        currentTimeMillis = progressUpdate.currentTimeMillis
        durationMillis = progressUpdate.durationTimeMillis
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawRect(0f, 0f, w, h, unplayedPaint)
        // With no duration yet, only the background is drawn, which also avoids dividing by zero.
        if (durationMillis <= 0) return
        // Example: 30000 ms of 60000 ms on a 200 px bar fills 100 px. The current time is clamped,
        // so the played part never runs past either end.
        canvas.drawRect(0f, 0f, w * currentTimeMillis.coerceIn(0, durationMillis) / durationMillis, h, playedPaint)
        // A reward time of 0 or less, or one at or after the end, draws no mark.
        if (rewardTimeMillis in 1 until durationMillis) {
            val x = w * rewardTimeMillis / durationMillis
            // The mark is centred on x and is as wide as the bar is high.
            canvas.drawRect(x - h / 2, 0f, x + h / 2, h, rewardPaint)
        }
    }
}
