/*
 * Draws a horizontal progress bar split into played, buffered and unplayed spans, with colors,
 * height and corner radius read from XML attributes or library defaults. onLayout fixes barRect
 * inside the padding, and update() stores the duration, position and buffered times from a
 * VideoProgressUpdate. updateRects turns those times into the right edges of playedRect and
 * bufferedRect and invalidates. onDraw then paints the full unplayed bar and overlays the buffered
 * and played spans. The color and radius setters only invalidate, so they take effect on the next
 * draw.
 */
package com.naver.ads.video.player

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.View.MeasureSpec
import androidx.core.content.ContextCompat
import com.naver.ads.util.DeviceUtils
import com.naver.ads.video.R
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoProgressUpdate

/**
 * A horizontal bar showing the played, buffered and unplayed portions of a video.
 */
class VideoTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle), Updatable {
    internal val playedPaint = Paint()
    internal val bufferedPaint = Paint()
    internal val unplayedPaint = Paint()

    private val barRect = RectF()
    private val playedRect = RectF()
    private val bufferedRect = RectF()

    /**
     * Preferred bar thickness in pixels, used both when measuring and when centering the bar
     * vertically in onLayout.
     */
    private val barHeight: Int
    private var cornerRadius: Int
    private var durationMillis: Long = 0
    private var currentTimeMillis: Long = 0
    private var bufferedTimeMillis: Long = 0

    /**
     * Each attribute falls back to a library color resource or a dp default from the companion.
     * The TypedArray is recycled at the end and must not be read after that.
     */
    init {
        val attributes: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.VideoTimeBar)

        playedPaint.apply {
            color = attributes.getColor(
                R.styleable.VideoTimeBar_naver__ads__played_color,
                ContextCompat.getColor(context, R.color.naver__ads__time_bar_played)
            )
        }
        bufferedPaint.apply {
            color = attributes.getInt(
                R.styleable.VideoTimeBar_naver__ads__buffered_color,
                ContextCompat.getColor(context, R.color.naver__ads__time_bar_buffered)
            )
        }
        unplayedPaint.apply {
            color = attributes.getInt(
                R.styleable.VideoTimeBar_naver__ads__unplayed_color,
                ContextCompat.getColor(context, R.color.naver__ads__time_bar_unplayed)
            )
        }
        barHeight = attributes.getDimensionPixelSize(
            R.styleable.VideoTimeBar_naver__ads__bar_height,
            DeviceUtils.dpToPixels(
                context,
                DEFAULT_BAR_HEIGHT_DP
            )
        )
        cornerRadius = attributes.getDimensionPixelSize(
            R.styleable.VideoTimeBar_naver__ads__corner_radius,
            DeviceUtils.dpToPixels(
                context,
                DEFAULT_CORNER_RADIUS_DP
            )
        )

        durationMillis = 0
        currentTimeMillis = 0
        bufferedTimeMillis = 0

