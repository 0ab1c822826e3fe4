package com.naver.ads.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.view.View.MeasureSpec
import com.naver.ads.ui.AspectRatioDecorator.AspectRatioListener
import com.naver.ads.ui.AspectRatioDecorator.ResizeMode
import kotlin.math.abs

/**
 * Decorates a view. With a corner radius, its drawing (background, content, children) is clipped
 * to a rounded rect with a radius per corner; a border is drawn along that outline over the
 * content. With an aspect ratio (width / height, unset at 0 or less), the stock measure is
 * redone to the ratio as the resize mode says: FIT shrinks a side of the measured box so the
 * ratio fits in it, ZOOM grows one so the ratio covers it, FIXED_WIDTH keeps the width and sets
 * the height, FIXED_HEIGHT the reverse, FILL keeps the box.
 */
class NasViewDecorator(
    private val view: View,
    private val superOnMeasureDispatcher: ViewDecorator.SuperOnMeasureDispatcher,
    private val superDrawDispatcher: ViewDecorator.SuperDrawDispatcher,
    private val superDispatchDraw: (Canvas) -> Unit,
) : ViewDecorator, NasDecorator {

    /** Top-left, top-right, bottom-right, bottom-left, each as an x and a y radius. */
    private val radii = FloatArray(8)
    private val outline = Path()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private var aspectRatio = -1f
    private var resizeMode = ResizeMode.FIT
    private var aspectRatioListener: AspectRatioListener? = null

    override fun setCornerRadius(cornerRadius: Float) =
        setCornerRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius)

    override fun setCornerRadius(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        floatArrayOf(topLeft, topRight, bottomRight, bottomLeft).forEachIndexed { corner, radius ->
            radii[corner * 2] = radius
            radii[corner * 2 + 1] = radius
        }
        updateOutline()
    }

    override fun setBorderColor(borderColor: Int) {
        borderPaint.color = borderColor
        view.invalidate()
    }

    /** The stroke runs along the outline and its outer half is clipped away, so it is twice as wide. */
    override fun setBorderWidth(borderWidth: Float) {
        borderPaint.strokeWidth = borderWidth * 2
        view.invalidate()
    }

    override fun setAspectRatio(aspectRatio: Float) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio
            view.requestLayout()
        }
    }

    override fun setAspectRatioListener(aspectRatioListener: AspectRatioListener?) {
        this.aspectRatioListener = aspectRatioListener
    }

    override fun setResizeMode(resizeMode: ResizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode
            view.requestLayout()
        }
    }

    override fun draw(canvas: Canvas) = clipped(canvas, hasCorners()) { superDrawDispatcher.draw(canvas) }

    /** A view group without a background of its own is drawn from here alone, so this clips as well. */
    override fun dispatchDraw(canvas: Canvas) {
        clipped(canvas, hasCorners()) { superDispatchDraw(canvas) }
        if (borderPaint.strokeWidth > 0f) {
            clipped(canvas, true) { canvas.drawPath(outline, borderPaint) }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        superOnMeasureDispatcher.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio <= 0f) return
        var width = view.measuredWidth
        var height = view.measuredHeight
        val naturalAspectRatio = width.toFloat() / height
        // Above 0 the target ratio is wider than the measured box, below 0 taller; a box 0 high
        // counts as endlessly wide (-1).
        val deformation = aspectRatio / naturalAspectRatio - 1
        if (abs(deformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            aspectRatioListener?.onAspectRatioUpdated(aspectRatio, naturalAspectRatio, false)
            return
        }
        when (resizeMode) {
            ResizeMode.FIXED_WIDTH -> height = (width / aspectRatio).toInt()
            ResizeMode.FIXED_HEIGHT -> width = (height * aspectRatio).toInt()
            ResizeMode.ZOOM -> if (deformation > 0) width = (height * aspectRatio).toInt() else height = (width / aspectRatio).toInt()
            ResizeMode.FIT -> if (deformation > 0) height = (width / aspectRatio).toInt() else width = (height * aspectRatio).toInt()
            ResizeMode.FILL -> Unit
        }
        aspectRatioListener?.onAspectRatioUpdated(aspectRatio, naturalAspectRatio, true)
        superOnMeasureDispatcher.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = updateOutline()

    private fun hasCorners() = radii.any { it > 0f }

    private fun updateOutline() {
        outline.reset()
        outline.addRoundRect(0f, 0f, view.width.toFloat(), view.height.toFloat(), radii, Path.Direction.CW)
        view.invalidate()
    }

    private inline fun clipped(canvas: Canvas, clip: Boolean, draw: () -> Unit) {
        if (!clip) return draw()
        val saveCount = canvas.save()
        canvas.clipPath(outline)
        draw()
        canvas.restoreToCount(saveCount)
    }

    private companion object {
        /** A box within 1% of the ratio is taken as it is. */
        const val MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f
    }
}
