package com.naver.ads.video.player

import android.graphics.PointF
import android.view.Gravity
import android.view.View

/**
 * Scales a view's content to [targetSizeF] (a zero side keeps the view's own) around the edge or
 * centre [anchorType] names (Gravity flags), then moves it by [translateF].
 */
data class TransformOption(val targetSizeF: PointF, val translateF: PointF, val anchorType: Int) {
    internal fun applyTo(view: View) {
        val width = view.width.toFloat()
        val height = view.height.toFloat()
        if (width == 0f || height == 0f) return
        view.pivotX = when (anchorType and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.LEFT -> 0f
            Gravity.RIGHT -> width
            else -> width / 2
        }
        view.pivotY = when (anchorType and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.TOP -> 0f
            Gravity.BOTTOM -> height
            else -> height / 2
        }
        view.scaleX = if (targetSizeF.x > 0f) targetSizeF.x / width else 1f
        view.scaleY = if (targetSizeF.y > 0f) targetSizeF.y / height else 1f
        view.translationX = translateF.x
        view.translationY = translateF.y
    }
}
