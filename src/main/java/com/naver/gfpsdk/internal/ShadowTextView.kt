/*
 * A View that paints a rounded-rectangle background and, behind it, a blurred rounded-rectangle
 * shadow, using colors and sizes set by applyStyle or the setters. draw runs the normal View
 * drawing first, then the shadow with an outer BlurMaskFilter, then the background on top. One
 * Paint is reused, and its state is reset on each pass. Alpha is tracked in currentAlpha because
 * setAlpha is overridden. The blur radius is capped by the margins that shadowBasis selects.
 */
package com.naver.gfpsdk.internal

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.roundToInt

/**
 * 그림자와 배경을 둥근 사각형으로 그리는 View
 */
internal class ShadowTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr), StyleableView {
    /**
     * Bit flags for shadowBasis, combined with or. For example, SHADOW_TOP or SHADOW_LEFT is 0x5,
     * and SHADOW_NONE is 0.
     */
    companion object {
        const val SHADOW_NONE = 0x0 shl 0
        const val SHADOW_LEFT = 0x1 shl 0
        const val SHADOW_RIGHT = 0x1 shl 1
        const val SHADOW_TOP = 0x1 shl 2
        const val SHADOW_BOTTOM = 0x1 shl 3
    }

    /**
     * 그림자 세팅을 위한 paint
     */
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var backgroundColor: Int? = null
    private var shadowColor: Int? = null
    private var offsetX = 0f // View 의 왼쪽 기준으로 view 를 offset 시키는 수치
    private var offsetY = 0f // View 의 위쪽 기준으로 view 를 offset 시키는 수치
    private var blurRadius = 0f // 그림자의 blur 강도
    /**
     * Corner radius in px, used for both the shadow and the background.
     */
    private var shadowRadius = 0f
    /**
     * The style alpha scaled by 255 and left unrounded; the shadow fades by the ratio of
     * currentAlpha to this value.
     */
    private var maxAlpha = 0f
    private var shadowAlpha = 0 // 그림자의 alpha 강도
    private var currentAlpha = 0 // view 의 alpha 강도
    private var shadowBasis = 0 // blur 반경 계산에 사용할 margin 방향 (SHADOW_* 조합)

    /**
     * 그림자 그리기 위해 사용
     * offset 이동 후 그림자를 그려주게 됨
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // The shadow is drawn only when a shadow color is set. Its alpha is shadowAlpha scaled by
        // currentAlpha/maxAlpha, capped at 1: for example, maxAlpha 255, currentAlpha 128 and
        // shadowAlpha 200 give about 100. When both alphas are 0 the ratio is NaN, and the View's
        // alpha times shadowAlpha is used instead.
        shadowColor?.let { shadowColor ->
            val drawAlpha = ((currentAlpha / maxAlpha).coerceAtMost(1f) * shadowAlpha).takeUnless { it.isNaN() }?.roundToInt()
                ?: (alpha * shadowAlpha).roundToInt()

            // Only the top-left corner is shifted by the offsets, so positive offsets also shrink
            // the shadow; its right and bottom edges stay at the view bounds.
            val backgroundRect = RectF(0f + offsetX, 0f + offsetY, width.toFloat(), height.toFloat())
            paint.color = shadowColor
            // OUTER paints the blur only outside the shape. The radius is floored at 0.01, so a
            // zero blur or a zero margin still gives a positive radius.
            paint.maskFilter = BlurMaskFilter(computeBlurRadius().coerceAtLeast(0.01f), BlurMaskFilter.Blur.OUTER)
            paint.alpha = drawAlpha
            paint.style = Paint.Style.FILL
            canvas.drawRoundRect(backgroundRect, shadowRadius, shadowRadius, paint)
        }

        // The background is drawn after the shadow and covers its area, using currentAlpha. The
        // mask filter is cleared because the shared paint still carries the shadow blur.
        backgroundColor?.let { backgroundColor ->
            val backgroundRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
            paint.color = backgroundColor
            paint.maskFilter = null
            paint.alpha = currentAlpha
            paint.style = Paint.Style.FILL
            canvas.drawRoundRect(backgroundRect, shadowRadius, shadowRadius, paint)
        }
    }

    /*
    그림자 그리는 paint 들 리턴
     */
    fun getPaint(): Paint {
        return paint
    }

