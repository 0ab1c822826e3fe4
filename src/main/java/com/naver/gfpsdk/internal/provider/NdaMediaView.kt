/*
 * Provides a media container that keeps an inner full-size layer for an optional blurred backdrop
 * and a dimming overlay underneath whatever media views callers add. The container sizes itself
 * from the other children and then forces the inner layer to exactly that size. It also protects
 * the inner layer from removal, so it survives re-renders.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.naver.ads.util.MeasureUtils

internal class NdaMediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The first child is added in init and re-added first by removeAllViews, so it always sits
     * behind the media children in drawing order.
     */
    val contentLayout: FrameLayout = FrameLayout(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    val blurImage: ImageView = ImageView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    val overlay: View = View(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    init {
        contentLayout.addView(blurImage)
        contentLayout.addView(overlay)
        addView(contentLayout)
    }

    fun setBlurBackground(blurDrawable: Drawable) {
        blurImage.setImageDrawable(blurDrawable)
        // Alpha 127 of 255 gives a roughly half-transparent black tint over the blurred image.
        overlay.setBackgroundColor(Color.argb(127, 0, 0, 0))
    }

    fun reset() {
        blurImage.setImageDrawable(null)
        overlay.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * When only the inner layer is present, default FrameLayout measuring applies; otherwise the
     * size comes from the other children alone. Example: children measuring 300x200 and 200x250
     * under AT_MOST 400 specs give width 300 and height 250, since each pass keeps the larger
     * resolved value.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            var width = 0
            var height = 0
            for (i in 0 until childCount) {
                val child: View = getChildAt(i)
                if (child !== contentLayout) {
                    measureChild(child, widthMeasureSpec, heightMeasureSpec)
                    val childWidth = child.measuredWidth
                    val childHeight = child.measuredHeight
                    width = resolveSize(
                        suggestedMinimumWidth.coerceAtLeast(childWidth),
                        widthMeasureSpec
                    )
                        .coerceAtLeast(width)
                    height = resolveSize(
                        childHeight,
                        heightMeasureSpec
                    ).coerceAtLeast(height)
                }
            }
            // The inner layer is measured exactly afterwards so the blur and overlay cover the
            // same area as the media, not their own content size.
            MeasureUtils.measureExactly(contentLayout, width, height)
            setMeasuredDimension(width, height)
        }
    }

    /**
     * The inner layer is put back right after clearing, so callers clearing the view never lose
     * the blur layer.
     */
    override fun removeAllViews() {
        super.removeAllViews()
        super.addView(contentLayout)
    }

    /**
     * Requests to remove the inner layer are ignored; every other view is removed normally.
     */
    override fun removeView(view: View) {
        if (view !== contentLayout) {
            super.removeView(view)
        }
    }
}
