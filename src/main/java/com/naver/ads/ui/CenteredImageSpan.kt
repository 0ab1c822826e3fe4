/*
 * Draws a drawable resource inline in text, scaled down to the font's ascent height and centred
 * vertically in the line, with side margins. Bounds are set at construction and may shrink on
 * draw, and getSize reports the current right edge plus both margins.
 */
package com.naver.ads.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes
import com.naver.ads.util.Validate

@Suppress("DEPRECATION")
class CenteredImageSpan @JvmOverloads constructor(val context: Context, @DrawableRes val drawableRes: Int, val drawableBound: Rect? = null, val marginLeft: Float = 0f, val marginRight: Float = 0f) : ImageSpan(context, drawableRes) {

    /**
     * Fails at construction if the resource cannot be loaded. Otherwise it uses drawableBound when
     * one is given, else the intrinsic size at origin 0,0.
     */
    private val drawable: Drawable = Validate.checkNotNull(context.getDrawable(drawableRes), "Unable to find resource: $drawableRes")
        .apply {
            if (drawableBound != null) {
                bounds = drawableBound
            } else {
                val fw = intrinsicWidth
                val fh = intrinsicHeight
                setBounds(0, 0, fw, fh)
            }
        }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        canvas.save()

        // 글꼴 ascent 높이에 맞춰 비율을 유지하며 축소하고 세로 중앙에 그립니다.
        val ascentDistance = (-paint.fontMetricsInt.ascent).toFloat()
        val ascenHeight = ascentDistance.toInt()
        // For example, an intrinsic size of 20x40 with ascent -20 gives ratio 0.5 and width 10.
        // Since 10 < 20, the bounds become 10x20, so the drawable is shrunk but never enlarged.
        val ratio = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()
        val imageWidth = (ratio * ascentDistance).toInt()

        if (imageWidth < drawable.intrinsicWidth) {
            drawable.setBounds(0, 0, imageWidth, ascenHeight)
        }

        // Centres the bounds' height between top and bottom: with top 0, bottom 30 and height 20,
        // transY = 15 - 10 = 5.
        var transY = top + (bottom - top) / 2
        val difference = drawable.bounds.height()
        transY -= difference / 2
        canvas.translate(x + marginLeft, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun getDrawable(): Drawable = drawable

    /**
     * Copies the paint's font metrics into fm so the image doesn't change the line height. If
     * anything throws, only the margins are reserved.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int = try {
        val margin = (marginLeft + marginRight).toInt()
        val rect: Rect = drawable.bounds
        if (fm != null) {
            val fmPaint = paint.fontMetricsInt
            fm.ascent = fmPaint.ascent
            fm.descent = fmPaint.descent
            fm.top = fmPaint.top
            fm.bottom = fmPaint.bottom
        }
        rect.right + margin
    } catch (e: Throwable) {
        (marginLeft + marginRight).toInt()
    }
}