        attributes.recycle()
    }

    /**
     * Paints the unplayed color across the whole bar, then the buffered span, then the played span
     * on top, with both spans starting at the bar's left edge. A span's right corners are rounded
     * with cornerRadius, where negative values become 0, unless the span reaches the bar's right
     * edge; there the corners stay square. barDividerY works out to barRect.top.
     */
    private fun drawBar(canvas: Canvas) {
        val cornerRadius: Float =
            if (this.cornerRadius > 0) this.cornerRadius.toFloat() else 0f
        val barHeight = barRect.height()
        val barDividerY = barRect.centerY() - barHeight / 2
        val barBottomY = barDividerY + barHeight

        // With no known duration, as after a NOT_READY update, only the plain unplayed bar is
        // drawn.
        if (durationMillis <= 0) {
            canvas.drawRect(barRect.left, barRect.top, barRect.right, barRect.bottom, unplayedPaint)
            return
        }

        val bufferedLeft: Float = barRect.left
        var bufferedRight: Float = barRect.right

        val played = playedRect
        val buffered = bufferedRect

        // draw unbuffered and buffered
        if (bufferedLeft < bufferedRight) {
            canvas.drawRect(bufferedLeft, barDividerY, bufferedRight, barBottomY, unplayedPaint)
        }

        // draw buffered
        if (bufferedLeft < buffered.right) {
            val corners = getCornerRadii(if (bufferedRight == buffered.right) 0f else cornerRadius)
            val roundRectPath = Path()
            roundRectPath.addRoundRect(
                RectF(bufferedLeft, barDividerY, buffered.right, barBottomY),
                corners,
                Path.Direction.CW
            )
            canvas.drawPath(roundRectPath, bufferedPaint)
        }

        // draw played
        if (bufferedLeft < played.right) {
            val corners = getCornerRadii(if (bufferedRight == played.right) 0f else cornerRadius)
            val roundRectPath = Path()
            roundRectPath.addRoundRect(
                RectF(bufferedLeft, barDividerY, played.right, barBottomY),
                corners,
                Path.Direction.CW
            )
            canvas.drawPath(roundRectPath, playedPaint)
        }
    }

    public override fun onDraw(canvas: Canvas) {
        canvas.save()
        drawBar(canvas)
        canvas.restore()
    }

    /**
     * EXACTLY keeps the given height, UNSPECIFIED uses barHeight, and AT_MOST uses the smaller of
     * the two. Width is always taken from the spec.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        when (heightMode) {
            MeasureSpec.EXACTLY -> {}
            MeasureSpec.UNSPECIFIED -> heightSize = barHeight
            MeasureSpec.AT_MOST -> heightSize = barHeight.coerceAtMost(heightSize)
        }

        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(widthSize, heightSize)
    }

    /**
     * Centers the bar vertically and spans it between the horizontal paddings. For example, a
     * 20px-tall view with barHeight 8 gives barY 6 and a bottom of 14. The span rects are rebuilt
     * because their edges derive from barRect.
     */
    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val barY = (bottom - top - barHeight) / 2f
        val barLeft = paddingLeft.toFloat()
        val barRight = (right - left - paddingRight).toFloat()
        val barBottom = barY + barHeight
        barRect[barLeft, barY, barRight] = barBottom
        updateRects()
    }

    /**
     * Sets the [Color] for buffered portion of time of the bar.
     */
    fun setBufferedColor(bufferedColor: Int) {
        bufferedPaint.setColor(bufferedColor)
        invalidate()
    }

    /**
     * Sets corner radius of the bar.
     */
    fun setCornerRadius(cornerRadius: Int) {
        this.cornerRadius = cornerRadius
        invalidate()
    }

    /**
     * Sets the [Color] for played portion of time of the bar.
     */
    fun setPlayedColor(playedColor: Int) {
        playedPaint.setColor(playedColor)
        invalidate()
    }

    /**
     * Sets the [Color] for unplayed portion of time of the bar.
     */
    fun setUnplayedColor(unplayedColor: Int) {
        unplayedPaint.setColor(unplayedColor)
        invalidate()
    }

    /**
     * NOT_READY zeroes all times so the bar shows as empty. Other updates copy the duration,
     * position and buffered time. The state and muted arguments are not used.
     */
    override fun update(state: VideoAdState, progressUpdate: VideoProgressUpdate, muted: Boolean) {
        if (progressUpdate == VideoProgressUpdate.NOT_READY) {
            durationMillis = 0
            currentTimeMillis = 0
            bufferedTimeMillis = 0
        } else {
            durationMillis = progressUpdate.durationTimeMillis
            currentTimeMillis = progressUpdate.currentTimeMillis
            bufferedTimeMillis = progressUpdate.bufferedTimeMillis
        }
        updateRects()
    }

    /**
     * Maps times to pixel edges proportionally. For a 400px bar and a 10,000 ms duration, 5,000 ms
     * buffered puts the right edge at left+200, and 2,500 ms played puts it at left+100. The
     * buffered offset is truncated to whole pixels while the played one stays fractional. Both
     * edges are capped at the bar's right edge if a time exceeds the duration.
     */
    private fun updateRects() {
        bufferedRect.set(barRect)
        playedRect.set(barRect)

        if (durationMillis > 0) {
            val bufferedRight = (barRect.width() * bufferedTimeMillis / durationMillis).toInt()
            bufferedRect.right = (barRect.left + bufferedRight).coerceAtMost(barRect.right)
            val playedRight = barRect.width() * currentTimeMillis / durationMillis
            playedRect.right = (barRect.left + playedRight).coerceAtMost(barRect.right)
        } else {
            bufferedRect.right = barRect.left
            playedRect.right = barRect.left
        }
        invalidate()
    }

    /**
     * Builds the eight radii that Path.addRoundRect expects, as x/y pairs for the top-left,
     * top-right, bottom-right and bottom-left corners, so only the right end is rounded.
     */
    private fun getCornerRadii(rightCorner: Float): FloatArray {
        return floatArrayOf(
            0f, 0f,
            rightCorner, rightCorner,
            rightCorner, rightCorner,
            0f, 0f
        )
    }

    companion object {
        /**
         * Passed to DeviceUtils.dpToPixels when the matching XML attributes are absent.
         */
        const val DEFAULT_BAR_HEIGHT_DP = 4f
        const val DEFAULT_CORNER_RADIUS_DP = 2f
    }
}
