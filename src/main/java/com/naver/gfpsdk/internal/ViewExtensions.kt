/*
 * Gives implementers extension helpers on View: display metrics, pixel/dp conversion, resource
 * lookup, and layout by measured size, where a GONE view counts as zero width and height.
 */
package com.naver.gfpsdk.internal

import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import kotlin.math.floor

internal interface ViewExtensions {

    val View.displayMetricsCompat: DisplayMetrics
        get() = context.resources.displayMetrics

    val View.screenWidthInPixelsCompat: Int
        get() = displayMetricsCompat.widthPixels

    val View.screenWidthInDpCompat: Float
        get() = pxToDp(screenWidthInPixelsCompat.toFloat())

    // A view that is GONE takes no space
    val View.measuredWidthCompat: Int
        get() = if (visibility != View.GONE) measuredWidth else 0

    val View.measuredHeightCompat: Int
        get() = if (visibility != View.GONE) measuredHeight else 0

    /**
     * The added 0.5 makes pxToDpInt round rather than truncate. For example, density 2 and 101 px
     * give 50.5 + 0.5 = 51.0, so 51.
     */
    fun View.pxToDp(pixels: Float): Float = pixels / displayMetricsCompat.density + 0.5f

    fun View.pxToDpInt(pixels: Float): Int = pxToDp(pixels).toInt()

    /**
     * Rounds down. For example, 10 dp at density 2.75 is 27.5 px, which becomes 27.
     */
    fun View.dpToPxFloat(dp: Float): Float = floor(
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetricsCompat)
    )

    fun View.dpToPxInt(dp: Float): Int = floor(
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetricsCompat)
    ).toInt()

    fun View.getColor(@ColorRes resId: Int): Int =
        ContextCompat.getColor(context, resId)

    fun View.getDrawable(@DrawableRes resId: Int): Drawable? =
        ContextCompat.getDrawable(context, resId)

    fun View.getString(@StringRes resId: Int): String =
        context.getString(resId)

    fun View.dimensionPixelSize(@DimenRes resId: Int): Int =
        context.resources.getDimensionPixelSize(resId)

    /**
     * A GONE view is laid out as an empty rectangle at left, top.
     */
    fun View.layoutAt(left: Int, top: Int) {
        layout(
            left,
            top,
            left + measuredWidthCompat,
            top + measuredHeightCompat,
        )
    }

    /**
     * The getter casts, so it fails when layoutParams is null or not a MarginLayoutParams.
     */
    var View.marginLayoutParams: ViewGroup.MarginLayoutParams
        get() = layoutParams as ViewGroup.MarginLayoutParams
        set(value) {
            layoutParams = value
        }
}