    /**
     * Returns the smallest of blurRadius and the margins of each side flagged in shadowBasis, so
     * the blur never exceeds those margins. Without MarginLayoutParams, a flagged side counts as
     * 0. For example, blur 12 with basis TOP and topMargin 8 gives 8.
     */
    private fun computeBlurRadius(): Float {
        val candidates = mutableListOf(blurRadius)

        if (shadowBasis and SHADOW_TOP == SHADOW_TOP) {
            candidates += (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?.toFloat() ?: 0f
        }
        if (shadowBasis and SHADOW_BOTTOM == SHADOW_BOTTOM) {
            candidates += (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin?.toFloat() ?: 0f
        }
        if (shadowBasis and SHADOW_LEFT == SHADOW_LEFT) {
            candidates += (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin?.toFloat() ?: 0f
        }
        if (shadowBasis and SHADOW_RIGHT == SHADOW_RIGHT) {
            candidates += (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin?.toFloat() ?: 0f
        }

        return candidates.minOrNull() ?: blurRadius
    }

    fun getBackgroundColor() = backgroundColor

    fun getShadowColor() = shadowColor

    fun getCurrentAlpha() = currentAlpha

    /**
     * Overridden without calling super, so the value goes to currentAlpha and the View's own alpha
     * is left unchanged. For example, 0.5 becomes 128.
     */
    override fun setAlpha(alpha: Float) {
        currentAlpha = (alpha * 255).roundToInt()
    }

    fun setCurrentAlpha(alpha: Int) {
        currentAlpha = alpha
    }

    fun setBackgroundColor(backgroundColor: Int?) {
        this.backgroundColor = backgroundColor
    }

    fun setShadowColor(shadowColor: Int?) {
        this.shadowColor = shadowColor
    }

    fun setShadowBasis(shadowBasis: Int) {
        this.shadowBasis = shadowBasis
    }

    fun setShadowRadius(shadowRadius: Float) {
        this.shadowRadius = shadowRadius
    }

    /**
     * Converts a nullable number to Float, falling back to default when it is null.
     */
    private fun Number?.toFloatOr(default: Float = 0f): Float {
        return this?.toFloat() ?: default
    }

    /**
     * Colors are reset first, so a style with missing or unparsable colors leaves them null.
     * runCatching swallows parseColor's exception, and a bad bgColor also stops shadowColor from
     * being parsed.
     */
    fun applyStyle(styleRecord: StyleRecord?) {
        backgroundColor = null
        shadowColor = null

        runCatching {
            styleRecord?.bgColor?.takeIf { it.isNotBlank() }?.let { backgroundColor = Color.parseColor(it) }
            styleRecord?.shadowColor?.takeIf { it.isNotBlank() }?.let { shadowColor = Color.parseColor(it) }
        }

        // Sizes arrive in dp and are stored in px through dpToPxFloat; missing values become 0.
        offsetX = dpToPxFloat(styleRecord?.shadowX.toFloatOr(0f))
        offsetY = dpToPxFloat(styleRecord?.shadowY.toFloatOr(0f))
        blurRadius = dpToPxFloat(styleRecord?.shadowBlur.toFloatOr(0f))
        shadowRadius = dpToPxFloat(styleRecord?.radius.toFloatOr(0f))
        // For example, a style alpha of 0.5 gives maxAlpha 127.5 and currentAlpha 128.
        maxAlpha = (styleRecord?.alpha.toFloatOr(0f)) * 255
        currentAlpha = ((styleRecord?.alpha.toFloatOr(0f)) * 255).roundToInt()
        shadowAlpha = ((styleRecord?.shadowAlpha.toFloatOr(0f)) * 255).roundToInt()
    }
}
